/*
 * Result event with no payload: only the success flag and message reach Event, and the value is
 * always null.
 */
package com.galvivel.galvivel.presenter.i.d.b;

import com.galvivel.galvivel.presenter.Event;

/**
 * 修改用户名（presenter.i.d.a.i）的结果：a() 是否成功，b() 提示信息
 */
public class f extends Event<Void> {
    public f(boolean success, String message) {
        super(success, message, null);
    }
}
