/*
 * Working replacement of the maker's SDK class com.iflytek.tvgamesdk.model.TV2AgentEvent (the SDK is
 * not published): the TV's state sent to the phone, as JSON on both links. hostStatus carries the
 * TV's push client id and the voice parameters for the recogniser. Plain Java, also used by the TV
 * stand-in.
 */
package com.iflytek.tvgamesdk.model;

import com.google.gson.Gson;
import com.iflytek.voicegamelib.model.VoiceExParam;

import java.io.Serializable;

public class TV2AgentEvent implements Serializable {

    private static final Gson gson = new Gson();

    public HostStatus hostStatus;

    public static class HostStatus implements Serializable {
        private String hostPushId = "";
        private VoiceExParam voiceExParam = new VoiceExParam();

        public HostStatus(String hostPushId, VoiceExParam voiceExParam) {
            this.hostPushId = hostPushId;
            this.voiceExParam = voiceExParam;
        }

        public String getHostPushId() {
            return hostPushId;
        }

        public VoiceExParam getVoiceExParam() {
            return voiceExParam;
        }
    }

    public static TV2AgentEvent parseFromPushMsg(String msg) {
        return parse(msg);
    }

    public static TV2AgentEvent parseFromAllJoyn(String msg) {
        return parse(msg);
    }

    /**
     * Null for text that is no event, or an event without hostStatus.
     */
    private static TV2AgentEvent parse(String msg) {
        try {
            TV2AgentEvent event = gson.fromJson(msg, TV2AgentEvent.class);
            return event == null || event.hostStatus == null ? null : event;
        } catch (Exception e) {
            return null;
        }
    }
}
