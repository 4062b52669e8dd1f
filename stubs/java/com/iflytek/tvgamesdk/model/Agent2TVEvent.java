/*
 * Working replacement of the maker's SDK class com.iflytek.tvgamesdk.model.Agent2TVEvent (the SDK is
 * not published): an action the phone sends to the TV, as JSON on both the push and the LAN link.
 * Plain Java, also read by the TV stand-in.
 */
package com.iflytek.tvgamesdk.model;

import com.google.gson.Gson;
import com.iflytek.voicegamelib.model.VoiceEvent;

import java.io.Serializable;

public class Agent2TVEvent implements Serializable {

    private static final Gson gson = new Gson();

    public String imei = "";
    public String action = "";
    public int value;
    public VoiceEvent voiceEvent;

    public static Agent2TVEvent create(String imei, String action) {
        Agent2TVEvent event = new Agent2TVEvent();
        event.imei = imei;
        event.action = action;
        return event;
    }

    public static Agent2TVEvent create(String imei, String action, int value) {
        Agent2TVEvent event = create(imei, action);
        event.value = value;
        return event;
    }

    public String formatToPushMsg() {
        return gson.toJson(this);
    }

    public String formatToAllJoynMsg() {
        return gson.toJson(this);
    }
}
