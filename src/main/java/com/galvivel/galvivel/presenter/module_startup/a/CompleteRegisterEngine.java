/*
 * Finishes sign-up in two calls on the same instance: register first, then completeRegister. For a
 * phone sign-up, register posts the registration and completeRegister logs in with the same phone
 * and password. For a third-party account, register only checks that a verified phone is stored
 * and keeps the name, and completeRegister binds that phone with the name and the password. The
 * username field carries this state between the two calls.
 */
package com.galvivel.galvivel.presenter.module_startup.a;

import android.content.Context;
import android.text.TextUtils;

import com.galvivel.galvivel.api.net.NetConstancts;
import com.galvivel.galvivel.presenter.module_startup.b.AccountEvents;
import com.galvivel.galvivel.presenter.module_startup.b.CheckEvent;

import org.json.JSONObject;

import io.rong.eventbus.EventBus;

/**
 * 完善资料：新手机号注册（doRegiter.do，然后登录），或第三方帐号用绑定的手机号设名字和密码（bindPhone.do）
 */
public class CompleteRegisterEngine extends AccountEngine {

    /** register 给的名字，第三方帐号在 completeRegister 时用 */
    private String username;

    public CompleteRegisterEngine(Context context, EventBus eventBus) {
        super(context, eventBus);
    }

    /**
     * 注册 -> CheckEvent。phone 为 null 时是第三方帐号：手机号是 BindPhoneEngine 核对过、存为 "phone" 的那个，
     * 注册在 completeRegister 里和绑定一起做
     */
    public void register(String phone, String username, String password) {
        // Stored before the null check so the third-party path keeps the name for
        // completeRegister; a later register call replaces it.
        this.username = username;
        if (phone == null) {
            // Nothing is sent to the server on this path; the event only says whether a verified
            // phone is stored.
            boolean bound = !TextUtils.isEmpty(boundPhone());
            eventBus.post(new CheckEvent(bound, bound ? "" : "请先验证手机号"));
            return;
        }
        post(NetConstancts.NET_REGISTER_MSG, params("USERNAME", username, "PASSWORD", password, "PHONE", phone),
                new Answer() {
                    @Override
                    public void done(JSONObject response) {
                        boolean ok = response.optString("SUCCESS").equals("1");
                        eventBus.post(new CheckEvent(ok, ok ? "注册成功" : "注册失败"));
                    }

                    @Override
                    public void failed() {
                        eventBus.post(new CheckEvent(false, "注册失败，请检查网络"));
                    }
                });
    }

    /**
     * 登录 -> AccountEvents.LoginEvent。sign 为空时用手机号和密码登录；否则给第三方帐号 userId 绑定手机号，
     * 设 register 的名字和这个密码
     */
    public void completeRegister(String phone, String userId, String sign, String password) {
        // A null or empty sign selects plain login; any other sign selects binding.
        if (TextUtils.isEmpty(sign)) {
            // Final copy for the anonymous callback; the phone saved is the one passed in, not one
            // read from the answer.
            final String account = phone;
            login(phone, password, new Result<JSONObject>() {
                @Override
                public void done(boolean ok, String message, JSONObject answer) {
                    if (ok) {
                        // Reports registration success rather than the login message, because this
                        // login ends the sign-up.
                        signedIn(new AccountEvents.LoginEvent(true, "注册成功"), answer.optString("SUCCESS"), account);
                    } else {
                        eventBus.post(new AccountEvents.LoginEvent(false, message));
                    }
                }
            });
            return;
        }
        // A null phone falls back to the stored verified phone; username is null if register was
        // never called on this instance.
        bindPhone(userId, phone == null ? boundPhone() : phone, username, password, new Result<JSONObject>() {
            @Override
            public void done(boolean ok, String message, JSONObject answer) {
                if (ok) {
                    signedIn(new AccountEvents.LoginEvent(true, message), answer.optString("SUCCESS"),
                            answer.optString("PHONE"));
                } else {
                    eventBus.post(new AccountEvents.LoginEvent(false, message));
                }
            }
        });
    }

    private String boundPhone() {
        return String.valueOf(com.galvivel.galvivel.c.a.h.b(context, "phone", ""));
    }
}
