/*
 * Events of the first step of phone sign-up. Both extend Event; only the code-sending event
 * carries a value.
 */
package com.galvivel.galvivel.presenter.module_startup.b;

import com.galvivel.galvivel.presenter.Event;

/**
 * 注册第一步（presenter.module_startup.a.o）的事件
 */
public class d {

    /**
     * 核对验证码：成功时 b() 为 "验证成功"
     */
    public static class a extends Event<Void> {
        public a(boolean success, String message) {
            super(success, message, null);
        }
    }

    /**
     * 发验证码：c() 为 "1" 已发送，"-1" 手机号已注册，"0" 失败
     */
    public static class b extends Event<String> {
        /**
         * success is false for both "-1" and "0"; only the code tells the two apart.
         */
        public b(boolean success, String message, String code) {
            super(success, message, code);
        }
    }
}
