// Working replacement of the maker's com.iflytek.utils.phone.NetWorkUtil, written for this app.
package com.iflytek.utils.phone;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.iflytek.app.GlobalContext;

public class NetWorkUtil {

    /** True when the device has a connected active network. */
    public static boolean isNetWorkAvailable() {
        ConnectivityManager cm = (ConnectivityManager) GlobalContext.globalContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }
}
