package com.galvivel.galvivel.presenter.g.c;

import com.galvivel.galvivel.bean.VProject;

/**
 * 项目主页引擎（ProjectMainEngine）的事件
 */
public class ProjectEvents {

    private static class Result {
        private final boolean success;
        private final String message;

        Result(boolean success, String message) {
            this.success = success;
            this.message = message;
        }

        public boolean isSuccess() {
            return success;
        }

        public String getMessage() {
            return message;
        }
    }

    /**
     * 退出项目
     */
    public static class QuitResult extends Result {
        public QuitResult(boolean success, String message) {
            super(success, message);
        }
    }

    /**
     * 加入项目
     */
    public static class JoinResult extends Result {
        public JoinResult(boolean success, String message) {
            super(success, message);
        }
    }

    /**
     * 删除项目（界面上没有删除的动作，没有引擎发出它）
     */
    public static class DeleteResult extends Result {
        public DeleteResult(boolean success, String message) {
            super(success, message);
        }
    }

    /**
     * 项目资料
     */
    public static class InfoResult extends Result {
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
