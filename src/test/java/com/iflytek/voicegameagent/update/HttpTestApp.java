package com.iflytek.voicegameagent.update;

import android.app.Activity;
import android.widget.TextView;

import com.iflytek.tvgamesdk.common.HttpConstant;
import com.iflytek.voicegameagent.app.MobileAgentApplication;

import java.io.File;
import java.nio.file.Files;
import java.util.Properties;

import standin.HttpStandIn;

/**
 * The app as the HTTP tests start it: before it is created, its settings point at 127.0.0.1 and at
 * an HTTP stand-in running in this JVM on a free port (one per test sandbox).
 */
public class HttpTestApp extends MobileAgentApplication {
    static final Properties settings = new Properties();
    static File records;
    static HttpStandIn server;

    @Override
    public void onCreate() {
        try {
            if (server == null) {
                records = Files.createTempDirectory("http-standin").toFile();
                // The hook deletes the record files and then the directory when the JVM exits; it
                // removes only files at the top level.
                Runtime.getRuntime().addShutdownHook(new Thread(() -> {
                    for (File file : records.listFiles()) {
                        file.delete();
                    }
                    records.delete();
                }));
                settings.setProperty("apk_size", "300000");
                // Port 0 takes a free port. DownloadActivityTest later calls restartServer with
                // the old port so that its download URL stays valid.
                restartServer(0);
            }
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        getSharedPreferences("tvgame.voicegameagent.CommonConfig", MODE_PRIVATE).edit()
                .putString("push_ip", "127.0.0.1").putInt("push_port", 9092)
                .putString("lan_host", "127.0.0.1").putString("http_base", base()).commit();
        // VERSION_URL is a static field, so it is set directly, in addition to the stored
        // http_base.
        HttpConstant.VERSION_URL = base();
        settings.setProperty("version_code", "1008");
        settings.setProperty("type", "1");
        settings.setProperty("apk_rate", "0");
        super.onCreate();
    }

    static String base() {
        return "http://127.0.0.1:" + server.getPort();
    }

    static void restartServer(int port) throws Exception {
        server = new HttpStandIn(port, settings, records);
        server.start();
    }

    static String textOf(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    static String record(String kind) throws Exception {
        File file = new File(records, kind + ".txt");
        // A missing file means nothing of that kind was recorded, which is returned as an empty
        // string.
        return file.exists() ? new String(Files.readAllBytes(file.toPath()), "UTF-8") : "";
    }
}
