// Working replacement of the maker's com.iflytek.utils.storage.ExternalUtils, written for this app.
package com.iflytek.utils.storage;

import android.content.Context;
import android.os.Environment;

import java.io.File;

public class ExternalUtils {

    /** uniqueName under the external cache dir when external storage is mounted, else under the internal one. */
    public static File getDiskCacheDir(Context context, String uniqueName) {
        File cacheDir = null;
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            cacheDir = context.getExternalCacheDir();
        }
        if (cacheDir == null) {
            cacheDir = context.getCacheDir();
        }
        return new File(cacheDir, uniqueName);
    }
}
