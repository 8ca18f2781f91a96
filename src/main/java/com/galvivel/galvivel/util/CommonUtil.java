/*
 * Stateless static helpers: whole-string regex checks for phone numbers and email addresses, a
 * connectivity check, and a recursive byte count for a file or folder that getFileSizeStr can turn
 * into readable text.
 */
package com.galvivel.galvivel.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.io.File;
import java.text.DecimalFormat;
import java.util.regex.Pattern;

/**
 * Description: 常用的检查与文件工具
 */
public class CommonUtil {

    /**
     * A 1, then a digit from 3 to 9, then nine more digits: eleven digits in all, with nothing
     * before or after.
     */
    private static final Pattern MOBILE = Pattern.compile("^1[3-9]\\d{9}$");
    private static final Pattern EMAIL = Pattern.compile("^[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+$");

    /**
     * 网络是否可用
     */
    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // No manager and no active network both count as unavailable.
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * 是否为手机号（11位，1开头）
     */
    public static boolean isMobileNO(String mobile) {
        return mobile != null && MOBILE.matcher(mobile).matches();
    }

    /**
     * 是否为邮箱
     */
    public static boolean isEmail(String email) {
        return email != null && EMAIL.matcher(email).matches();
    }

    /**
     * 文件或文件夹的大小（字节）
     */
    public static long getFileSize(File file) {
        if (file == null || !file.exists()) {
            return 0;
        }
        if (file.isFile()) {
            return file.length();
        }
        long size = 0;
        // listFiles returns null when the folder cannot be read, so such a folder adds nothing to
        // the total.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                size += getFileSize(child);
            }
        }
        return size;
    }

    /**
     * 把大小写成 B、KB、MB 或 GB
     *
     * @param path 所计算的文件路径
     * @param size 大小（字节）
     */
    public static String getFileSizeStr(String path, long size) {
        DecimalFormat format = new DecimalFormat("0.00");
        // Units step by 1024 and show two decimals: 1536 gives "1.50KB", while 1000 stays "1000B".
        if (size < 1024) {
            return size + "B";
        } else if (size < 1024 * 1024) {
            return format.format(size / 1024.0) + "KB";
        } else if (size < 1024 * 1024 * 1024) {
            return format.format(size / (1024.0 * 1024)) + "MB";
        }
        return format.format(size / (1024.0 * 1024 * 1024)) + "GB";
    }
}
