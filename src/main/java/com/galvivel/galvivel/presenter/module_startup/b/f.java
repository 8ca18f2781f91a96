/*
 * Carries the outcome of setting a new password as an Event with a success flag and a message, and
 * no payload.
 */
package com.galvivel.galvivel.presenter.module_startup.b;

import com.galvivel.galvivel.presenter.Event;

/**
 * 设新密码（presenter.module_startup.a.h）的事件
 */
public class f {

    public static class a extends Event<Void> {
        public a(boolean success, String message) {
            super(success, message, null);
        }
    }
}
