// Working replacement of the maker's com.iflytek.Task.HandlerUtils, written for this app.
package com.iflytek.Task;

import android.os.Handler;
import android.os.Looper;

/** Runs work on the main thread through one shared Handler. */
public class HandlerUtils {
    private static Handler mainHandler;

    private static synchronized Handler getMainHandler() {
        if (mainHandler == null || mainHandler.getLooper() != Looper.getMainLooper()) {
            mainHandler = new Handler(Looper.getMainLooper());
        }
        return mainHandler;
    }

    public static void postDelayed(Runnable r, long delayMillis) {
        getMainHandler().postDelayed(r, delayMillis);
    }

    public static void removeCallbacks(Runnable r) {
        getMainHandler().removeCallbacks(r);
    }
}
