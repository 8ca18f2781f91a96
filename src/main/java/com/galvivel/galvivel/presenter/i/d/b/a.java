/*
 * Carries only a success flag and a message; the payload is always null, so subscribers read
 * nothing else.
 */
package com.galvivel.galvivel.presenter.i.d.b;

import com.galvivel.galvivel.presenter.Event;

/**
 * 修改地址（presenter.i.d.a.a）的结果：a() 是否成功，b() 提示信息
 */
public class a extends Event<Void> {
    public a(boolean success, String message) {
        super(success, message, null);
    }
}
