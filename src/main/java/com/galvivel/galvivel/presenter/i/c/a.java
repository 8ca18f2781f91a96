/*
 * Defines the events the main-page engine posts, one nested class per reply so subscribers can
 * pick by type. Most pass success, message and payload straight to Event; b adds the phone and a
 * membership flag as final fields, and c carries no payload.
 */
package com.galvivel.galvivel.presenter.i.c;

import com.galvivel.galvivel.bean.VTeam;
import com.galvivel.galvivel.bean.VUser;
import com.galvivel.galvivel.presenter.Event;

/**
 * 主页引擎（presenter.i.b.a）的事件
 */
public class a {

    /**
     * 扫码得到的项目：a() 是否已加入，c() 项目 id
     */
    public static class a_2 extends Event<String> {
        /**
         * The joined flag fills Event's success slot, so it says nothing about whether the request
         * worked.
         */
        public a_2(boolean joined, String message, String projectId) {
            super(joined, message, projectId);
        }
    }

    /**
     * 扫码得到的团队：c() 团队，d() 当前用户的手机号，e() 是否已是团队成员
     */
    public static class b extends Event<VTeam> {
        private final String phone;
        private final boolean member;

        /**
         * On failure the engine passes a null team and phone and false membership, so check
         * success before reading them.
         */
        public b(boolean success, String message, VTeam team, String phone, boolean member) {
            super(success, message, team);
            this.phone = phone;
            this.member = member;
        }

        public String d() {
            return phone;
        }

        public boolean e() {
            return member;
        }
    }

    /**
     * 聊天服务已连上
     */
    public static class c extends Event<Void> {
        /**
         * The payload is always null; only the flag and message matter.
         */
        public c(boolean success, String message) {
            super(success, message, null);
        }
    }

    /**
     * 聊天凭证：c() token
     */
    public static class d extends Event<String> {
        public d(boolean success, String message, String token) {
            super(success, message, token);
        }
    }

    /**
     * 扫码得到的用户
     */
    public static class e extends Event<VUser> {
        public e(boolean success, String message, VUser user) {
            super(success, message, user);
        }
    }

    /**
     * 自己的资料
     */
    public static class f extends Event<VUser> {
        public f(boolean success, String message, VUser user) {
            super(success, message, user);
        }
    }
}
