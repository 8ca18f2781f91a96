/*
 * Result event with no payload: only the success flag and message reach Event, and the value is
 * always null.
 */
package com.galvivel.galvivel.presenter.i.d.b;

import com.galvivel.galvivel.presenter.Event;

/**
 * 修改微信（presenter.i.d.a.p）的结果：a() 是否成功，b() 提示信息
 */
public class i extends Event<Void> {
    public i(boolean success, String message) {
        super(success, message, null);
    }
}
