/*
 * Event classes for the name-card QR code and the icon upload steps. c, d and f pass success,
 * message and payload straight to the Event base. e builds its message from the success flag and
 * keeps a progress percent for logging.
 */
package com.galvivel.galvivel.presenter.b.a;

import android.util.Log;

import com.galvivel.galvivel.presenter.Event;

/**
 * 上传图标（presenter.b.a_2）的事件，和名片二维码的事件
 */
public class a {

    /**
     * 名片二维码：c() 为二维码图片地址
     */
    public static class c extends Event<String> {
        public c(boolean success, String message, String url) {
            super(success, message, url);
        }
    }

    /**
     * 上传凭证：c() 为凭证
     */
    public static class d extends Event<String> {
        public d(boolean success, String message, String token) {
            super(success, message, token);
        }
    }

    /**
     * 上传图片：c() 为 true 时上传已结束（成功时接着登记图标），false 时是一次进度，d() 记下它
     */
    public static class e extends Event<Boolean> {

        private final double percent;

        public e(boolean success, boolean finished, double percent) {
            // Failure gets a fixed message and success an empty one, so callers pass only the
            // flags and the percent.
            super(success, success ? "" : "上传失败", finished);
            this.percent = percent;
        }

        public void d() {
            // Logs the percent truncated to an int, for example 42.9 as 42%.
            Log.d("上传图标", "进度 " + (int) percent + "%");
        }
    }

    /**
     * 登记图标：c() 为图片名
     */
    public static class f extends Event<String> {
        public f(boolean success, String message, String key) {
            super(success, message, key);
        }
    }
}
