/*
 * Plain stand-in of the speech recognition service (the maker's online recogniser, not rebuilt).
 * It hears nothing: when the samples carry speech (enough 20 ms frames louder than a threshold) it
 * answers with the setting "speech_answer" of the app's settings file (a VoiceEvent as JSON, what
 * the tester says was heard and understood); when they are silent it answers error 10118 (no
 * speech).
 */
package com.iflytek.speech;

import com.iflytek.config.SharedPrefConfig;
import com.iflytek.log.Logger;

import java.util.Map;

public class SpeechRecognizer {

    public static final int ERROR_NO_SPEECH = 10118;

    /** The settings file the app names through CommonConfig.init. */
    private static final String CONFIG_NAME = "tvgame.voicegameagent.CommonConfig";
    private static final String KEY_ANSWER = "speech_answer";
    /** Without a setting the service understood nothing: a tip with no text. */
    private static final String DEFAULT_ANSWER = "{\"eventType\":\"TIP\",\"voiceTips\":[\"\"]}";

    /** A frame is speech when its RMS is above this (about -36 dBFS)... */
    private static final int SPEECH_RMS = 500;
    /** ...and the samples carry speech when at least this many frames (100 ms) are. */
    private static final int SPEECH_FRAMES = 5;

    /**
     * Recognises 16-bit mono PCM. Returns the answer as JSON, or throws the service's error.
     */
    public static String recognize(short[] pcm, int length, int sampleRate, Map<String, String> params)
            throws SpeechException {
        int frame = sampleRate / 50;
        int speechFrames = 0;
        for (int start = 0; start + frame <= length; start += frame) {
            double sum = 0;
            for (int i = start; i < start + frame; i++) {
                sum += (double) pcm[i] * pcm[i];
            }
            if (Math.sqrt(sum / frame) > SPEECH_RMS) {
                speechFrames++;
            }
        }
        Logger.logByTag("SpeechRecognizer").i("recognize: " + length + " samples, "
                + speechFrames + " speech frames, params=" + params);
        if (speechFrames < SPEECH_FRAMES) {
            throw new SpeechException(ERROR_NO_SPEECH, "您好像没有说话哦");
        }
        SharedPrefConfig config = new SharedPrefConfig();
        config.open(CONFIG_NAME);
        return config.getString(KEY_ANSWER, DEFAULT_ANSWER);
    }

    public static class SpeechException extends Exception {

        private final int errorCode;

        public SpeechException(int errorCode, String message) {
            super(message);
            this.errorCode = errorCode;
        }

        public int getErrorCode() {
            return errorCode;
        }
    }
}
