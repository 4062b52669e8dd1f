/*
 * Reports to the push server, at regular intervals, which TV channels have client IDs. A lazily
 * created singleton owns a Handler that reruns checkStateOnce every 10 seconds after startCheck,
 * until stopCheck removes the pending message. A check is skipped when the push service is
 * disconnected or no channel has a client ID. Otherwise the IDs are serialized with Gson in an
 * AgentCheck and sent as an A2S_Check push message.
 */
package com.iflytek.voicegameagent.utils;

import android.os.Handler;
import android.os.Message;

import com.google.gson.Gson;
import com.iflytek.log.Logger;
import com.iflytek.tvgamesdk.push.PushMessage;
import com.iflytek.tvgamesdk.push.PushService;
import com.iflytek.voicegameagent.connect.TVChannel;
import com.iflytek.voicegameagent.connect.TVChannelManager;
import com.iflytek.voicegameagent.model.Push.AgentCheck;
import com.iflytek.voicegameagent.model.Push.AgentPushConstant;

import java.util.ArrayList;
import java.util.List;

public class CheckPushChannelStateUtil {

    private static final String LOG_NAME = "CheckPushChannelStateUtil";
    /**
     * 10,000 ms between checks.
     */
    private static final int CHECK_TIME = 1000 * 10;
    private static final int CHECK = 1;

    private static CheckPushChannelStateUtil mInstance = null;
    // 用于检测通道状态序列化
    private Gson gson = new Gson();


    public static CheckPushChannelStateUtil getInstance() {
        if (mInstance == null) {
            mInstance = new CheckPushChannelStateUtil();
        }
        return mInstance;
    }

    /**
     * Handler() binds to the looper of the thread that builds the singleton and throws if that
     * thread has none, so getInstance must first run on a looper thread.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case CHECK:
                    checkStateOnce();
                    // 10秒后再检测一次
                    handler.sendMessageDelayed(handler.obtainMessage(CHECK), CHECK_TIME);
                    break;
            }
        }
    };

    /**
     * 开始定时检测
     */
    public void startCheck() {
        // Checks at once, then schedules the next check. Calling startCheck twice queues two CHECK
        // messages that each reschedule themselves; stopCheck removes both.
        checkStateOnce();
        handler.sendMessageDelayed(handler.obtainMessage(CHECK), CHECK_TIME);
    }

    /**
     * 停止定时检测
     */
    public void stopCheck() {
        // The chain breaks here, because only a handled CHECK schedules the next one.
        handler.removeMessages(CHECK);
    }

    /**
     * 检测一次
     * 提供外部使用
     */
    public void checkStateOnce() {
        // Returning early does not stop the periodic loop; the next tick tries again.
        if (!PushService.getInstance().isConnected()) {
            Logger.log2File(LOG_NAME).e("pushserver is not connected");
            return;
        }

        // 获取所有有ClientID的TVChannel
        List<TVChannel> tvPushChannelList = new ArrayList<>();
        TVChannelManager.getInstance().collectAllHasClientIDChannels(tvPushChannelList);
        // 列表为空则不检测
        if (tvPushChannelList.isEmpty()) {
            Logger.log2File(LOG_NAME).e("channel list is empty");
            return;
        }

        // 获取ClientID
        ArrayList<String> clientIDList = new ArrayList<>();
        StringBuilder sb = new StringBuilder();
        sb.append("check : [");
        // IDs keep channel order. With IDs a and b the log reads "check : [a b ]".
        for (int i = 0; i < tvPushChannelList.size(); i++) {
            clientIDList.add(tvPushChannelList.get(i).getClientID());
            sb.append(tvPushChannelList.get(i).getClientID() + " ");
        }
        sb.append("]");
        Logger.log2File(LOG_NAME).d(sb);

        AgentCheck agentCheck = new AgentCheck();
        agentCheck.list = clientIDList;
        // 发送给服务器
        PushService.getInstance().sendMsg(new PushMessage(AgentPushConstant.A2S_Check, gson.toJson(agentCheck)));
    }

}
