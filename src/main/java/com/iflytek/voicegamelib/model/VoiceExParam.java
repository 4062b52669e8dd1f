package com.iflytek.voicegamelib.model;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * Voice parameters a TV sends in its host status; they go to the recogniser with the speech.
 */
public class VoiceExParam implements Serializable {

    private HashMap<String, String> exParams = new HashMap<String, String>();

    public Map<String, String> getExParams() {
        return exParams;
    }
}
