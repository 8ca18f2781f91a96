/*
 * Defines the result events of the team home page. Leaving, dissolving and transferring carry only
 * success and message. The profile event passes its rows to Event and keeps the QR code and logo
 * strings, and the list event passes the refreshed teams. The edit event passes the new intro and
 * holds the name aside.
 */
package com.galvivel.galvivel.presenter.c.c;

import com.galvivel.galvivel.bean.VTeam;
import com.galvivel.galvivel.presenter.Event;

import java.util.List;

/**
 * 团队主页的事件（引擎 presenter.c.b.y）
 */
public class f {

    /**
     * 退出团队
     */
    public static class a extends Event<Void> {
        public a(boolean success, String message) {
            super(success, message, null);
        }
    }

    /**
     * 解散团队
     */
    public static class b extends Event<Void> {
        public b(boolean success, String message) {
            super(success, message, null);
        }
    }

    /**
     * 团队资料：c() 名称、简介两行，d() 团队二维码（分享链接），e() 团队头像
     */
    public static class c extends Event<List<com.galvivel.galvivel.bean.a>> {
        private final String qrCode;
        private final String logo;

        public c(boolean success, String message, List<com.galvivel.galvivel.bean.a> rows, String qrCode, String logo) {
            // The rows list is the main value, and the QR code and logo travel as extra fields, so
            // one event fills the whole profile.
            super(success, message, rows);
            this.qrCode = qrCode;
            this.logo = logo;
        }

        public String d() {
            return qrCode;
        }

        public String e() {
            return logo;
        }
    }

    /**
     * 刷新后的团队列表
     */
    public static class d extends Event<List<VTeam>> {
        public d(boolean success, String message, List<VTeam> teams) {
            super(success, message, teams);
        }
    }

    /**
     * 修改团队名称和简介：c() 简介，d() 名称
     */
    public static class e extends Event<String> {
        private final String name;

        public e(boolean success, String message, String intro, String name) {
            // Mind the order: the intro, not the name, goes to the base as the main value, and the
            // name comes back from d().
            super(success, message, intro);
            this.name = name;
        }

        public String d() {
            return name;
        }
    }

    /**
     * 转让团队（成功后我成为普通成员）
     */
    public static class f_2 extends Event<Void> {
        public f_2(boolean success, String message) {
            // Null fills the Void slot, so a listener acts on the success flag and the message
            // alone.
            super(success, message, null);
        }
    }
}
