/*
 * Reads the current display metrics from the context's resources: width and height in pixels, and
 * the density that converts dp to pixels.
 */
package com.galvivel.galvivel.util;

import android.content.Context;

/**
 * Description: 屏幕尺寸
 */
public class ScreenUtil {

    public static int getScreenW(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenH(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    public static float getScreenDensity(Context context) {
        return context.getResources().getDisplayMetrics().density;
    }
}
