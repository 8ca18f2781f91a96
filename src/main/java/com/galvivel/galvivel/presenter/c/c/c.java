/*
 * Defines the result events posted by the personal-page engine; c.d is also posted by the
 * team-member engine in presenter.c.b.v for adding members. Each type passes success and message
 * to Event. Most carry no payload (Event<Void> given null), while f and g put one string into the
 * base payload and keep the other profile values in their own final fields, read through
 * one-letter getters.
 */
package com.galvivel.galvivel.presenter.c.c;

import com.galvivel.galvivel.presenter.Event;

import java.util.List;

/**
 * 个人主页的事件（引擎 presenter.c.b.f）
 */
public class c {

    /**
     * 添加为联系人
     */
    public static class a extends Event<Void> {
        public a(boolean success, String message) {
            // Void events pass null as the payload, so only success and message carry information.
            super(success, message, null);
        }
    }

    /**
     * 发送邀请（短信）
     */
    public static class b extends Event<Void> {
        public b(boolean success, String message) {
            super(success, message, null);
        }
    }

    /**
     * 删除联系人
     */
    public static class c_2 extends Event<Void> {
        public c_2(boolean success, String message) {
            super(success, message, null);
        }
    }

    /**
     * 团队成员的增删：个人主页上移出团队，成员列表上添加成员
     */
    public static class d extends Event<Void> {
        /**
         * One type serves both removing a member on the personal page and adding members from the
         * member list, so subscribers cannot tell the two apart from the event alone.
         */
        public d(boolean success, String message) {
            super(success, message, null);
        }
    }

    /**
     * 修改姓名或简介
     */
    public static class e extends Event<Void> {
        public e(boolean success, String message) {
            super(success, message, null);
        }
    }

    /**
     * 个人资料（不在团队中）：c() 模式 "0" 可编辑（没有帐号的联系人）、"1" 注册用户、"2" 自己，
     * d() 头像，e() 简介，f() 姓名，g() 资料行
     */
    public static class f extends Event<String> {
        private final String icon;
        private final String intro;
        private final String name;
        private final List<com.galvivel.galvivel.bean.a> rows;

        public f(boolean success, String message, String mode, String icon, String intro, String name,
                 List<com.galvivel.galvivel.bean.a> rows) {
            // mode is the base payload, so c() returns it while the profile values come from this
            // class's own getters.
            super(success, message, mode);
            this.icon = icon;
            this.intro = intro;
            this.name = name;
            this.rows = rows;
        }

        public String d() {
            return icon;
        }

        public String e() {
            return intro;
        }

        public String f() {
            return name;
        }

        public List<com.galvivel.galvivel.bean.a> g() {
            return rows;
        }
    }

    /**
     * 团队成员的资料：c() 用户 id，d() 关系 "0" 不是联系人、"1" 联系人、"2" 自己，
     * e() 状态 "0" 没有帐号（可编辑）、"1" 注册用户、"2" 自己，f() 头像，g() 简介，h() 姓名，i() 资料行
     */
    public static class g extends Event<String> {
        private final String relation;
        private final String state;
        private final String icon;
        private final String intro;
        private final String name;
        private final List<com.galvivel.galvivel.bean.a> rows;

        public g(boolean success, String message, String id, String relation, String state, String icon,
                 String intro, String name, List<com.galvivel.galvivel.bean.a> rows) {
            // The user id is the base payload, so c() returns it, and relation and state are kept
            // as separate string codes.
            super(success, message, id);
            this.relation = relation;
            this.state = state;
            this.icon = icon;
            this.intro = intro;
            this.name = name;
            this.rows = rows;
        }

        public String d() {
            return relation;
        }

        public String e() {
            return state;
        }

        public String f() {
            return icon;
        }

        public String g() {
            return intro;
        }

        public String h() {
            return name;
        }

        public List<com.galvivel.galvivel.bean.a> i() {
            return rows;
        }
    }

    /**
     * 个人二维码：c() 分享链接
     */
    public static class h extends Event<String> {
        public h(boolean success, String message, String qrCode) {
            // The share link is stored as the base payload, and no other field is added.
            super(success, message, qrCode);
        }
    }

    /**
     * 修改成员的权限或分组
     */
    public static class i extends Event<Void> {
        public i(boolean success, String message) {
            super(success, message, null);
        }
    }
}
