/*
 * Models a TV reached through the push server and identified by a HostQREntity, which supplies
 * both the client id and the unique id. connect starts a timeout and sends a bind request.
 * TVChannelManager routes the bind reply back as Event_Connected or Event_ConnectError into
 * onStatusChange. onStatusChange is a state machine over OFFLINE, ONLINE, CONNECTING and
 * CONNECTED, and it notifies two optional callbacks only when the status actually changes.
 * Commands and status checks go out as typed push messages. Equality uses the client id, or the
 * unique id when either client id is empty.
 */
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
import com.iflytek.voicegameagent.model.Push.AgentPushConstant;
import com.iflytek.voicegameagent.model.Push.AgentCheck;

import java.io.Serializable;

public class TVPushChannel extends  TVChannel implements Serializable
{
    private final HostQREntity hostQREntity;
    public TVPushChannel(HostQREntity hostQREntity){
        // A channel built from only a QR entity starts offline.
        this(hostQREntity, Status_OFFLINE);
    }
    public TVPushChannel(HostQREntity hostQREntity, int state) {
        this.hostQREntity = hostQREntity;
        // Assigned directly, so no callback fires for the initial state.
        channel_status = state;
        setClientID(hostQREntity.clientId);
    }
    
    public HostQREntity getHostQREntity()
    {
        return hostQREntity;
    }


    @Override
    public String getChannelId() {
        // Formatted with String.valueOf so it compares equal to bind reply ids converted the same
        // way.
        return String.valueOf(hostQREntity.clientId);
    }

    @Override
    public String getChannelName() {
		// When logging is on, the client id is appended to the host name.
		return Logger.logFlag?hostQREntity.hostName+"("+clientID+")":hostQREntity.hostName;
    }

    @Override
    public String getChannelInfo() {
        return HostQREntity.formatToQR("",hostQREntity);
    }

    @Override
    public void connect() {
        // The timer runs until a bind result reaches onStatusChange as Event_Connected or
        // Event_ConnectError, or until onConnectTimeOut fires.
        startTimeOutTimer();
        AgentBind agentBind = new AgentBind(clientID);
        PushService.getInstance().sendMsg(new PushMessage(AgentPushConstant.A2S_Bind, gson.toJson(agentBind)));
    }

    @Override
    public void disconnect() {
		stopTimeOutTimer();
        // Forces Status_ONLINE without firing callbacks, so a following onStatusChange starts from
        // it.
        channel_status = Status_ONLINE;
        // Removes the channel from TVChannelManager's connected references, but only where it is
        // held by reference.
        TVChannelManager.getInstance().killChannel(this);
    }

    @Override
    public void online() {
        Agent2TVEvent event = Agent2TVEvent.create(PhoneUtil.getIMEI(), "ACTION_ONLINE");
        sendCmd(event);
    }

    @Override
    public void sendCmd(Agent2TVEvent event) {
        PushService.getInstance().sendMsg(new PushMessage(AgentPushConstant.A2S_Send, event.formatToPushMsg()));
    }

    public void checkOnLine()
    {
        // Sent only while the push service is connected. The reply returns as S2A_Check and is
        // handled by onCheckChannel.
        if(PushService.getInstance().isConnected()){
            AgentCheck agentCheck = new AgentCheck(clientID);
            PushService.getInstance().sendMsg(new PushMessage(AgentPushConstant.A2S_Check, gson.toJson(agentCheck)));
        }
    }

    @Override
    public void onRecvMsg(String msg) {
        // Messages are dropped unless the channel is connected.
        if (channel_status == Status_CONNECTED){
            TV2AgentEvent event = TV2AgentEvent.parseFromPushMsg(msg);
            if (event != null && channelCallBack != null) {
                this.channelCallBack.onRecvMsg(event);
            }
        }
    }

    @Override
    public void onStatusChange(int status) {
        // Entering CONNECTED marks the channel matched and sends ACTION_ONLINE; leaving CONNECTING
        // or CONNECTED requests a status check.
        int statusOld = channel_status;

        // Example: ONLINE plus Event_Connected gives CONNECTED, marks the channel matched, sends
        // ACTION_ONLINE, stops the timer and reports CONNECTED to both callbacks. OFFLINE reacts
        // only to Event_ONLINE, and CONNECTED ignores Event_Connected and Event_ConnectError.
        switch (channel_status){
            case Status_OFFLINE: {
                if (status == Event_ONLINE) {
                    channel_status = Status_ONLINE;
                }
                break;
            }
            case Status_ONLINE: {
                if (status == Event_OFFLINE) {
                    channel_status = Status_OFFLINE;
                }else if (status == Event_Connected){
                    channel_status = Status_CONNECTED;
                    isMatched = true;
                    online();
                }else if (status == Event_ConnectError) {
                    channel_status = Status_OFFLINE;
                }
				// Any event in Status_ONLINE stops the timer, even one that leaves the state unchanged.
				stopTimeOutTimer();
                break;
            }
            case Status_CONNECTING: {
                if (status == Event_LostConnect || status == Event_OFFLINE || status == Event_ConnectError) {
                    channel_status = Status_OFFLINE;
					 checkOnLine();
                } else if (status == Event_Connected) {
                    channel_status = Status_CONNECTED;
                    isMatched = true;
                    online();
                }
				stopTimeOutTimer();
                break;
            }
            case Status_CONNECTED: {
                if (status == Event_LostConnect || status == Event_OFFLINE) {
                    channel_status = Status_OFFLINE;
					 checkOnLine();
                }
                break;
            }
        }

        // Both callbacks are optional. They are skipped when the event left the status unchanged.
        if (channel_status != statusOld && this.channelCallBack != null)
            this.channelCallBack.onStatusChange(channel_status);
        if (channel_status != statusOld && this.channelStateCallBack != null)
            this.channelStateCallBack.onStateChange(this, channel_status);
    }
	
	
    @Override
    protected void onConnectTimeOut() {

		Logger.log2File("TVChannel").e(getChannelName()+" connect time out");
        // disconnect sets Status_ONLINE, so Event_ConnectError then moves it to Status_OFFLINE and
        // the callbacks report that.
        disconnect();
		onStatusChange(Event_ConnectError);
		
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
            // Example: two channels with non-empty client ids are equal exactly when the ids
            // match. If either id is empty, the unique ids are compared instead, and an empty
            // unique id on this side never matches.
            if (!StringUtil.isEmpty(c.getClientID()) && !StringUtil.isEmpty(this.getClientID())) {
                return this.getClientID().equals(c.getClientID());
            } else {
                // Other TVChannel subclasses leave cUUID empty, so they never match on the unique
                // id.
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
