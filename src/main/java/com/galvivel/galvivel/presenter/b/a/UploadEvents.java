/*
 * Event types for the three icon upload steps. Each passes a success flag, a message and one
 * payload to the Event base and exposes named getters over the base's a(), b() and c().
 */
package com.galvivel.galvivel.presenter.b.a;

import android.util.Log;

import com.galvivel.galvivel.presenter.Event;

/**
 * 上传图标（presenter.b.CommonPresenter）的事件，同 presenter.b.a.a 的 d、e、f
 */
public class UploadEvents {

    /**
     * 上传凭证：getData() 为凭证
     */
    public static class IconUploadResult extends Event<String> {

        public IconUploadResult(boolean success, String token) {
            // The message is empty on success and a fixed failure text otherwise. The token is
            // passed through either way, so a failed result still holds whatever token the caller
            // gave.
            super(success, success ? "" : "获取上传凭证失败", token);
        }

        public boolean isSuccess() {
            return a();
        }

        public String getData() {
            return c();
        }
    }

    /**
     * 上传图片：isIconChanged() 为 true 时上传已结束（成功时接着登记图标），false 时是一次进度或登记图标的结果，handleUnchanged() 记下它
     */
    public static class SaveResult extends Event<Boolean> {

        private final double percent;

        /**
         * finished becomes the payload read by isIconChanged; percent is kept only for the log
         * line in handleUnchanged.
         */
        public SaveResult(boolean success, boolean finished, double percent) {
            super(success, success ? "" : "上传失败", finished);
            this.percent = percent;
        }

        public boolean isSuccess() {
            return a();
        }

        public boolean isIconChanged() {
            return c();
        }

        public void handleUnchanged() {
            // The cast truncates, so 99.7 logs as 99%.
            Log.d("上传图标", "进度 " + (int) percent + "%");
        }
    }

    /**
     * 登记图标：getData() 为图片名
     */
    public static class RegisterResult extends Event<String> {

        public RegisterResult(boolean success, String key) {
            // Unlike the other two events, success here also sets a user-facing message rather
            // than an empty one.
            super(success, success ? "上传成功" : "上传失败", key);
        }

        public boolean isSuccess() {
            return a();
        }

        public String getMessage() {
            return b();
        }
    }
}
