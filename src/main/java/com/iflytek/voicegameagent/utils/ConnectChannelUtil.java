/*
 * Attaches a callback to a TV channel that reports the connection result to a listener and stores
 * the last event the channel sent. A null channel or listener makes it do nothing.
 */
package com.iflytek.voicegameagent.utils;

import com.iflytek.tvgamesdk.model.TV2AgentEvent;
import com.iflytek.voicegameagent.connect.MatchedChannelManager;
import com.iflytek.voicegameagent.connect.ProxyCallBack;
import com.iflytek.voicegameagent.connect.TVChannel;
import com.iflytek.voicegameagent.connect.TVChannelHelper;

public class ConnectChannelUtil {

    public static void initConnectChannelCallBack(final TVChannel tvChannel, final ConnectChannelListener listener) {

        if (tvChannel == null || listener == null) {
            return;
        }
        // CONNECTED registers the channel as matched and reports success, CONNECTING is ignored,
        // and every other status reports failure. The listener can therefore be called more than
        // once as the status changes.
        tvChannel.setChannelCallBack(null, new ProxyCallBack() {
            @Override
            public void onStatusChange(int changeType) {
                switch (changeType) {
                    case TVChannel.Status_CONNECTING:
                        // 该状态不处理
                        break;
                    case TVChannel.Status_CONNECTED:
                        // Registration comes before onResult(true), so the listener already sees
                        // the channel as matched.
                        MatchedChannelManager.getInstence().addMatchedChannel(tvChannel);
                        // 操作成功的代码
                        listener.onResult(true);
                        break;
                    default:
                        listener.onResult(false);
                        break;
                }
            }

            @Override
            public void onRecvMsg(TV2AgentEvent event) {
                // 保存设备最后发送的消息
                TVChannelHelper.setLastTVChannelEvent(tvChannel, event);
            }
        });
    }

    public interface ConnectChannelListener {
        void onResult(boolean result);
    }
}
