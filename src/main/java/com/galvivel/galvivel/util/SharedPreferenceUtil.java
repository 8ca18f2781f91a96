/*
 * Keeps all values in one app-private preferences file. A key must be read back with a default of
 * the type it was written as, because getPref parses the stored text by the default's type.
 */
package com.galvivel.galvivel.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Description: 本地偏好设置。布尔值按布尔保存，其余的值都按字符串保存，读取的类型跟随默认值
 */
public class SharedPreferenceUtil {

    public static final String PREF_NAME = "galvivel";

    private static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    public static Object getPref(Context context, String key, Object defaultValue) {
        SharedPreferences pref = getPreferences(context);
        if (defaultValue instanceof Boolean) {
            return pref.getBoolean(key, (Boolean) defaultValue);
        }
        // A missing key gives back the default as text, so a default of Integer 5 returns 5 by way
        // of "5".
        String value = pref.getString(key, defaultValue == null ? null : String.valueOf(defaultValue));
        if (defaultValue instanceof Integer) {
            return Integer.valueOf(value);
        } else if (defaultValue instanceof Long) {
            return Long.valueOf(value);
        } else if (defaultValue instanceof Float) {
            return Float.valueOf(value);
        } else if (defaultValue instanceof Double) {
            return Double.valueOf(value);
        }
        // Any other default, null included, returns the stored text unchanged.
        return value;
    }

    public static void setPref(Context context, String key, Object value) {
        SharedPreferences.Editor editor = getPreferences(context).edit();
        if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else {
            editor.putString(key, String.valueOf(value));
        }
        // apply updates memory at once and writes to disk in the background.
        editor.apply();
    }
}
