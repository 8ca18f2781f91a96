/*
 * Events for third-party login. LoginResult carries the user id and TYPE; TokenEvent and
 * AvatarEvent mark the avatar upload steps and are posted in that order; WechatIconEvent carries
 * only a flag.
 */
package com.galvivel.galvivel.presenter.module_startup.b;

import com.galvivel.galvivel.presenter.ResultEvent;

/**
 * QQ、微信登录（presenter.module_startup.a.j、x、LoginEngine）的事件
 */
public class LoginEvents {

    /**
     * 头像上传并登记完
     */
    public static class AvatarEvent extends ResultEvent {
        public AvatarEvent(boolean success, String message) {
            super(success, message);
        }
    }

    /**
     * 取到头像的上传凭证
     */
    public static class TokenEvent extends ResultEvent {
        public TokenEvent(boolean success, String message) {
            super(success, message);
        }
    }

    /**
     * 第三方登录：getType() 为 "1" 时帐号已有手机号，登录完成；否则还要绑定手机号
     */
    public static class LoginResult extends ResultEvent {

        /**
         * null when the login failed.
         */
        private final String userId;
        /**
         * The server's TYPE as given: "" when absent and null when the login failed.
         */
        private final String type;

        public LoginResult(boolean success, String message, String userId, String type) {
            super(success, message);
            this.userId = userId;
            this.type = type;
        }

        public String getUserId() {
            return userId;
        }

        public String getType() {
            return type;
        }
    }

    /**
     * 微信头像已下载到 Config.BASE_URL + "wechatIcon.jpg"
     */
    public static class WechatIconEvent {

        private final boolean success;

        public WechatIconEvent(boolean success) {
            this.success = success;
        }

        public boolean isSuccess() {
            return success;
        }
    }
}
