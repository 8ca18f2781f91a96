/*
 * Event types for project actions: quitting, joining, deleting and loading a project's details.
 * Each is a ResultEvent carrying a success flag and a message. Only InfoResult adds a payload, the
 * loaded VProject, read through getData().
 */
package com.galvivel.galvivel.presenter.g.c;

import com.galvivel.galvivel.bean.VProject;
import com.galvivel.galvivel.presenter.ResultEvent;

/**
 * 项目主页引擎（ProjectMainEngine）的事件
 */
public class ProjectEvents {

    /**
     * 退出项目
     */
    public static class QuitResult extends ResultEvent {
        public QuitResult(boolean success, String message) {
            super(success, message);
        }
    }

    /**
     * 加入项目
     */
    public static class JoinResult extends ResultEvent {
        public JoinResult(boolean success, String message) {
            super(success, message);
        }
    }

    /**
     * 删除项目（界面上没有删除的动作，没有引擎发出它）
     */
    public static class DeleteResult extends ResultEvent {
        public DeleteResult(boolean success, String message) {
            super(success, message);
        }
    }

    /**
     * 项目资料
     */
    public static class InfoResult extends ResultEvent {
        /**
         * The project loaded on success; on failure it holds whatever value the sender passed.
         */
        private final VProject data;

        public InfoResult(boolean success, String message, VProject data) {
            super(success, message);
            this.data = data;
        }

        public VProject getData() {
            return data;
        }
    }
}
