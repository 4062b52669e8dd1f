/*
 * Callbacks for a channel's status changes and for incoming TV messages.
 */
package com.iflytek.voicegameagent.connect;

import com.iflytek.tvgamesdk.model.TV2AgentEvent;

public interface ProxyCallBack {

	/**
	 * 连接状态改变回调
	 */
	public void onStatusChange(int event);

	/**
	 * 接收到消息回调
	 */
	public void onRecvMsg(TV2AgentEvent event);

}
