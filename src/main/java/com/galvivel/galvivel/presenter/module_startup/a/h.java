/*
 * Sets a new password after the forgot-password code check. The phone is mapped to the user id
 * that ForgetPasswordPresenter recorded when the code was verified; without that mapping no
 * request is sent. The outcome reaches the screen as f.a.
 */
package com.galvivel.galvivel.presenter.module_startup.a;

import android.content.Context;

import com.galvivel.galvivel.api.net.NetConstancts;
import com.galvivel.galvivel.presenter.b.ForgetPasswordPresenter;
import com.galvivel.galvivel.presenter.module_startup.b.f;

import org.json.JSONObject;

import io.rong.eventbus.EventBus;

/**
 * 忘记密码的新密码（doForget.do）。界面给的是手机号，用户 id 是 ForgetPasswordPresenter 核对验证码（FO）时服务器答出的
 */
public class h extends AccountEngine {

    public h(Context context, EventBus eventBus) {
        super(context, eventBus);
    }

    /**
     * 设新密码 -> f.a
     */
    public void a(String phone, String password) {
        String userId = ForgetPasswordPresenter.userIdOf(phone);
        // null means no id was recorded for this phone, so the screen is told to verify first.
        if (userId == null) {
            eventBus.post(new f.a(false, "请先验证手机号"));
            return;
        }
        // The new password goes under the key PASS, not PASSWORD as in login.
        post(NetConstancts.NET_FIND_PASSWORD, params("USERID", userId, "PASS", password), new Answer() {
            @Override
            public void done(JSONObject response) {
                boolean ok = response.optString("SUCCESS").equals("1");
                eventBus.post(new f.a(ok, ok ? "修改成功" : "修改失败"));
            }

            @Override
            public void failed() {
                eventBus.post(new f.a(false, "修改失败，请检查网络"));
            }
        });
    }
}
