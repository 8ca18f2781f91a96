package com.galvivel.galvivel.presenter.b.a;

/**
 * 忘记密码（presenter.b.ForgetPasswordPresenter）的事件
 */
public class ForgetEvents {

    /**
     * 核对验证码的结果，成功时带手机号的用户 id
     */
    public static class SendCodeEvent {

        private final boolean success;
        private final String userId;
        private final String message;

        public SendCodeEvent(boolean success, String userId, String message) {
            this.success = success;
            this.userId = userId;
            this.message = message;
        }

        public boolean isSuccess() {
            return success;
        }

        public String getUserId() {
            return userId;
        }

        public String getMessage() {
            return message;
        }
    }

    /**
     * 发验证码的结果
     */
    public static class VerifyEvent {

        private final boolean success;
        private final String message;

        public VerifyEvent(boolean success, String message) {
            this.success = success;
            this.message = message;
        }

        public boolean isSuccess() {
            return success;
        }

        public String getMessage() {
            return message;
        }
    }
}
