package com.galvivel.galvivel.presenter.module_startup.b;

/**
 * 帐号各引擎事件的共同部分：成功与否和提示
 */
public class ResultEvent {

    private final boolean success;
    private final String message;

    public ResultEvent(boolean success, String message) {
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
