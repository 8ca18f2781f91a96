/*
 * Result events for password recovery. SendCodeEvent answers a code check and may carry a user id;
 * VerifyEvent answers a code request with only a success flag and a message.
 */
package com.galvivel.galvivel.presenter.b.a;

import com.galvivel.galvivel.presenter.ResultEvent;

/**
 * 忘记密码（presenter.b.ForgetPasswordPresenter）的事件
 */
public class ForgetEvents {

    /**
     * 核对验证码的结果，成功时带手机号的用户 id
     */
    public static class SendCodeEvent extends ResultEvent {

        /**
         * ForgetPasswordPresenter passes null here for every failed check, so read it only after a
         * success.
         */
        private final String userId;

        public SendCodeEvent(boolean success, String userId, String message) {
            super(success, message);
            this.userId = userId;
        }

        public String getUserId() {
            return userId;
        }
    }

    /**
     * 发验证码的结果
     */
    public static class VerifyEvent extends ResultEvent {
        public VerifyEvent(boolean success, String message) {
            super(success, message);
        }
    }
}
