// Plain stand-in of DataEye's analytics com.dataeye.DCEvent, written for this app: it only logs what it is given.
package com.dataeye;

import android.util.Log;

public class DCEvent {

    public static void onEvent(String eventId) {
        Log.d(DCAgent.TAG, "onEvent " + eventId);
    }
}
