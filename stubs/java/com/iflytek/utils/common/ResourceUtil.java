// Working replacement of the maker's com.iflytek.utils.common.ResourceUtil, written for this app.
package com.iflytek.utils.common;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.iflytek.app.GlobalContext;

public class ResourceUtil {

    /** The application's manifest meta-data value under name, or null when there is none. */
    public static String getMetaValue(String name) {
        Context context = GlobalContext.globalContext();
        try {
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle metaData = info.metaData;
            Object value = metaData == null ? null : metaData.get(name);
            return value == null ? null : value.toString();
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }
}
