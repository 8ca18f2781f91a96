/*
 * Success-and-message event built on BaseEvent; getMessage returns the same text as getToastStr.
 */
package com.galvivel.galvivel.presenter;

import com.galvivel.galvivel.engine.BaseEvent;

/**
 * 带成功与否和提示的事件：第一代的 BaseEvent，提示由 getMessage() 给出
 */
public class ResultEvent extends BaseEvent {

    public ResultEvent(boolean success, String message) {
        super(success, message);
    }

    public String getMessage() {
        return getToastStr();
    }
}
