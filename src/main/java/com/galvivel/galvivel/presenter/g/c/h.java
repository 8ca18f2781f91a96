/*
 * Events posted by the task detail engine z, one type per request. Delete carries no payload. The
 * log carries a list of string maps, one map per log row. The level and schedule events carry the
 * value that was requested, echoed back whether or not the request succeeded.
 */
package com.galvivel.galvivel.presenter.g.c;

import com.galvivel.galvivel.presenter.Event;

import java.util.List;
import java.util.Map;

/**
 * 任务详情引擎（presenter.g.b.z）的事件
 */
public class h {

    /**
     * 删除任务
     */
    public static class a extends Event<Void> {
        public a(boolean success, String message) {
            super(success, message, null);
        }
    }

    /**
     * 任务日志：c() 每行一个 Map，键为 USERID, USERNAME, ICON, CONTENT（做了什么）, TIME（何时），最早的在前
     */
    public static class b extends Event<List<Map<String, String>>> {
        /**
         * On failure z passes an empty list here, never null.
         */
        public b(boolean success, String message, List<Map<String, String>> log) {
            super(success, message, log);
        }
    }

    /**
     * 修改任务等级
     */
    public static class c extends Event<String> {
        /**
         * @param level 请求的等级 "1" 或 "2"
         */
        public c(boolean success, String message, String level) {
            // Carries the level z was asked to set, not a value confirmed by the server.
            super(success, message, level);
        }
    }

    /**
     * 修改任务进度
     */
    public static class d extends Event<String> {
        /**
         * @param schedule 请求的进度 "0" 或 "100"
         */
        public d(boolean success, String message, String schedule) {
            // Carries the schedule z was asked to set, for example "100" after marking a task
            // done.
            super(success, message, schedule);
        }
    }
}
