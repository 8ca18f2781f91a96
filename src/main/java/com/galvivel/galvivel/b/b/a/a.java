/*
 * Turns a stored image name into a Uri. For originals, the name is appended to a base address that
 * a() copies from QiNiuConfig; other sizes come from QiNiuConfig.getImageUri. ImageUrlHelper
 * forwards to the same method.
 */
package com.galvivel.galvivel.b.b.a;

import android.net.Uri;

import com.galvivel.galvivel.engine.config.QiNiuConfig;

/**
 * 图片名转地址：true 为原图，false 为缩略图
 */
public class a {

    private static String base;

    /**
     * 初始化图片地址
     */
    public static void a() {
        base = QiNiuConfig.QINIU_PIC_URI;
    }

    public static Uri a(String name, boolean original) {
        return Uri.parse(original ? base + name : QiNiuConfig.getImageUri(name));
    }

    public static class ImageUrlHelper {

        public static Uri getUrl(String name, boolean original) {
            return a(name, original);
        }
    }
}
