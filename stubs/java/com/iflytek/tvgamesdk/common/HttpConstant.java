/*
 * Working replacement of the maker's SDK class com.iflytek.tvgamesdk.common.HttpConstant (the SDK is
 * not published). The HTTP base is the "http_base" setting (CommonConfig's file) when it is set,
 * else the SDK's own host. VERSION_URL is read once, when the class is first used.
 */
package com.iflytek.tvgamesdk.common;

public class HttpConstant {

    private static final String DEFAULT_BASE = "http://game.example/voicegame";

    /** Base of the update check; the app appends "/checkupdate". */
    public static String VERSION_URL = getBase();

    public static String getUploadAdviceUrl() {
        return getBase() + "/advice";
    }

    public static String getErrorReportUrl() {
        return getBase() + "/errorreport";
    }

    private static String getBase() {
        String base = CommonConfig.getString("http_base", "");
        return base.isEmpty() ? DEFAULT_BASE : base;
    }
}
