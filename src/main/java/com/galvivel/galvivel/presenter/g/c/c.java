/*
 * Events for creating and editing a task. Creation carries the new task id as its String payload.
 * Editing carries only the success flag and message, with a null payload.
 */
package com.galvivel.galvivel.presenter.g.c;

import com.galvivel.galvivel.presenter.Event;

/**
 * 新建、编辑任务引擎（presenter.g.b.e）的事件
 */
public class c {

    /**
     * 新建任务
     */
    public static class a extends Event<String> {
        /**
         * @param taskId 新任务的 id（失败时为 null）
         */
        public a(boolean success, String message, String taskId) {
            super(success, message, taskId);
        }
    }

    /**
     * 编辑任务
     */
    public static class b extends Event<Void> {
        public b(boolean success, String message) {
            super(success, message, null);
        }
    }
}
