/*
 * Events for the project detail engine: adding a member, loading a project's members and tasks,
 * and loading the members of a project or of a task. Each list-carrying event uses the member list
 * as its Event payload. Its extra field holds either the task list or the id that was queried.
 */
package com.galvivel.galvivel.presenter.g.c;

import com.galvivel.galvivel.bean.VMember;
import com.galvivel.galvivel.bean.VTask;
import com.galvivel.galvivel.presenter.Event;

import java.util.List;

/**
 * 项目详情引擎（presenter.g.b.j）的事件
 */
public class d {

    /**
     * 添加项目成员：a() 是否成功，b() 提示信息
     */
    public static class a extends Event<Void> {
        public a(boolean success, String message) {
            // No payload; subscribers only read the flag and message.
            super(success, message, null);
        }
    }

    /**
     * 项目详情：c() 项目成员，d() 任务
     */
    public static class b extends Event<List<VMember>> {
        /**
         * A second list carried alongside the members, which fill the Event payload.
         */
        private final List<VTask> tasks;

        public b(boolean success, String message, List<VMember> members, List<VTask> tasks) {
            super(success, message, members);
            this.tasks = tasks;
        }

        public List<VTask> d() {
            return tasks;
        }
    }

    /**
     * 项目成员：c()，d() 所问的项目 id
     */
    public static class c extends Event<List<VMember>> {
        /**
         * The project id from the request, so a subscriber can match the member list to the
         * project it asked about.
         */
        private final String projectId;

        public c(boolean success, String message, List<VMember> members, String projectId) {
            super(success, message, members);
            this.projectId = projectId;
        }

        public String d() {
            return projectId;
        }
    }

    /**
     * 任务成员：c()，d() 所问的任务 id
     */
    public static class d_2 extends Event<List<VMember>> {
        /**
         * Same role as c's projectId, but for a task's members.
         */
        private final String taskId;

        public d_2(boolean success, String message, List<VMember> members, String taskId) {
            super(success, message, members);
            this.taskId = taskId;
        }

        public String d() {
            return taskId;
        }
    }
}
