// Working replacement of the maker's com.iflytek.log.Logger, written for this app.
package com.iflytek.log;

import android.util.Log;

/**
 * Tagged logger printing through android.util.Log while {@link #logFlag} is on. A log2File
 * logger prints to logcat as well, tagged with the file name it is given.
 */
public class Logger {
    public static boolean logFlag = true;

    private static final String DEFAULT_TAG = "VoiceGameAgent";

    private final String tag;

    private Logger(String tag) {
        this.tag = tag;
    }

    public static Logger log() {
        return new Logger(DEFAULT_TAG);
    }

    public static Logger logByTag(String tag) {
        return new Logger(tag);
    }

    public static Logger log2File(String fileName) {
        return new Logger(fileName);
    }

    public void v(Object msg) {
        if (logFlag) {
            Log.v(tag, String.valueOf(msg));
        }
    }

    public void d(Object msg) {
        if (logFlag) {
            Log.d(tag, String.valueOf(msg));
        }
    }

    public void i(Object msg) {
        if (logFlag) {
            Log.i(tag, String.valueOf(msg));
        }
    }

    public void w(Object msg) {
        if (logFlag) {
            Log.w(tag, String.valueOf(msg));
        }
    }

    public void e(Object msg) {
        if (logFlag) {
            if (msg instanceof Throwable) {
                Log.e(tag, String.valueOf(msg), (Throwable) msg);
            } else {
                Log.e(tag, String.valueOf(msg));
            }
        }
    }

    /** Logs the message with the stack of the caller. */
    public void printStackTrace(String msg) {
        if (logFlag) {
            Log.w(tag, msg, new Throwable(msg));
        }
    }
}
