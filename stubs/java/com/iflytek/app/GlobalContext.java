// Working replacement of the maker's com.iflytek.app.GlobalContext, written for this app.
package com.iflytek.app;

import android.app.Application;
import android.content.Context;

/** Holds the Application so code without a Context can reach one. */
public class GlobalContext {
    private static Application appInstance;

    public static void setAppInstance(Application app) {
        appInstance = app;
    }

    public static Context globalContext() {
        return appInstance;
    }
}
