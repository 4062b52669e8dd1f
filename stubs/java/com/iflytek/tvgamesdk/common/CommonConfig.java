/*
 * Working replacement of the maker's SDK class com.iflytek.tvgamesdk.common.CommonConfig (the SDK is
 * not published). Names the preferences file that holds the SDK's settings (push_ip, push_port,
 * http_base, lan_host, lan_ports), read through com.iflytek.config.SharedPrefConfig.
 */
package com.iflytek.tvgamesdk.common;

import com.iflytek.app.GlobalContext;
import com.iflytek.config.SharedPrefConfig;

public class CommonConfig {

    private static String configName = "tvgame.voicegameagent.CommonConfig";

    public static void init(String name) {
        configName = name;
    }

    /**
     * The settings file, or null before the application context is set. Used by the SDK's own
     * classes.
     */
    public static SharedPrefConfig config() {
        if (GlobalContext.globalContext() == null) return null;
        SharedPrefConfig config = new SharedPrefConfig();
        config.open(configName);
        return config;
    }

    /**
     * A setting, or defValue when it is unset or there is no context yet.
     */
    public static String getString(String key, String defValue) {
        SharedPrefConfig config = config();
        return config == null ? defValue : config.getString(key, defValue);
    }
}
