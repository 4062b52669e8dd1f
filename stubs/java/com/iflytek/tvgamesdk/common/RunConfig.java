/*
 * Working replacement of the maker's SDK class com.iflytek.tvgamesdk.common.RunConfig (the SDK is not
 * published): keeps the name this end runs under and its context.
 */
package com.iflytek.tvgamesdk.common;

import android.content.Context;

public class RunConfig {

    private static String runName = "";
    private static Context context;

    public static void init(String name, Context ctx) {
        runName = name;
        context = ctx.getApplicationContext();
    }
}
