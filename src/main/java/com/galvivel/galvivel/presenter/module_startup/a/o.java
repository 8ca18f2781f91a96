/*
 * First step of phone sign-up with the fixed sign RE: send a code and check it, posting d.b and
 * d.a respectively.
 */
package com.galvivel.galvivel.presenter.module_startup.a;

import android.content.Context;

import com.galvivel.galvivel.presenter.module_startup.b.d;

import io.rong.eventbus.EventBus;

/**
 * 注册第一步：给手机号发验证码（RE），核对验证码
 */
public class o extends AccountEngine {

    public o(Context context, EventBus eventBus) {
        super(context, eventBus);
    }

    /**
     * 发验证码 -> d.b
     */
    public void a(String phone) {
        getCode(phone, "RE", new Result<String>() {
            @Override
            public void done(boolean ok, String message, String code) {
                // The code keeps "-1" for an already registered phone, so the screen can tell it
                // apart from "0".
                eventBus.post(new d.b(ok, message, code));
            }
        });
    }

    /**
     * 核对验证码 -> d.a，成功时 b() 为 "验证成功"
     */
    public void a(String phone, String code) {
        checkCode(phone, code, "RE", new Result<String>() {
            @Override
            public void done(boolean ok, String message, String userId) {
                eventBus.post(new d.a(ok, message));
            }
        });
    }

    public void d() {
        unregister();
    }
}
