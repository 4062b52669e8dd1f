/*
 * Keeps a list of paired TV channels, stores it as Gson JSON in the private app file
 * "MatchedChannelData", and turns saved entries back into channel objects. getInstence creates the
 * single instance on first use and loads the file. After that, addMatchedChannel either merges
 * into or appends to the in-memory list and rewrites the whole file. The two getters rebuild
 * AllJoyn or push channels from the saved info strings, each marked offline and matched.
 * Duplicates are found through MatchedChannel.equals, so an entry with the same non-empty clientID
 * gets its info and time refreshed and is not added twice.
 */
package com.iflytek.voicegameagent.connect;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.iflytek.app.GlobalContext;
import com.iflytek.log.Logger;
import com.iflytek.tvgamesdk.agent.AllJoynChannel;
import com.iflytek.tvgamesdk.model.HostQREntity;
import com.iflytek.utils.string.StringUtil;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.protocol.HTTP;
import org.apache.http.util.EncodingUtils;

/**
 * 已配对成功的频道管理类
 */
public class MatchedChannelManager implements Serializable {

    private static final String LOG_NAME = MatchedChannelManager.class.getSimpleName();

    /**
     * Created on the first getInstence call and reused for the rest of the process.
     */
    private static MatchedChannelManager mInstence = null;

    private Gson gson = new Gson();

    public static MatchedChannelManager getInstence() {
        if (mInstence == null) {
            mInstence = new MatchedChannelManager();
            // The file is loaded only here, once, so the list already holds saved entries before
            // any add or get.
            mInstence.readMatchedList();
        }
        return mInstence;
    }

    /**
     * 已配对成功的频道列表
     */
    @Expose
    @SerializedName("matchedChannelList")
    public List<MatchedChannel> matchedChannelList = new ArrayList<>();

    /**
     * Channels with a null or empty clientID are ignored, because the clientID is what links later
     * pairings to the same entry.
     */
    public void addMatchedChannel(TVChannel channel) {
        if (channel == null || StringUtil.isEmpty(channel.getClientID())) return;
        MatchedChannel newMatchedChannel = new MatchedChannel();
        newMatchedChannel.clientID = channel.getClientID();
        // Only the info slot for this channel's kind is filled. An entry can end up with both
        // slots set once both kinds have been paired.
        if (channel instanceof TVPushChannel) {
            newMatchedChannel.pushChannelInfo = channel.getChannelInfo();
        } else if (channel instanceof TVAllJoynChannel) {
            newMatchedChannel.allJoynChannelInfo = channel.getChannelInfo();
        }
        newMatchedChannel.matchedTime = System.currentTimeMillis();
        // contains and indexOf use MatchedChannel.equals. For example, an entry saved from a push
        // channel with clientID "A" is matched by a later AllJoyn channel with clientID "A". It
        // keeps its pushChannelInfo and gains allJoynChannelInfo and the new time.
        if (matchedChannelList.contains(newMatchedChannel)) {
            MatchedChannel channelToUpdate = matchedChannelList.get(matchedChannelList.indexOf(newMatchedChannel));
            channelToUpdate.matchedTime = newMatchedChannel.matchedTime;
            if (channel instanceof TVPushChannel) {
                channelToUpdate.pushChannelInfo = newMatchedChannel.pushChannelInfo;
            } else if (channel instanceof TVAllJoynChannel) {
                channelToUpdate.allJoynChannelInfo = newMatchedChannel.allJoynChannelInfo;
            }
            Logger.log2File(LOG_NAME).d("UPDATE : clientID : " + newMatchedChannel.clientID + " time : " + newMatchedChannel.matchedTime);
        } else {
            Logger.log2File(LOG_NAME).d("SAVE : clientID : " + newMatchedChannel.clientID + " time : " + newMatchedChannel.matchedTime);
            matchedChannelList.add(newMatchedChannel);
        }
        // Runs on both the update and append paths, so the file always mirrors the list after each
        // add.
        saveMatchedList();
    }

    /**
     * Only entries with AllJoyn info are rebuilt. Each starts at Status_OFFLINE, is flagged as
     * matched and carries the saved clientID.
     */
    public List<TVAllJoynChannel> getMatchedAllJoynChannelList() {
        List<TVAllJoynChannel> tvAllJoynChannelList = new ArrayList<>();
        for (int i = 0; i < matchedChannelList.size(); i++) {
            String channelInfoString = matchedChannelList.get(i).allJoynChannelInfo;
            if (!TextUtils.isEmpty(channelInfoString)) {
                // Parses the JSON that TVAllJoynChannel.getChannelInfo produced when the entry was
                // saved.
                AllJoynChannel allJoynChannel = gson.fromJson(channelInfoString, AllJoynChannel.class);
                // Status is OFFLINE until a later status event reports the TV online.
                TVAllJoynChannel tvAllJoynChannel = new TVAllJoynChannel(allJoynChannel, TVChannel.Status_OFFLINE);
                tvAllJoynChannel.setClientID(matchedChannelList.get(i).clientID);
                tvAllJoynChannel.setIsMatched(true);
                tvAllJoynChannelList.add(tvAllJoynChannel);
            }
        }
        return tvAllJoynChannelList;
    }

    public List<TVPushChannel> getMatchedPushChannelList() {
        List<TVPushChannel> tvPushChannelList = new ArrayList<>();
        for (int i = 0; i < matchedChannelList.size(); i++) {
            String channelInfoString = matchedChannelList.get(i).pushChannelInfo;
            if (!TextUtils.isEmpty(channelInfoString)) {
                // The push info is the QR string from the push channel, parsed back into a
                // HostQREntity.
                HostQREntity hostQREntity = HostQREntity.parseFromQR(channelInfoString);
                TVPushChannel tvPushChannel = new TVPushChannel(hostQREntity, TVChannel.Status_OFFLINE);
                tvPushChannel.setClientID(matchedChannelList.get(i).clientID);
                tvPushChannel.setIsMatched(true);
                tvPushChannelList.add(tvPushChannel);
            }
        }
        return tvPushChannelList;
    }

    private void readMatchedList() {
        // Cleared first so that a missing or unreadable file, whose exception is caught below,
        // leaves an empty list.
        matchedChannelList.clear();
        try {
            FileInputStream fis = GlobalContext.globalContext().openFileInput("MatchedChannelData");
            int length = fis.available();
            byte [] buffer = new byte[length];
            fis.read(buffer);
            String json = EncodingUtils.getString(buffer, HTTP.UTF_8);
            fis.close();
            // An empty file leaves the list empty.
            if (!json.isEmpty()) {
                Logger.log2File(LOG_NAME).d("json : " + json);
                jsonToMatchedChannelList(json);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void saveMatchedList() {
        try {
            // MODE_PRIVATE replaces the file's old content rather than appending to it.
            FileOutputStream fos = GlobalContext.globalContext().openFileOutput("MatchedChannelData", Context.MODE_PRIVATE);
            try {
                fos.write(matchedChannelListToJson().getBytes());
            } finally {
                fos.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private String matchedChannelListToJson() {
        MatchedChannelData matchedData = new MatchedChannelData();
        // Wrapped so the JSON top level is an object with a "matchedChannelList" key, the same
        // shape jsonToMatchedChannelList reads back.
        matchedData.matchedChannelList = matchedChannelList;
        return gson.toJson(matchedData);
    }

    private void jsonToMatchedChannelList(String data) {
        MatchedChannelData matchedChannelData = gson.fromJson(data, MatchedChannelData.class);
        // Replaces the list object itself with the parsed one rather than copying entries into it.
        matchedChannelList = matchedChannelData.matchedChannelList;
    }

    /**
     * Only a JSON envelope for the list when saving and loading.
     */
    private class MatchedChannelData {
        /**
         * 已配对成功的频道数据
         */
        @Expose
        @SerializedName("matchedChannelList")
        public List<MatchedChannel> matchedChannelList;
    }

    /**
     * 已配对成功的频道
     */
    private class MatchedChannel {
        /**
         * 客户端ID
         */
        @Expose
        @SerializedName("clientID")
        public String clientID = "";
        /**
         * 配对的时间
         */
        @Expose
        @SerializedName("matchedTime")
        public long matchedTime;
        /**
         * 推技术配对时对应的pushChannelInfo
         */
        @Expose
        @SerializedName("pushChannelInfo")
        public String pushChannelInfo;
        /**
         * allJoyn配对时对应的allJoynChannelInfo
         */
        @Expose
        @SerializedName("allJoynChannelInfo")
        public String allJoynChannelInfo;

        /**
         * clientID相等（且不为空）则为同一个，否则比较pushChannelInfo，
         * pushChannelInfo为空时比较allJoynChannelInfo
         */
        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;

            MatchedChannel that = (MatchedChannel) o;

            // A shared non-empty clientID is enough. Two entries with empty clientIDs fall through
            // to the info comparison.
            if (clientID.equals(that.clientID) && !clientID.isEmpty()) return true;
            // When this entry has push info, the result rests on push info alone. With clientIDs
            // "" on both sides and pushChannelInfo "P" on both, the result is true even if the
            // AllJoyn info differs.
            if (!TextUtils.isEmpty(pushChannelInfo)) return pushChannelInfo.equals(that.pushChannelInfo);
            // Reached only when this entry has no push info. Two entries that both have empty
            // infos are not equal.
            return !TextUtils.isEmpty(allJoynChannelInfo) && allJoynChannelInfo.equals(that.allJoynChannelInfo);
        }
    }
}
