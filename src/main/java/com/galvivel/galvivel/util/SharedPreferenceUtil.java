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
        return pref.getString(key, defaultValue == null ? null : String.valueOf(defaultValue));
    }

    public static void setPref(Context context, String key, Object value) {
        SharedPreferences.Editor editor = getPreferences(context).edit();
        if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else {
            editor.putString(key, String.valueOf(value));
        }
        editor.apply();
    }
}
