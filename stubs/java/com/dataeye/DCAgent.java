// Plain stand-in of DataEye's analytics com.dataeye.DCAgent, written for this app: it only logs what it is given.
package com.dataeye;

import android.content.Context;
import android.util.Log;

public class DCAgent {
    static final String TAG = "DataEye";

    public static void setDebugMode(boolean debug) {
        Log.d(TAG, "setDebugMode " + debug);
    }

    public static void onResume(Context context) {
        Log.d(TAG, "onResume " + context.getClass().getSimpleName());
    }

    public static void onPause(Context context) {
        Log.d(TAG, "onPause " + context.getClass().getSimpleName());
    }

    public static void onKillProcessOrExit() {
        Log.d(TAG, "onKillProcessOrExit");
    }
}
