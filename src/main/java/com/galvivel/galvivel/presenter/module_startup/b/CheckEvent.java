package com.galvivel.galvivel.presenter.module_startup.b;

/**
 * 注册（CompleteRegisterEngine.register）的结果
 */
public class CheckEvent {

    private final boolean success;
    private final String message;

    public CheckEvent(boolean success, String message) {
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
