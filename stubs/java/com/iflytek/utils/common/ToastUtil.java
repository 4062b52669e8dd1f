// Working replacement of the maker's com.iflytek.utils.common.ToastUtil, written for this app.
package com.iflytek.utils.common;

import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.iflytek.app.GlobalContext;

/** Shows a short Toast over the application context, from the main thread. */
public class ToastUtil {

    public static void toast(int resId) {
        toast(GlobalContext.globalContext().getString(resId));
    }

    public static void toast(final String text) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            Toast.makeText(GlobalContext.globalContext(), text, Toast.LENGTH_SHORT).show();
        } else {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(GlobalContext.globalContext(), text, Toast.LENGTH_SHORT).show();
                }
            });
        }
    }
}
