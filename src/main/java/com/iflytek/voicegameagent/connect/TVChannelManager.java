/*
 * Tracks the TV channels reachable over two transports, AllJoyn local discovery and a push server,
 * and records which one is connected. Two lists, one per transport, are seeded from
 * MatchedChannelManager in init, after which init registers the AllJoyn observer and connects the
 * push service. Two anonymous callback objects forward every transport event to private handlers.
 * These handlers move channels through their states and post EventChannelChange on EventBus when
 * the AllJoyn list changes. Push messages are dispatched by type: a login reply starts a status
 * check, bind replies mark a channel connected, and check replies drive onChannelOnline and
 * onChannelOffline. The collect methods merge both lists so that a TV present in both is shown
 * once.
 */
package com.iflytek.voicegameagent.connect;

import android.content.Context;

import com.google.gson.Gson;
import com.iflytek.log.Logger;
import com.iflytek.tvgamesdk.agent.AllJoynChannel;
import com.iflytek.tvgamesdk.agent.AllJoynConnectManager;
import com.iflytek.tvgamesdk.agent.IAllJoynCallBack;
import com.iflytek.tvgamesdk.common.PushIPAnalyser;
import com.iflytek.tvgamesdk.common.PushServiceConfig;
import com.iflytek.tvgamesdk.model.HostQREntity;
import com.iflytek.tvgamesdk.push.PushMessage;
import com.iflytek.tvgamesdk.push.PushService;
import com.iflytek.utils.string.StringUtil;
import com.iflytek.voicegameagent.event.EventChannelChange;
import com.iflytek.voicegameagent.model.Push.AgentBindResult;
import com.iflytek.voicegameagent.model.Push.AgentCheckResult;
import com.iflytek.voicegameagent.model.Push.AgentLogin;
import com.iflytek.voicegameagent.model.Push.AgentLoginResult;
import com.iflytek.voicegameagent.model.Push.AgentPushConstant;
import com.iflytek.voicegameagent.utils.CheckPushChannelStateUtil;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class TVChannelManager {
    public static Logger logger = Logger.log2File("TVChannel");
    /**
     * Created on the first getInstance call and kept for the life of the process.
     */
    private static TVChannelManager myself=null;

    private static Gson gson = new Gson();


    public static TVChannelManager getInstance() {
        if (myself == null){
            myself = new TVChannelManager();
        }
        return myself;
    }

    private TVAllJoynChannel allJoynChannelConnected; // 当前已连接的TV频道。
    /**
     * Set only when a bind reply succeeds. getConnectedChannel consults it only when no AllJoyn
     * channel is connected.
     */
    private TVPushChannel pushChannelConnected;
    /**
     * Holds the channel being bound through a QR code so its bind reply can be matched by client
     * id. It is cleared after any bind reply, or by killChannel.
     */
    private TVPushChannel pushChannlByQR;
    /**
     * Holds the last AllJoyn scan result, replaced whole on each scan and emptied on any AllJoyn
     * error. collectAllChannels and onChannelOnline use it to judge whether an AllJoyn channel is
     * reachable right now.
     */
    private List<AllJoynChannel> allJoynFindList = new ArrayList<AllJoynChannel>();

    private TVChannelManager() {

    }

    public void init(Context context) {
        // The lists are filled before the AllJoyn observer is added, so the first scan result is
        // reconciled against the stored matched channels instead of an empty list.
        tvAllJoynChannels.addAll(MatchedChannelManager.getInstence().getMatchedAllJoynChannelList());
        tvPushChannels.addAll(MatchedChannelManager.getInstence().getMatchedPushChannelList());

        AllJoynConnectManager.globalInstance().addObser(allJoynCallBack);
        AllJoynConnectManager.globalInstance().initialClient(context);

        PushService.getInstance().init("YOUR_AGENT_ID", "YOUR_AGENT_PASSWORD");
        // With no stored push address, the host name is resolved first. On success the resolved
        // address is stored; on error a fixed fallback address is stored. Both paths then connect,
        // and because the address is now stored, a later init skips the lookup.
        if (PushServiceConfig.getPushIP().isEmpty()) {
            PushIPAnalyser.analyseHost("ctrl.example", new PushIPAnalyser.PushIPAnalyserListener() {
                @Override
                public void onComplete(String ip) {
                    PushServiceConfig.setPushIP(ip);
                    PushService.getInstance().connect(ip, PushServiceConfig.getPushPort(), pushCallBack);
                }

                @Override
                public void onError() {
                    PushServiceConfig.setPushIP("203.0.113.10");
                    PushService.getInstance().connect(PushServiceConfig.getPushIP(), PushServiceConfig.getPushPort(), pushCallBack);
                }
            });
        } else {
            PushService.getInstance().connect(PushServiceConfig.getPushIP(), PushServiceConfig.getPushPort(), pushCallBack);
        }
    }

    /**
     * Only the transports are shut down. The channel lists and the connected references are left
     * as they are.
     */
    public void release() {
        AllJoynConnectManager.globalInstance().quitClient();
        PushService.getInstance().disconnect();
    }

    /**
     * 获取TV通道对象
     */
    public TVChannel getTVChannel(String id) {
        // The AllJoyn list is searched first, so an id present in both lists returns the AllJoyn
        // channel. Returns null when neither list has the id.
        for (TVChannel c : tvAllJoynChannels) {
            if (StringUtil.equals(id, c.getChannelId())) {
                return c;
            }
        }
        for (TVChannel c : tvPushChannels) {
            if (StringUtil.equals(id, c.getChannelId())) {
                return c;
            }
        }
        return null;
    }

    public TVChannel getConnectedChannel() {
        // An AllJoyn connection takes priority over a push one. Returns null when neither is set.
        if (allJoynChannelConnected != null) {
            return allJoynChannelConnected;
        } else if (pushChannelConnected != null) {
            return pushChannelConnected;
        }

        return null;
    }

    public TVPushChannel getTVChannelByQRCode(HostQREntity qrEntity) {
        // QR channels start online and are not in tvPushChannels; onBindResuslt adds one only
        // after a successful bind.
        return new TVPushChannel(qrEntity, TVChannel.Status_ONLINE);
    }

    public void connectByQRCode(TVChannel channel) {
        // The cast requires a TVPushChannel. Any other type throws after connect has already sent
        // its request.
        channel.connect();
        pushChannlByQR = (TVPushChannel) channel;
    }

    public void collectAllChannels(List<TVChannel> out) {
        // The copy starts with every push channel. Push entries are dropped from it only when an
        // equal AllJoyn entry is shown in their place, and what remains is appended after the
        // AllJoyn entries.
        List<TVPushChannel> tvPushChannelListTemp = new ArrayList<TVPushChannel>(tvPushChannels);

        logger.d("push :" + tvPushChannels.toString());
        logger.d("all: " + tvAllJoynChannels.toString());
        for (TVAllJoynChannel c : tvAllJoynChannels) {
            // Example: TV A is in both lists, was found in the last scan, is matched, and nothing
            // is connected. Then AllJoyn A is added and push A is dropped. If push A is the
            // connected channel, only push A appears. If A was missing from the last scan, neither
            // copy is added from this loop and push A comes from the copy.
            if (tvPushChannels.contains(c)) {
                // 在AllJoyn列表中，只添加最新存在的
                if (allJoynFindList != null && !allJoynFindList.isEmpty() && allJoynFindList.contains(c.getAllJoynChannel()) && c.isMatched()) {
                    TVChannel connected = getConnectedChannel();
                    //只有在连接push频道不存在的情况下，添加allJoyn频道
                    if (connected == null || connected instanceof TVAllJoynChannel) {
                        out.add(c);
                        tvPushChannelListTemp.remove(c);
                    }
                }
            } else {
                out.add(c);
            }
        }
        out.addAll(tvPushChannelListTemp);
    }

    public void collectAllNotOffLineChannels(List<TVChannel> out) {
        // Builds the merged list first, so duplicates hidden by collectAllChannels stay hidden,
        // then drops Status_OFFLINE channels.
        List<TVChannel> allTVChannelList = new ArrayList<TVChannel>();
        collectAllChannels(allTVChannelList);
        for (TVChannel tvChannel : allTVChannelList) {
            if (tvChannel.getStatus() != TVChannel.Status_OFFLINE) {
                out.add(tvChannel);
            }
        }
    }

    public void collectAllHasClientIDChannels(List<TVChannel> out) {
        // Builds the merged list, then keeps only channels whose client id is non-empty.
        List<TVChannel> allTVChannelList = new ArrayList<TVChannel>();
        collectAllChannels(allTVChannelList);
        for (TVChannel tvChannel : allTVChannelList) {
            if (!tvChannel.getClientID().isEmpty()) {
                out.add(tvChannel);
            }
        }
    }

    public void killChannel(TVChannel channel) {
        // Compares by reference, not equals. Because of the else-if chain, only the first matching
        // field is cleared.
        if (pushChannelConnected == channel) {
            pushChannelConnected = null;
        } else if (allJoynChannelConnected == channel) {
            allJoynChannelConnected = null;
        } else if (pushChannlByQR == channel)
            pushChannlByQR = null;
    }

    private void saveConnectChannel(TVChannel tvChannel) {
    }

    /**
     * Each method forwards to a private handler. onDisconnect discards which channel dropped,
     * because the handler resets every AllJoyn channel.
     */
    private IAllJoynCallBack allJoynCallBack = new IAllJoynCallBack() {
        @Override
        public void onFind(List<AllJoynChannel> channels) {
            onAllJoynChange(channels);

        }

        @Override
        public void onConnect(AllJoynChannel channel) {
            onAllJoynConnect(channel);

        }

        @Override
        public void onReceiveMsg(String msg) {
            onAllJoynRecv(msg);

        }

        @Override
        public void onDisconnect(AllJoynChannel channel) {
            onAllJoynDisconnect();

        }

        @Override
        public void onError(IAllJoynCallBack.ERROR_TAG errorTag) {
            onAllJoynError(errorTag);
        }
    };

    /**
     * Each push event is forwarded unchanged to the matching private handler below.
     */
    private PushService.IPushCallBack pushCallBack = new PushService.IPushCallBack() {
        @Override
        public void onConnect() {
            onPushConnect();
        }

        @Override
        public void onDisconnect() {
            onPushDisconnect();
        }

        @Override
        public void onRecvMsg(PushMessage message) {
            onRecvPushMsg(message);
        }
    };

    /**
     * 以频道为单位保存所有入住的AllJoyn频道。
     */
    private final List<TVAllJoynChannel> tvAllJoynChannels = new ArrayList<TVAllJoynChannel>();

    /**
     * 以频道为单位保存所有入住的Push频道。
     */
    private final List<TVPushChannel> tvPushChannels = new ArrayList<TVPushChannel>();

    /**
     * 当前AllJoyn频道已变更
     *
     * @param channels 最近一次扫描到的AllJoyn频道
     */
    private void onAllJoynChange(List<AllJoynChannel> channels) {
        // 将最近的扫描结果保存
        List<AllJoynChannel> channelList = new ArrayList<AllJoynChannel>(channels);
        // channelList starts as a copy of the scan. Entries already known are removed from it, so
        // only new finds are left by the end of the loop.
        allJoynFindList.clear();
        allJoynFindList.addAll(channelList);

        // Example: the known list is [A matched, B unmatched] and the scan is [A, C]. A gets
        // Event_ONLINE, B is removed, and C is appended as a new TVAllJoynChannel.
        for (Iterator<TVAllJoynChannel> iterator = tvAllJoynChannels.iterator(); iterator.hasNext(); ) {
            TVAllJoynChannel tvAllJoynChannel = iterator.next();
            AllJoynChannel allJoynChannel = tvAllJoynChannel.getAllJoynChannel();
            if (channels.contains(allJoynChannel)) {
                //存在，移出
                channelList.remove(allJoynChannel);
                tvAllJoynChannel.onStatusChange(TVChannel.Event_ONLINE); // onOnline，TV在线
            } else {
                //不存在
                if (tvAllJoynChannel.isMatched()) {
                    //曾配对成功，上报离线
                    tvAllJoynChannel.onStatusChange(TVChannel.Event_OFFLINE); // onOffline
                } else {
                    //配对未成功，直接删除
                    iterator.remove();
                }
            }
        }
        // 把 channelList 中剩余的 AllJoynChannel 对象全部放入 tvAllJoynChannels
        for (AllJoynChannel channel : channelList) {
            tvAllJoynChannels.add(new TVAllJoynChannel(channel));
        }

        // Posted after every scan, even when no channel changed.
        EventBus.getDefault().post(new EventChannelChange());
    }

    /**
     * 当前AllJoyn频道已连接
     *
     * @param channel 已连接的AllJoyn频道
     */
    private void onAllJoynConnect(AllJoynChannel channel) {
        // Only the first equal entry is marked. If the connected channel is not in the list,
        // allJoynChannelConnected stays null.
        for (TVAllJoynChannel tvlChannel : tvAllJoynChannels) {

            if (channel.equals(tvlChannel.getAllJoynChannel())) {
                tvlChannel.onStatusChange(TVChannel.Event_Connected); // onConnected
                allJoynChannelConnected = tvlChannel;
                break;
            }
        }
    }

    /**
     * 当前AllJoyn频道已断开
     */
    private void onAllJoynDisconnect() {
        allJoynChannelConnected = null;
        // Every AllJoyn channel gets Event_LostConnect, not only the connected one, and then the
        // client is rebuilt.
        for (TVAllJoynChannel channel : tvAllJoynChannels) {
            channel.onStatusChange(TVChannel.Event_LostConnect); // onDisConnected
        }
        AllJoynConnectManager.globalInstance().rebuildClient();
    }

    private void onAllJoynError(IAllJoynCallBack.ERROR_TAG errorTag) {
        // Any error empties the scan result, so AllJoyn entries with push twins stop being
        // preferred until the next scan. Only CONNECT_ERROR touches channel states and rebuilds
        // the client.
        allJoynFindList.clear();
        if (errorTag == IAllJoynCallBack.ERROR_TAG.CONNECT_ERROR) {
            for (final TVAllJoynChannel channel : tvAllJoynChannels) {
                channel.onStatusChange(TVChannel.Event_ConnectError);
            }
            AllJoynConnectManager.globalInstance().rebuildClient();
        }
    }

    /**
     * 当前AllJoyn频道已收到服务器消息
     *
     * @param msg 收到的消息
     */
    private void onAllJoynRecv(String msg) {
        // Messages that arrive while no AllJoyn channel is connected are dropped.
        if (allJoynChannelConnected != null) {
            allJoynChannelConnected.onRecvMsg(msg);
        }
    }

    public List<TVChannel> getConnectedAndConnectingTvChannel() {
        // Uses the merged list, so a push twin hidden by collectAllChannels is not returned even
        // when it is connecting.
        List<TVChannel> allTVChannelList = new ArrayList<TVChannel>();
        List<TVChannel> connectTVIDList = new ArrayList<TVChannel>();
        collectAllChannels(allTVChannelList);
        for (TVChannel c : allTVChannelList) {
            if (c.getStatus() == TVChannel.Status_CONNECTING || c.getStatus() == TVChannel.Status_CONNECTED) {
                connectTVIDList.add(c);
            }
        }
        return connectTVIDList;
    }


    private void onPushConnect() {
        // 发送登陆信息
        AgentLogin login = new AgentLogin(AgentLogin.getUuid());
        PushService.getInstance().sendMsg(new PushMessage(AgentPushConstant.A2S_Login, gson.toJson(login)));
    }

    private void onPushDisconnect() {
        // 所有push频道已断开
        for (TVPushChannel channel : tvPushChannels) {
            channel.onStatusChange(TVChannel.Event_OFFLINE);
        }
    }


    /**
     * 当前push频道已收到服务器消息
     *
     * @param message 收到的push消息
     */
    private void onRecvPushMsg(PushMessage message) {
        // Message types not listed here are ignored.
        switch (message.getType()) {
            case AgentPushConstant.S2A_Login: {
                // 收到登陆结果
                AgentLoginResult agentLoginResult = gson.fromJson(message.getMessage(), AgentLoginResult.class);
                // Any reply that parses to a non-null object starts the one-off state check.
                if (agentLoginResult != null) {
                    // 登陆成功
                    CheckPushChannelStateUtil.getInstance().checkStateOnce();
                }
            }
            break;
            case AgentPushConstant.S2A_Bind: {
                // TV返回绑定结果
                AgentBindResult bindResult = gson.fromJson(message.getMessage(), AgentBindResult.class);
                if (bindResult != null) {
                    onBindResuslt(bindResult);
                }
            }
            break;
            case AgentPushConstant.S2A_Recv: {
                // 收到TV对当期频道发来的消息
                if (pushChannelConnected != null) {
                    // Only the connected push channel receives TV messages. With none connected,
                    // the message is dropped.
                    pushChannelConnected.onRecvMsg(message.getMessage());
                }
            }
            break;
            case AgentPushConstant.S2A_Check: {
                // 收到TV对Agent查询的频道状态返回

                AgentCheckResult checkResult = gson.fromJson(message.getMessage(), AgentCheckResult.class);
                if (checkResult != null) {
                    onCheckChannel(checkResult);
                }
                break;
            }
            case AgentPushConstant.S2A_DisConnect: {
                // TV告知当前频道已断开
                if (pushChannelConnected != null) {
                    // On a connected push channel this moves CONNECTED to OFFLINE and sends a
                    // status check.
                    pushChannelConnected.onStatusChange(TVChannel.Event_LostConnect);
                }
                break;
            }
            default:
                break;
        }
    }

    /**
     * 处理绑定结果
     *
     * @param bindResult 绑定结果
     */
    private void onBindResuslt(AgentBindResult bindResult) {
        // String.valueOf matches how getChannelId formats the same client id. A retCode of 0 is
        // treated as success.
        String clientID = String.valueOf(bindResult.clientId);
        for (TVPushChannel channel : tvPushChannels) {
            if (StringUtil.equals(clientID, channel.getChannelId())) {
                if (bindResult.retCode == 0) {
                    channel.onStatusChange(TVChannel.Event_Connected);
                    pushChannelConnected = channel;
                } else {
                    channel.onStatusChange(TVChannel.Event_ConnectError);
                }
                break;
            }
        }
        // A QR channel equal to a stored one is handled by both blocks: the stored channel gets
        // Event_Connected first, then pushChannelConnected is overwritten with the QR instance. On
        // success the QR channel is added to the list only when no equal entry exists.
        if (pushChannlByQR != null && StringUtil.equals(clientID, pushChannlByQR.getChannelId())) {
            if (bindResult.retCode == 0) {
                if (!tvPushChannels.contains(pushChannlByQR)) {
                    tvPushChannels.add(pushChannlByQR);
                }
                pushChannlByQR.onStatusChange(TVChannel.Event_Connected);
                pushChannelConnected = pushChannlByQR;
            } else {
                pushChannlByQR.onStatusChange(TVChannel.Event_ConnectError);
            }
        }
        // Cleared after any bind reply, even one for another client id, so a later reply for the
        // QR channel no longer finds it.
        pushChannlByQR = null;
    }

    /**
     * 处理查询结果，按tv端在线状态更新频道
     *
     * @param checkResult 查询结果
     */
    private void onCheckChannel(AgentCheckResult checkResult) {
        // client and online are parallel lists, read by index j. A state of 1 means online; any
        // other value is handled as offline.
        List<String> uuidList = checkResult.client;
        List<Integer> stateList = checkResult.online;

        List<TVChannel> tvChannelList = new ArrayList<TVChannel>();
        // A TV held in both lists is processed once for each instance.
        tvChannelList.addAll(tvAllJoynChannels);
        tvChannelList.addAll(tvPushChannels);
        for (int i = 0; i < tvChannelList.size(); i++) {
            for (int j = 0; j < uuidList.size(); j++) {
                if (tvChannelList.get(i).getClientID().equals(uuidList.get(j))) {
                    TVChannel tvChannel = tvChannelList.get(i);
                    if (stateList.get(j) == 1) { //在线
                        onChannelOnline(tvChannel);
                    } else { //离线
                        onChannelOffline(tvChannel);
                    }
                }
            }
        }
    }

    /**
     * 频道在线处理
     *
     * @param tvChannel 频道对象
     */
    private void onChannelOnline(TVChannel tvChannel) {
        // Only offline channels are handled; in any other state an online report is ignored.
        if (tvChannel.getStatus() == TVChannel.Status_OFFLINE) {
            // An AllJoyn channel that was not in the last scan cannot be reached locally, so a
            // push channel stands in for it and the AllJoyn channel itself stays offline. A
            // scanned AllJoyn channel falls through and is set online directly.
            if (tvChannel instanceof TVAllJoynChannel) {
                TVAllJoynChannel tvAllJoynChannel = (TVAllJoynChannel) tvChannel;
                //allJoyn频道最后一次扫描结果中不存在，改用push频道
                if (!allJoynFindList.contains(tvAllJoynChannel.getAllJoynChannel())) {
                    if (tvPushChannels.contains(tvAllJoynChannel)) {
                        // Takes the first push entry equal to the AllJoyn channel.
                        TVPushChannel tvPushChannel = tvPushChannels.get(tvPushChannels.indexOf(tvAllJoynChannel));
                        if (tvPushChannel.getStatus() == TVChannel.Status_OFFLINE) {
                            tvPushChannel.onStatusChange(TVChannel.Event_ONLINE); // onOnline，TV在线
                            logger.d("Game : ( name : " + tvChannel.getChannelName() + "; clientID : " + tvChannel.getClientID() + ") from offline to online");
                        }
                        // Returns even when the push twin was already online, so the AllJoyn
                        // channel is never marked online on this path.
                        return;
                    }
                    //不存在对应的push频道，新建一个
                    HostQREntity hostQREntity = new HostQREntity("", "",
                            tvAllJoynChannel.getAllJoynChannel().getChannelName(), tvAllJoynChannel.getClientID(),
                            tvAllJoynChannel.getAllJoynChannel().getUniqeId());
                    // The new push channel starts ONLINE and matched. It takes its name, client id
                    // and unique id from the AllJoyn channel, with empty first two fields.
                    TVPushChannel pushChannel = new TVPushChannel(hostQREntity, TVChannel.Status_ONLINE);
                    pushChannel.setIsMatched(true);
                    tvPushChannels.add(pushChannel);
                    logger.d("Game : ( name : " + pushChannel.getChannelName() + "; clientID : " + pushChannel.getClientID() + ") create");
                    // Posted because the push list grew.
                    EventBus.getDefault().post(new EventChannelChange());
                    return;
                }
            }
            tvChannel.onStatusChange(TVChannel.Event_ONLINE);
            logger.d("Game : ( name : " + tvChannel.getChannelName() + "; clientID : " + tvChannel.getClientID() + ") from offline to online");
        }
    }

    private void onChannelOffline(TVChannel tvChannel) {
        // An offline report for a channel already offline does nothing.
        if (tvChannel.getStatus() == TVChannel.Status_ONLINE)
        {
            tvChannel.onStatusChange(TVChannel.Event_OFFLINE);
            logger.d("Game : ( name : " + tvChannel.getChannelName() + "; clientID : " + tvChannel.getClientID() + ") from online to offline");
        }
        else if (tvChannel.getStatus() == TVChannel.Status_CONNECTING || tvChannel.getStatus() == TVChannel.Status_CONNECTED)
        {
            // disconnect must come first. For a push channel it forces ONLINE, so Event_OFFLINE
            // then yields OFFLINE. In the other order, Event_OFFLINE would take CONNECTED to
            // OFFLINE and disconnect would leave the channel ONLINE.
            tvChannel.disconnect();
            tvChannel.onStatusChange(TVChannel.Event_OFFLINE);
            logger.d("Game : ( name : " + tvChannel.getChannelName() + "; clientID : " + tvChannel.getClientID() + ") from connect to offline");
        }
    }
}
