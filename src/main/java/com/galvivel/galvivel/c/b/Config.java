/*
 * Holds the app folder path under external storage, built once at class load with a trailing
 * slash.
 */
package com.galvivel.galvivel.c.b;

import android.os.Environment;

/**
 * 本地文件目录
 */
public class Config {

    public static String BASE_URL = Environment.getExternalStorageDirectory() + "/galvivel/";
}
