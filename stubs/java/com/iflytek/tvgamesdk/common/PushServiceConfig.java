/*
 * Working replacement of the maker's SDK class com.iflytek.tvgamesdk.common.PushServiceConfig (the
 * SDK is not published): the push server's address, stored as the settings "push_ip" (default "")
 * and "push_port" (int, default -1) in CommonConfig's file.
 */
package com.iflytek.tvgamesdk.common;

public class PushServiceConfig {

    public static String getPushIP() {
        return CommonConfig.getString("push_ip", "");
    }

    public static void setPushIP(String ip) {
        CommonConfig.config().putString("push_ip", ip);
    }

    public static int getPushPort() {
        return CommonConfig.config().getInt("push_port", -1);
    }

    public static void setPushPort(int port) {
        CommonConfig.config().putInt("push_port", port);
    }
}
