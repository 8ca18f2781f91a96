/*
 * Result event with no payload: only the success flag and message reach Event, and the value is
 * always null.
 */
package com.galvivel.galvivel.presenter.i.d.b;

import com.galvivel.galvivel.presenter.Event;

/**
 * 修改简介（presenter.i.d.a.g）的结果：a() 是否成功，b() 提示信息
 */
public class e extends Event<Void> {
    public e(boolean success, String message) {
        super(success, message, null);
    }
}
