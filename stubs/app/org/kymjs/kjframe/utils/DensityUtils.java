/*
 * A small replacement of the KJFrame library class DensityUtils (not served by any registry),
 * written from its callers.
 */
package org.kymjs.kjframe.utils;

import android.content.Context;

public class DensityUtils {

    /** dp to pixels, rounded. */
    public static int dip2px(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static int getScreenW(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenH(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }
}
