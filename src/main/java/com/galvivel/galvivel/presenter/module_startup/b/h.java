/*
 * Holds the startup page's event types. Each one passes a success flag, a message and at most one
 * payload straight to the Event constructor, so subscribers read the outcome of a startup step
 * from the same three fields.
 */
package com.galvivel.galvivel.presenter.module_startup.b;

import com.galvivel.galvivel.bean.VContacts;
import com.galvivel.galvivel.bean.VTeam;
import com.galvivel.galvivel.presenter.Event;

import java.util.List;

/**
 * 启动页（presenter.module_startup.a.ab）的事件
 */
public class h {

    /**
     * 本机缓存的联系人
     */
    public static class a extends Event<List<VContacts>> {
        public a(boolean success, String message, List<VContacts> contacts) {
            super(success, message, contacts);
        }
    }

    /**
     * 聊天令牌，c() 为令牌（已存为 "rongToken"）
     */
    public static class b extends Event<String> {
        public b(boolean success, String message, String token) {
            super(success, message, token);
        }
    }

    /**
     * 用户的团队（已缓存为 "teamList"）
     */
    public static class c extends Event<List<VTeam>> {
        public c(boolean success, String message, List<VTeam> teams) {
            super(success, message, teams);
        }
    }

    /**
     * 版本信息，b() 可为 null
     */
    public static class d extends Event<String> {
        public d(boolean success, String message, String info) {
            super(success, message, info);
        }
    }

    /**
     * 自动登录的准备做完了（聊天令牌已存好）
     */
    public static class e extends Event<Void> {
        /**
         * There is no payload, so null goes to Event and the outcome lives only in the success
         * flag and the message.
         */
        public e(boolean success, String message) {
            super(success, message, null);
        }
    }
}
