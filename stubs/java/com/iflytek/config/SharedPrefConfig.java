// Working replacement of the maker's com.iflytek.config.SharedPrefConfig, written for this app.
package com.iflytek.config;

import android.content.Context;
import android.content.SharedPreferences;

import com.iflytek.app.GlobalContext;

/** One SharedPreferences file of the app, opened by name. */
public class SharedPrefConfig {
    private SharedPreferences prefs;

    public void open(String name) {
        prefs = GlobalContext.globalContext().getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    public String getString(String key, String defValue) {
        return prefs.getString(key, defValue);
    }

    public void putString(String key, String value) {
        prefs.edit().putString(key, value).commit();
    }

    public int getInt(String key, int defValue) {
        return prefs.getInt(key, defValue);
    }

    public void putInt(String key, int value) {
        prefs.edit().putInt(key, value).commit();
    }
}
