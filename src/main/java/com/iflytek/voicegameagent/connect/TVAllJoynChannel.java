/*
 * Wraps an AllJoynChannel as a TVChannel and sends traffic through the global
 * AllJoynConnectManager. connect starts the 10-second timeout and asks the manager to connect only
 * from ONLINE. The manager's status events then drive onStatusChange, which moves between OFFLINE,
 * ONLINE, CONNECTING and CONNECTED, sends ACTION_ONLINE once connected and notifies both callbacks
 * on each change. Every sendCmd moves the next ping to 2 seconds later, and the ping task then
 * repeats every 2 seconds. Losing the connection or calling disconnect cancels the pings. Messages
 * received while connected can update the clientID and record the pairing in
 * MatchedChannelManager.
 */
package com.iflytek.voicegameagent.connect;

import android.os.Handler;

import com.iflytek.log.Logger;
import com.iflytek.tvgamesdk.agent.AllJoynChannel;
import com.iflytek.tvgamesdk.agent.AllJoynConnectManager;
import com.iflytek.tvgamesdk.model.Agent2TVEvent;
import com.iflytek.tvgamesdk.model.TV2AgentEvent;
import com.iflytek.utils.phone.PhoneUtil;
import com.iflytek.utils.string.StringUtil;

import java.io.Serializable;

public class TVAllJoynChannel extends TVChannel implements Serializable {

    /**
     * The status is taken as given. Restored matched channels pass Status_OFFLINE.
     */
    public TVAllJoynChannel(AllJoynChannel allJoynChannel, int channelStatus) {
        super();
        this.allJoynChannel = allJoynChannel;
        this.channel_status = channelStatus;
    }

    public TVAllJoynChannel(AllJoynChannel allJoynChannel) {
        this(allJoynChannel, Status_ONLINE);
    }

    private final AllJoynChannel allJoynChannel;

    /**
     * The no-argument Handler posts to the looper of the thread that builds this channel, so pings
     * run on that thread.
     */
    private final Handler taskHandler = new Handler();
    private final Runnable pingTask = new Runnable() {
        @Override
        public void run() {
            sendPing();
            // Reposts itself, so pinging continues every 2 seconds until cancelPingTask removes
            // it.
            taskHandler.postDelayed(this, 2000);
        }
    };

    public AllJoynChannel getAllJoynChannel() {
        return allJoynChannel;
    }

    @Override
    public String getChannelId() {
        return allJoynChannel.getChannel();
    }

    @Override
    public String getChannelName() {
        return allJoynChannel.getChannelName();
    }

    @Override
    public String getChannelInfo() {
        // This JSON is what MatchedChannelManager saves and later parses back into an
        // AllJoynChannel.
        return gson.toJson(allJoynChannel);
    }

    @Override
    public void connect() {
        // The timer is armed even when the status is not ONLINE. It is cleared only by a status
        // event while ONLINE or CONNECTING, or by disconnect.
        startTimeOutTimer();
        if (channel_status == Status_ONLINE) {
            channel_status = Status_CONNECTING;
            AllJoynConnectManager.globalInstance().connect(allJoynChannel);
        }
    }

    @Override
    public void disconnect() {
        stopTimeOutTimer();
        cancelPingTask();
        // The status is set directly, so no callback fires for this change. The channel is treated
        // as reachable again.
        channel_status = Status_ONLINE;
        TVChannelManager.getInstance().killChannel(this);
        AllJoynConnectManager.globalInstance().disconnect();
    }

    @Override
    public void online() {
        Agent2TVEvent event = Agent2TVEvent.create(PhoneUtil.getIMEI(), "ACTION_ONLINE");
        sendCmd(event);
    }

    @Override
    public void sendCmd(Agent2TVEvent event) {
        AllJoynConnectManager.globalInstance().send(event.formatToAllJoynMsg());
        // Any outgoing command counts as activity, so the next ping is put off to 2 seconds after
        // it.
        delayPingTask();
    }

    @Override
    public void onRecvMsg(String msg) {
        // Messages that arrive before the channel reaches CONNECTED are dropped.
        if (channel_status != Status_CONNECTED) return;
        TV2AgentEvent tv2AgentEvent = TV2AgentEvent.parseFromAllJoyn(msg);
        if (tv2AgentEvent != null && channelCallBack != null) {
            String newClientID = tv2AgentEvent.hostStatus.getHostPushId();
            // The save runs only when the host's push ID differs. If clientID is "" and the first
            // message carries "H1", the ID is set and saved, and later messages with "H1" skip the
            // save.
            if (!clientID.equals(newClientID)) {
                setClientID(newClientID);
                MatchedChannelManager.getInstence().addMatchedChannel(this);
            }
            channelCallBack.onRecvMsg(tv2AgentEvent);
        }
    }

    @Override
    public void onStatusChange(int event) {
        // Kept so that callbacks fire only when the event actually changed the status.
        int from = channel_status;
        switch (channel_status) {
            case Status_OFFLINE:
                if (event == Event_ONLINE) {
                    channel_status = Status_ONLINE;
                }
                break;
            case Status_ONLINE:
                if (event == Event_OFFLINE) {
                    channel_status = Status_OFFLINE;
                } else if (event == Event_Connected) {
                    channel_status = Status_CONNECTED;
                    isMatched = true;
                    online();
                } else if (event == Event_LostConnect || event == Event_ConnectError) {
                    channel_status = Status_OFFLINE;
                }
                // Any event received while ONLINE cancels the pending timeout, including one that
                // leaves the status unchanged.
                stopTimeOutTimer();
                break;
            case Status_CONNECTING:
                if (event == Event_OFFLINE || event == Event_LostConnect || event == Event_ConnectError) {
                    channel_status = Status_OFFLINE;
                } else if (event == Event_Connected) {
                    channel_status = Status_CONNECTED;
                    isMatched = true;
                    online();
                }
                stopTimeOutTimer();
                break;
            // Once CONNECTED, Event_ConnectError and Event_ONLINE leave the status as it is.
            case Status_CONNECTED:
                if (event == Event_OFFLINE || event == Event_LostConnect) {
                    channel_status = Status_OFFLINE;
                    cancelPingTask();
                }
                break;
        }
        if (channel_status != from && channelCallBack != null) {
            channelCallBack.onStatusChange(channel_status);
        }
        if (channel_status != from && channelStateCallBack != null) {
            channelStateCallBack.onStateChange(this, channel_status);
        }
    }

    @Override
    protected void onConnectTimeOut() {
        Logger.log2File("TVChannel").e(getChannelName() + " connect time out");
        // disconnect first sets the status to ONLINE, so this ConnectError takes the ONLINE
        // branch, moves to OFFLINE and notifies both callbacks.
        disconnect();
        onStatusChange(Event_ConnectError);
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) return true;
        if (o == null) return false;
        if (o instanceof TVChannel) {
            TVChannel channel = (TVChannel) o;
            // The clientIDs are compared only when both are non-empty. Otherwise the AllJoyn
            // unique ID is compared with the other channel's AllJoyn or QR unique ID.
            if (!StringUtil.isEmpty(channel.getClientID()) && !StringUtil.isEmpty(getClientID())) {
                return getClientID().equals(channel.getClientID());
            } else {
                String uuid = allJoynChannel.getUniqeId();
                String another_uuid = "";
                if (channel instanceof TVAllJoynChannel) {
                    another_uuid = ((TVAllJoynChannel) channel).getAllJoynChannel().getUniqeId();
                } else if (channel instanceof TVPushChannel) {
                    another_uuid = ((TVPushChannel) channel).getHostQREntity().uniqeId;
                }
                // An empty local unique ID never matches, so two channels with no IDs at all are
                // not equal.
                return !uuid.isEmpty() && uuid.equals(another_uuid);
            }
        }
        return false;
    }

    @Override
    public String getClientID() {
        return clientID;
    }


    private void sendPing() {
        Agent2TVEvent event = Agent2TVEvent.create(PhoneUtil.getIMEI(), "ACTION_PING");
        AllJoynConnectManager.globalInstance().send(event.formatToAllJoynMsg());
    }

    private void cancelPingTask() {
        taskHandler.removeCallbacks(pingTask);
    }

    private void delayPingTask() {
        taskHandler.removeCallbacks(pingTask);
        taskHandler.postDelayed(pingTask, 2000);
    }
}
