/*
 * Working replacement of the maker's SDK class com.iflytek.tvgamesdk.common.PushIPAnalyser (the SDK
 * is not published): resolves a host name on its own thread and reports on the main thread.
 */
package com.iflytek.tvgamesdk.common;

import android.os.Handler;
import android.os.Looper;

import java.net.InetAddress;

public class PushIPAnalyser {

    public interface PushIPAnalyserListener {
        void onComplete(String ip);

        void onError();
    }

    public static void analyseHost(final String host, final PushIPAnalyserListener listener) {
        Thread thread = new Thread("PushIPAnalyser") {
            @Override
            public void run() {
                String ip = null;
                try {
                    ip = InetAddress.getByName(host).getHostAddress();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                final String result = ip;
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        if (result == null) {
                            listener.onError();
                        } else {
                            listener.onComplete(result);
                        }
                    }
                });
            }
        };
        thread.setDaemon(true);
        thread.start();
    }
}
