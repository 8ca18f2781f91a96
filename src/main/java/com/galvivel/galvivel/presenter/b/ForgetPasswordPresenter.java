/*
 * Runs the two network steps of password recovery and reports each outcome on the event bus passed
 * to the constructor. sendCode posts PHONE and SIGN to the get-code endpoint and answers with a
 * VerifyEvent. verifyCode posts PHONE, CODE and SIGN to the check-code endpoint and answers with a
 * SendCodeEvent that carries the server's USERID on success. A successful check also records phone
 * → user id in a class-wide map, and userIdOf reads that map later from any instance.
 */
package com.galvivel.galvivel.presenter.b;

import android.content.Context;

import com.galvivel.galvivel.api.net.NetConstancts;
import com.galvivel.galvivel.presenter.Engine;
import com.galvivel.galvivel.presenter.b.a.ForgetEvents;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

import io.rong.eventbus.EventBus;

/**
 * 忘记密码：发验证码（getCode.do），核对验证码（checkCode.do，服务器答出手机号的用户 id）。
 * 界面在 SendCodeEvent 之后才往下走，所以核对验证码的结果是 SendCodeEvent（带用户 id），发验证码的结果是 VerifyEvent
 */
public class ForgetPasswordPresenter extends Engine {

    /** 核对过验证码的手机号 -> 用户 id，设新密码时用（presenter.module_startup.a.h） */
    private static final Map<String, String> checkedPhones = new HashMap<>();

    public ForgetPasswordPresenter(Context context, EventBus eventBus) {
        super(context, eventBus);
    }

    /**
     * 这个手机号核对过验证码时的用户 id，没有时为 null
     */
    public static synchronized String userIdOf(String phone) {
        // Static and synchronized, like checked, so a lookup never overlaps the write made from a
        // response callback. A phone never checked successfully gives null.
        return checkedPhones.get(phone);
    }

    /**
     * Entries are only added or overwritten here. A later successful check for the same phone
     * replaces the earlier id.
     */
    private static synchronized void checked(String phone, String userId) {
        checkedPhones.put(phone, userId);
    }

    /**
     * 发验证码，sign 为 "FO" -> VerifyEvent
     */
    public void sendCode(String phone, String sign) {
        Map<String, String> params = new HashMap<>();
        params.put("PHONE", phone);
        params.put("SIGN", sign);
        post(NetConstancts.NET_REGISTER_GET_COEE, params, new Answer() {
            @Override
            public void done(JSONObject response) {
                // optString gives "" for a missing SUCCESS, which falls to the default branch. "1"
                // means sent, "-1" means not registered, and anything else is a generic failure.
                switch (response.optString("SUCCESS")) {
                    case "1":
                        eventBus.post(new ForgetEvents.VerifyEvent(true, "验证码已发送"));
                        break;
                    case "-1":
                        eventBus.post(new ForgetEvents.VerifyEvent(false, "该手机号还未注册"));
                        break;
                    default:
                        eventBus.post(new ForgetEvents.VerifyEvent(false, "获取验证码失败"));
                }
            }

            @Override
            public void failed() {
                eventBus.post(new ForgetEvents.VerifyEvent(false, "获取验证码失败，请检查网络"));
            }
        });
    }

    /**
     * 核对验证码 -> SendCodeEvent，成功时带用户 id
     */
    public void verifyCode(final String phone, String sign, String code) {
        Map<String, String> params = new HashMap<>();
        params.put("PHONE", phone);
        params.put("CODE", code);
        params.put("SIGN", sign);
        post(NetConstancts.NET_REGISTER_POST_COEE, params, new Answer() {
            @Override
            public void done(JSONObject response) {
                // optString returns "" when USERID is absent. The isEmpty test below therefore
                // rejects a success answer with no id instead of storing an empty id.
                String userId = response.optString("USERID");
                if ("1".equals(response.optString("SUCCESS")) && !userId.isEmpty()) {
                    // Recorded before posting, so any subscriber reacting to the event can already
                    // find the id through userIdOf.
                    checked(phone, userId);
                    eventBus.post(new ForgetEvents.SendCodeEvent(true, userId, "验证成功"));
                } else {
                    // A wrong code, a SUCCESS other than "1" and a missing id all end here, with a
                    // null id.
                    eventBus.post(new ForgetEvents.SendCodeEvent(false, null, "验证码错误"));
                }
            }

            @Override
            public void failed() {
                eventBus.post(new ForgetEvents.SendCodeEvent(false, null, "验证失败，请检查网络"));
            }
        });
    }
}
