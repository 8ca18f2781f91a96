/*
 * Holds one nested event that carries a single VProject, the project a notification refers to,
 * with the success flag and message.
 */
package com.galvivel.galvivel.presenter.g.c;

import com.galvivel.galvivel.bean.VProject;
import com.galvivel.galvivel.presenter.Event;

/**
 * 项目的事件
 */
public class f {

    /**
     * 通知里的项目（presenter.f.b.c.d(projectId) 的结果）
     */
    public static class d extends Event<VProject> {
        public d(boolean success, String message, VProject project) {
            super(success, message, project);
        }
    }
}
