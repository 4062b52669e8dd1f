/*
 * Static helpers shared across channels. One disconnects every channel that TVChannelManager
 * reports as connected or connecting. The others keep the most recent TV2AgentEvent in a static
 * field, after logging the event's extra voice parameters.
 */
package com.iflytek.voicegameagent.connect;

import com.iflytek.log.Logger;
import com.iflytek.tvgamesdk.model.TV2AgentEvent;

import java.util.List;
import java.util.Map;
import java.util.Set;

public class TVChannelHelper {

	private static final String LOG_NAME = "TVChannelHelper";

	/**
	 * 断开所有已连接及连接中的通道
	 */
	public static void disconnectAllConnectChannel() {
		List<TVChannel> channelProxyList = TVChannelManager.getInstance().getConnectedAndConnectingTvChannel();
		for (TVChannel proxy : channelProxyList) {
			// Each channel's disconnect also asks TVChannelManager to drop it, so the list is
			// fetched once beforehand.
			proxy.disconnect();
		}
	}

	/**
	 * Replaced only by events that have a hostStatus. A null event keeps the previous one.
	 */
	private static TV2AgentEvent lastTVChannelEvent = null;// 最新的event

	public static TV2AgentEvent getLastTVChannelEvent() {
		return lastTVChannelEvent;
	}

	/**
	 * 设置最新的事件
	 */
	public static void setLastTVChannelEvent(TVChannel proxy, TV2AgentEvent event) {
		// Logs only when Logger.logFlag is set, then stores the event the same way as the
		// single-argument form.
		if(Logger.logFlag)Logger.log2File(LOG_NAME).d("from : " + proxy.getChannelName() + " event...");
		setLastTVChannelEvent(event);
	}

	public static void setLastTVChannelEvent(TV2AgentEvent event) {
		if (event == null || event.hostStatus == null) {
			Logger.log2File(LOG_NAME).e("lastTVChannelEvent is null");
		} else {
			Set<Map.Entry<String, String>> entries = event.hostStatus
					.getVoiceExParam().getExParams().entrySet();
			StringBuilder sb = new StringBuilder();
			sb.append("设置参数ExParams = ");
			// Each parameter is logged as [key:value] on one line before the event is stored.
			for (Map.Entry<String, String> item : entries) {
				sb.append("[").append(item.getKey()).append(":")
						.append(item.getValue()).append("]");
			}
			Logger.log2File(LOG_NAME).d(sb.toString());

			lastTVChannelEvent = event;
		}
	}
}
