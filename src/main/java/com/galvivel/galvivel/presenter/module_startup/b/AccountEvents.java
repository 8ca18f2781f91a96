/*
 * Event holders for the phone-binding and sign-up completion screens. SmsEvent and VerifyEvent are
 * immutable string carriers; LoginEvent carries only a flag and a message through ResultEvent.
 */
package com.galvivel.galvivel.presenter.module_startup.b;

import com.galvivel.galvivel.presenter.ResultEvent;

/**
 * 完善资料和绑定手机（CompleteRegisterEngine、BindPhoneEngine）的事件
 */
public class AccountEvents {

    /**
     * 登录完成（用户 id、手机号和自动登录已存好）
     */
    public static class LoginEvent extends ResultEvent {
        public LoginEvent(boolean success, String message) {
            super(success, message);
        }
    }

    /**
     * 发验证码：getCode() 为 "1" 已发送，"0" 失败
     */
    public static class SmsEvent {

        /**
         * Only "1" or "0" here; BindPhoneEngine folds "-1" into "0".
         */
        private final String code;
        private final String message;

        public SmsEvent(String code, String message) {
            this.code = code;
            this.message = message;
        }

        public String getCode() {
            return code;
        }

        public String getMessage() {
            return message;
        }
    }

    /**
     * 核对验证码：手机号还没有帐号时 getMessage() 为 "验证成功"；已有帐号时 getToken() 为那个帐号的用户 id
     */
    public static class VerifyEvent {

        private final String message;
        /**
         * Holds a user id, not a chat token; it is empty when the phone has no account or the
         * check failed.
         */
        private final String token;

        public VerifyEvent(String message, String token) {
            this.message = message;
            this.token = token;
        }

        public String getMessage() {
            return message;
        }

        public String getToken() {
            return token;
        }
    }
}
