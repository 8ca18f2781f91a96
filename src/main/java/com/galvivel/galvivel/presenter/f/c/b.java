/*
 * Groups the events the notice engine posts. a, b_2 and c all extend the private Answered base,
 * which adds the notice's list index to the status payload so the screen can update just that row.
 * d carries the whole notice list.
 */
package com.galvivel.galvivel.presenter.f.c;

import com.galvivel.galvivel.presenter.Event;

import java.util.List;

/**
 * 系统通知引擎（presenter.f.b.c）的事件。通知的状态：
 * "0" 未处理，"1" 已同意，"2" 已拒绝，"3" 已读（或已由别人处理）
 */
public class b {

    /**
     * 一条通知的新状态：c() 状态，d() 它在列表里的位置
     */
    private static class Answered extends Event<String> {
        /**
         * Position in the list the screen showed, passed back unchanged from the engine call so
         * the screen needs no lookup by id.
         */
        private final int index;

        Answered(boolean success, String message, String status, int index) {
            super(success, message, status);
            this.index = index;
        }

        public int d() {
            return index;
        }
    }

    /**
     * 已同意（加入团队的申请、项目邀请）
     */
    public static class a extends Answered {
        public a(boolean success, String message, String status, int index) {
            super(success, message, status, index);
        }
    }

    /**
     * 已拒绝
     */
    public static class b_2 extends Answered {
        public b_2(boolean success, String message, String status, int index) {
            super(success, message, status, index);
        }
    }

    /**
     * 已读，或申请已由别的管理员处理
     */
    public static class c extends Answered {
        public c(boolean success, String message, String status, int index) {
            super(success, message, status, index);
        }
    }

    /**
     * 当前用户的所有通知
     */
    public static class d extends Event<List<com.galvivel.galvivel.bean.b>> {
        public d(boolean success, String message, List<com.galvivel.galvivel.bean.b> notices) {
            super(success, message, notices);
        }
    }
}
