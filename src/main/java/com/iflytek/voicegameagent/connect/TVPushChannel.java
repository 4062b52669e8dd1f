package com.iflytek.voicegameagent.connect;

import com.iflytek.log.Logger;
import com.iflytek.tvgamesdk.model.Agent2TVEvent;
import com.iflytek.tvgamesdk.model.HostQREntity;
import com.iflytek.tvgamesdk.model.TV2AgentEvent;
import com.iflytek.tvgamesdk.push.PushMessage;
import com.iflytek.tvgamesdk.push.PushService;
import com.iflytek.utils.phone.PhoneUtil;
import com.iflytek.utils.string.StringUtil;
import com.iflytek.voicegameagent.model.Push.AgentBind;
import com.iflytek.voicegameagent.model.Push.AgentCheck;

import java.io.Serializable;

public class TVPushChannel extends  TVChannel implements Serializable
{
    private final HostQREntity hostQREntity;
    public TVPushChannel(HostQREntity hostQREntity){
        // A channel built from only a QR entity starts in state 11, which the manager treats as
        // offline.
        this(hostQREntity, 11);
    }
    public TVPushChannel(HostQREntity hostQREntity, int state) {
        this.hostQREntity = hostQREntity;
        channel_status = state;
        // The client ID comes from the QR entity; equals and the manager's lookups rely on it.
        setClientID(hostQREntity.clientId);
    }
    
    public HostQREntity getHostQREntity()
    {
        return hostQREntity;
    }


    @Override
    public String getChannelId() {
        // Formatted with String.valueOf so that it matches the bind result ID in
        // TVChannelManager.onBindResuslt.
        return String.valueOf(hostQREntity.clientId);
    }

    @Override
    public String getChannelName() {
		return Logger.logFlag?hostQREntity.hostName+"("+clientID+")":hostQREntity.hostName;
    }

    @Override
    public String getChannelInfo() {
        return HostQREntity.formatToQR("",hostQREntity);
    }

    @Override
    public void connect() {
        // The timer runs until a bind result reaches onStatusChange as 21 or 25, or until
        // onConnectTimeOut fires.
        startTimeOutTimer();
        AgentBind agentBind = new AgentBind(clientID);
        PushService.getInstance().sendMsg(new PushMessage(11,gson.toJson(agentBind)));
    }

    @Override
    public void disconnect() {
		stopTimeOutTimer();
        // Forces state 12 without firing callbacks, so a following onStatusChange compares against
        // 12.
        channel_status = 12;
        TVChannelManager.getInstance().killChannel(this);
    }

    @Override
    public void online() {
        Agent2TVEvent event = Agent2TVEvent.create(PhoneUtil.getIMEI(), "ACTION_ONLINE");
        sendCmd(event);
    }

    @Override
    public void sendCmd(Agent2TVEvent event) {
        PushService.getInstance().sendMsg(new PushMessage(12,event.formatToPushMsg()));
    }

    public void checkOnLine()
    {
        // Nothing is sent without a push connection.
        if(PushService.getInstance().isConnected()){
            AgentCheck agentCheck = new AgentCheck(clientID);
            PushService.getInstance().sendMsg(new PushMessage(13,gson.toJson(agentCheck)));
        }
    }

    @Override
    public void onRecvMsg(String msg) {
        // Messages are dropped unless the channel is in state 14.
        if (channel_status == 14){
            TV2AgentEvent event = TV2AgentEvent.parseFromPushMsg(msg);
            if (event != null && channelCallBack != null) {
                this.channelCallBack.onRecvMsg(event);
            }
        }
    }

    @Override
    public void onStatusChange(int status) {
        // Transitions: 11 to 12 on 23. 12 to 11 on 24 or 25, and to 14 on 21. 13 to 11 on 22, 24
        // or 25, and to 14 on 21. 14 to 11 on 22 or 24. Entering 14 marks the channel matched and
        // sends ACTION_ONLINE; leaving 13 or 14 requests a status check.
        int statusOld = channel_status;

        switch (channel_status){
            case 11: {
                if (status == 23) {
                    channel_status = 12;
                }
                break;
            }
            case 12: {
                if (status == 24) {
                    channel_status = 11;
                }else if (status == 21){
                    channel_status = 14;
                    isMatched = true;
                    online();
                }else if (status == 25) {
                    channel_status = 11;
                }
				// Any event in state 12 stops the timer, even one that leaves the state unchanged.
				stopTimeOutTimer();
                break;
            }
            case 13: {
                if (status == 22 || status == 24 || status == 25) {
                    channel_status = 11;
					 checkOnLine();
                } else if (status == 21) {
                    channel_status = 14;
                    isMatched = true;
                    online();
                }
				stopTimeOutTimer();
                break;
            }
            case 14: {
                if (status == 22 || status == 24) {
                    channel_status = 11;
					 checkOnLine();
                }
                break;
            }
        }

        // Callbacks fire only when the state actually changes.
        if (channel_status != statusOld && this.channelCallBack != null)
            this.channelCallBack.onStatusChange(channel_status);
        if (channel_status != statusOld && this.channelStateCallBack != null)
            this.channelStateCallBack.onStateChange(this, channel_status);
    }
	
	
    @Override
    protected void onConnectTimeOut() {

		Logger.log2File("TVChannel").e(getChannelName()+" connect time out");
        // disconnect sets state 12, so 25 then moves it to 11 and the callbacks report 11.
        disconnect();
		onStatusChange(25);
		
    }
	
    @Override
    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (obj == null) {
            return false;
        }

        if (obj instanceof TVChannel) {
            TVChannel c = (TVChannel) obj;
            // Client IDs decide when both are non-empty; otherwise unique IDs are compared, and an
            // empty one never matches.
            if (!StringUtil.isEmpty(c.getClientID()) && !StringUtil.isEmpty(this.getClientID())) {
                return this.getClientID().equals(c.getClientID());
            } else {
                String uuid = this.hostQREntity.uniqeId;
                String cUUID = "";
                if (c instanceof TVAllJoynChannel) {
                    cUUID = ((TVAllJoynChannel) c).getAllJoynChannel().getUniqeId();

                } else if (c instanceof TVPushChannel){
                    cUUID = ((TVPushChannel) c).getHostQREntity().uniqeId;
                }
                if (!uuid.isEmpty() && uuid.equals(cUUID)) {
                    return true;
                }
                return false;
            }
        }
        return false;
    }
    @Override
    public String getClientID() {

        return clientID;
    }
}
