/*
 * Events for creating a project or a team, plus a plain holder for the user's own phone number.
 * Project creation carries the new id as its payload. Team creation carries the intro as its
 * payload and keeps the name and new team id in fields of its own.
 */
package com.galvivel.galvivel.presenter.g.c;

import com.galvivel.galvivel.presenter.Event;

/**
 * 创建项目、团队引擎（presenter.g.b.b）的事件
 */
public class b {

    /**
     * 创建项目：b() 提示信息，c() 新项目的 id
     */
    public static class a extends Event<String> {
        public a(boolean success, String message, String projectId) {
            super(success, message, projectId);
        }
    }

    /**
     * 创建团队：b() 提示信息，c() 简介，d() 名称，e() 新团队的 id
     */
    public static class b_2 extends Event<String> {
        private final String name;
        private final String teamId;

        public b_2(boolean success, String message, String intro, String name, String teamId) {
            // The intro, not the id, fills the Event payload, which is why the new team id needs
            // its own getter e().
            super(success, message, intro);
            this.name = name;
            this.teamId = teamId;
        }

        public String d() {
            return name;
        }

        public String e() {
            return teamId;
        }
    }

    /**
     * 自己的手机号：b()
     */
    public static class c {
        /**
         * Unlike the other two, c does not extend Event, so it has no message, only a success flag
         * read through a().
         */
        private final boolean success;
        private final String phone;

        public c(boolean success, String phone) {
            this.success = success;
            this.phone = phone;
        }

        public boolean a() {
            return success;
        }

        public String b() {
            return phone;
        }
    }
}
