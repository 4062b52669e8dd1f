/*
 * Gives vibration feedback around speech input. init creates a SoundPool for two streams, gets the
 * vibrator and loads three sound clips on a background thread, storing their sound IDs.
 * notifyStart vibrates unless notifyError was called within the last second; lastError is the only
 * state linking these calls. init must run before notifyStart, which uses the vibrator field.
 */
package com.iflytek.voicegameagent.utils;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Vibrator;

import com.iflytek.voicegameagent.R;

/**
 * 为语音输出通知的Util类
 */
public class SpeechNotifyUtil {
    private static SoundPool soundPool = null;
    private static Vibrator vibrator;
    /**
     * Waits 1 ms, then vibrates for 200 ms; the -1 repeat index in notifyStart plays the pattern
     * once.
     */
    private static long[] vibratorPattern = {1, 200};
    private static int start = -1;
    private static int end = -1;
    private static int error = -1;


    /**
     * 0 means no error yet, so the first notifyStart always vibrates.
     */
    private static long lastError = 0;

    public static void notifyStart() {
        // For example, an error at t=10,000 and a start at t=10,600 give 600 < 1000, so there is
        // no vibration; a start at 11,000 vibrates.
        if (System.currentTimeMillis() - lastError >= 1000) {
            vibrator.vibrate(vibratorPattern, -1);
        }
    }

    public static void notifyEnd() {
        if (System.currentTimeMillis() - lastError < 1000) {
        }
    }

    public static void notifyError() {
        lastError = System.currentTimeMillis();
    }

    public static void init(final Context context) {

        soundPool = new SoundPool(2, AudioManager.STREAM_MUSIC, 0);
        vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);

        // Loading happens off the calling thread; until it finishes, the three IDs stay -1.
        new Thread(new Runnable() {
            @Override
            public void run() {
                start = soundPool.load(context, R.raw.start, 1);
                end = soundPool.load(context, R.raw.end, 1);
                error = soundPool.load(context, R.raw.error, 1);
            }
        }).start();
    }
}
