/*
 * Base event payload with a success flag and a message string for display; the no-arg constructor
 * leaves them false and null.
 */
package com.galvivel.galvivel.engine;

/*************************************
 * 功能描述：描述事件，用于发布自定义事件通知，这个类可以派生出所有需要用派发订阅事件的业务实体类，这个承载网络请求的业务，本地数据库的业务
 ************************************/

public class BaseEvent {

    private boolean isSuccess;

    private String toastStr;

    public BaseEvent() {
    }

    /**
     * Leaves toastStr null, so receivers that show the message must handle a missing one.
     */
    public BaseEvent(boolean isSuccess) {
        this.isSuccess = isSuccess;
    }

    public BaseEvent(boolean isSuccess, String toastStr) {
        this.isSuccess = isSuccess;
        this.toastStr = toastStr;
    }

    public boolean isSuccess() {
        return isSuccess;
    }

    public void setSuccess(boolean success) {
        isSuccess = success;
    }

    public String getToastStr() {
        return toastStr;
    }

    public void setToastStr(String toastStr) {
        this.toastStr = toastStr;
    }


}
