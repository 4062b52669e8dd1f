// Working replacement of the maker's com.iflytek.utils.phone.DensityUtils, written for this app.
package com.iflytek.utils.phone;

import android.content.Context;

public class DensityUtils {

    public static int dp2px(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
