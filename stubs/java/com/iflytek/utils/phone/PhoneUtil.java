// Working replacement of the maker's com.iflytek.utils.phone.PhoneUtil, written for this app.
package com.iflytek.utils.phone;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.provider.Settings;

import com.iflytek.app.GlobalContext;

import java.util.UUID;

public class PhoneUtil {
    private static final String PREFS_NAME = "com.iflytek.utils.phone.PhoneUtil";
    private static final String KEY_DEVICE_ID = "device_id";

    private static String deviceId;

    /**
     * A stable id of this device: ANDROID_ID when the system has one, else an id generated once
     * and kept in preferences.
     */
    public static synchronized String getIMEI() {
        if (deviceId != null) {
            return deviceId;
        }
        Context context = GlobalContext.globalContext();
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        if (id == null || id.length() == 0) {
            SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
            id = prefs.getString(KEY_DEVICE_ID, null);
            if (id == null) {
                id = UUID.randomUUID().toString().replace("-", "");
                prefs.edit().putString(KEY_DEVICE_ID, id).commit();
            }
        }
        deviceId = id;
        return deviceId;
    }

    /** The wifi MAC address the system reports, or "" when there is none. */
    public static String getMacAddress() {
        WifiManager wifiManager = (WifiManager) GlobalContext.globalContext()
                .getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = wifiManager == null ? null : wifiManager.getConnectionInfo();
        String mac = info == null ? null : info.getMacAddress();
        return mac == null ? "" : mac;
    }

    public static int getScreenWidth() {
        return GlobalContext.globalContext().getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight() {
        return GlobalContext.globalContext().getResources().getDisplayMetrics().heightPixels;
    }

    /** Height in pixels of the status bar, from the system dimen status_bar_height (0 if absent). */
    public static int getStatusHeight(Context context) {
        int resId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return resId > 0 ? context.getResources().getDimensionPixelSize(resId) : 0;
    }
}
