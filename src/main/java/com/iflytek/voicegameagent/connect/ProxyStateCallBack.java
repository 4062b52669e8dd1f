/*
 * Callback reporting which channel moved to which new status.
 */
package com.iflytek.voicegameagent.connect;

public interface ProxyStateCallBack {

	/**
	 * 连接状态切换回调
	 */
	public void onStateChange(TVChannel proxy, int status);

}
