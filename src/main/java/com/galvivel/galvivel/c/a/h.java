/*
 * Reads, writes and clears the preferences behind SharedPreferenceUtil through short static names.
 */
package com.galvivel.galvivel.c.a;

import android.content.Context;

import com.galvivel.galvivel.util.SharedPreferenceUtil;

/**
 * 本地偏好设置，同 SharedPreferenceUtil（同一个文件）
 */
public class h {

    public static void a(Context context, String key, Object value) {
        SharedPreferenceUtil.setPref(context, key, value);
    }

    /**
     * A missing key with a null default gives "", never null.
     */
    public static Object b(Context context, String key, Object defaultValue) {
        Object value = SharedPreferenceUtil.getPref(context, key, defaultValue);
        return value == null ? "" : value;
    }

    /**
     * 清空所有设置（退出登录）
     */
    public static void a(Context context) {
        // Clears every key in the file named by SharedPreferenceUtil.PREF_NAME; apply writes in
        // the background, so the file may keep old values briefly after this returns.
        context.getSharedPreferences(SharedPreferenceUtil.PREF_NAME, Context.MODE_PRIVATE).edit().clear().apply();
    }
}
