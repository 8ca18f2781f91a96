/*
 * Result of register carrying only the success flag and message, with no value.
 */
package com.galvivel.galvivel.presenter.module_startup.b;

import com.galvivel.galvivel.presenter.ResultEvent;

/**
 * 注册（CompleteRegisterEngine.register）的结果
 */
public class CheckEvent extends ResultEvent {

    public CheckEvent(boolean success, String message) {
        super(success, message);
    }
}
