package com.iflytek.voicegamelib.model;

import java.io.Serializable;
import java.util.Arrays;

/**
 * What the recogniser heard and understood. Travels in a Bundle (Serializable) and to the TV
 * inside Agent2TVEvent (Gson), so its fields are its JSON names.
 */
public class VoiceEvent implements Serializable {

    public enum EventType {
        CARD, PASS, TIP, ERROR, UNKNOWN
    }

    private EventType eventType = EventType.UNKNOWN;
    private String voiceText = "";
    // Callers read the first tip of every event, so there is always one.
    private String[] voiceTips = new String[]{""};
    private String uid = "";

    private VoiceEvent() {
    }

    public EventType getEventType() {
        return eventType;
    }

    public String getVoiceText() {
        return voiceText;
    }

    public String[] getVoiceTips() {
        return voiceTips;
    }

    public String getUid() {
        return uid;
    }

    @Override
    public String toString() {
        return "VoiceEvent{eventType=" + eventType + ", voiceText=" + voiceText
                + ", voiceTips=" + Arrays.toString(voiceTips) + ", uid=" + uid + "}";
    }

    public static class Builder {

        public static VoiceEvent newTipEvent(String voiceText, String voiceTip, String uid) {
            VoiceEvent event = new VoiceEvent();
            event.eventType = EventType.TIP;
            event.voiceText = voiceText;
            event.voiceTips = new String[]{voiceTip};
            event.uid = uid;
            return event;
        }
    }
}
