/*
 * Result event with no payload: only the success flag and message reach Event, and the value is
 * always null.
 */
package com.galvivel.galvivel.presenter.i.d.b;

import com.galvivel.galvivel.presenter.Event;

/**
 * 修改密码（presenter.i.d.a.l）的结果：a() 是否成功，b() 提示信息
 */
public class g extends Event<Void> {
    public g(boolean success, String message) {
        super(success, message, null);
    }
}
