/*
 * Base for TV connection channels. It holds the status and event codes, the two listener
 * callbacks, the clientID and matched flag, and a Handler-driven connect timeout. Subclasses call
 * startTimeOutTimer when connecting and stopTimeOutTimer on a status event. If 10000 ms pass
 * first, the handler calls the subclass's onConnectTimeOut on the handler's thread. Status codes
 * (11–14) and event codes (21–25) use separate ranges, so the two kinds of value cannot be mixed
 * up.
 */
package com.iflytek.voicegameagent.connect;

import android.os.Handler;
import android.os.Message;

import com.google.gson.Gson;
import com.iflytek.tvgamesdk.model.Agent2TVEvent;

import java.io.Serializable;

public abstract class TVChannel implements Serializable{

    /** 离线 */
    public final static int Status_OFFLINE = 11;
    /** 在线（第一次连接），但仍可以连接 */
    public final static int Status_ONLINE = 12;
    /** 正在建立连接 */
    public final static int Status_CONNECTING = 13;
    /** 连接上 */
    public final static int Status_CONNECTED = 14;

    public final static int Event_ONLINE = 23;
    public final static int Event_OFFLINE = 24;
    public final static int Event_Connected = 21;
    public final static int Event_LostConnect = 22;
    public final static int Event_ConnectError = 25;

    /** 通道状态 */
    protected int channel_status;

    /** 循环通知监听 */
    protected ProxyCallBack channelCallBack;
    /**
     * Records which object set the channel callback, so that only that same owner can clear it.
     */
    protected Object callbackHostObject = null;
    protected ProxyStateCallBack channelStateCallBack = null;

    public int getStatus() {
        return channel_status;
    }

    /**
     * 设置连接状态回调
     */
    public void setChannelCallBack(Object object, ProxyCallBack callback) {
        this.callbackHostObject = object;
        this.channelCallBack = callback;
    }

    /**
     * 判断是否为拥有该channel的host对象，是则清除channel回调
     */
    public void removeChannelCallBack(Object object) {
        // Compared by reference. If host A set the callback and host B calls this, A's callback
        // stays in place.
        if (callbackHostObject == object) {
            this.channelCallBack = null;
        }
    }

    /**
     * 设置通道状态回调
     */
    public void setChannelStateCallBack(ProxyStateCallBack callback) {
        channelStateCallBack = callback;
    }

    /**
     * 需要展示给用户的通道名称
     */
    public abstract String getChannelName();

    /**
     * 通道的初始数据，详情见具体实现类
     */
    public abstract String getChannelInfo();

    /**
     * 客户端ID
     */
    public abstract String getClientID();

    public abstract String getChannelId();

    protected String clientID = "";

    public abstract void connect();

    public abstract void disconnect();

    public abstract void sendCmd(Agent2TVEvent event);

    public abstract void onRecvMsg(String msg);

    public abstract void onStatusChange(int event);

    public abstract void online();

    abstract protected void onConnectTimeOut();

    protected Handler tvChannelHandler;

    public TVChannel() {
        // Built in the constructor, so timeout messages are delivered on the looper of the thread
        // that creates the channel.
        tvChannelHandler = getTVChannelHandler();
    }

    private Handler getTVChannelHandler() {
        return new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case CONNECT_TIME_OUT:
                        onConnectTimeOut();
                        break;
                }
            }
        };
    }

    /**
     * Connect timeout in milliseconds.
     */
    protected static final int TIME_OUT = 10000;
    protected static final int CONNECT_TIME_OUT = 1;

    protected Gson gson = new Gson();

    protected void startTimeOutTimer() {
        // Each call queues another message. stopTimeOutTimer removes every pending one, because
        // they all share the same what code.
        tvChannelHandler.sendMessageDelayed(tvChannelHandler.obtainMessage(CONNECT_TIME_OUT), TIME_OUT);
    }

    protected void stopTimeOutTimer() {
        tvChannelHandler.removeMessages(CONNECT_TIME_OUT);
    }

    /**
     * 设置clientID，如果不为null则设置
     */
    public void setClientID(String clientID) {
        // Null is ignored but an empty string is stored, which makes clientID-based comparisons
        // fall back to other fields.
        if (clientID != null) this.clientID = clientID;
    }

    /** 标识当前是否已经配对成功过 */
    protected boolean isMatched = false;

    public boolean isMatched() {
        return isMatched;
    }

    public void setIsMatched(boolean isMatched) {
        this.isMatched = isMatched;
    }

    /**
     * Sets the status without notifying either callback.
     */
    public void setChannelStatus(int channel_status) {
        this.channel_status = channel_status;
    }
}
