/*
 * Writes one preference value by forwarding key and value to SharedPreferenceUtil.setPref, as h.a
 * does.
 */
package com.galvivel.galvivel.c.a;

import android.content.Context;

import com.galvivel.galvivel.util.SharedPreferenceUtil;

/**
 * 本地偏好设置，同 SharedPreferenceUtil
 */
public class PrefUtils {

    public static void put(Context context, String key, Object value) {
        SharedPreferenceUtil.setPref(context, key, value);
    }
}
