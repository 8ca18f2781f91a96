/*
 * Events of the password-login flow: the login result with the user id, the contact and team
 * lists, and a final completion flag posted once the chat token step ends.
 */
package com.galvivel.galvivel.presenter.module_startup.b;

import com.galvivel.galvivel.bean.VContacts;
import com.galvivel.galvivel.bean.VTeam;
import com.galvivel.galvivel.presenter.Event;

import java.util.List;

/**
 * 密码登录（presenter.module_startup.a.r）的事件
 */
public class e {

    /**
     * 登录：c() 为用户 id
     */
    public static class e_2 extends Event<String> {
        /**
         * userId is null when the login failed.
         */
        public e_2(boolean success, String message, String userId) {
            super(success, message, userId);
        }
    }

    /**
     * 联系人列表
     */
    public static class a extends Event<List<VContacts>> {
        /**
         * contacts is null on failure; the message then comes from the server's MESSAGE or a
         * default.
         */
        public a(boolean success, String message, List<VContacts> contacts) {
            super(success, message, contacts);
        }
    }

    /**
     * 团队列表（已缓存为 "teamList"）
     */
    public static class c extends Event<List<VTeam>> {
        public c(boolean success, String message, List<VTeam> teams) {
            super(success, message, teams);
        }
    }

    /**
     * 登录完成（聊天令牌已存好）
     */
    public static class f extends Event<Void> {
        /**
         * Posted both when the chat token step succeeds and when it fails; the account is saved
         * only on success.
         */
        public f(boolean success, String message) {
            super(success, message, null);
        }
    }
}
