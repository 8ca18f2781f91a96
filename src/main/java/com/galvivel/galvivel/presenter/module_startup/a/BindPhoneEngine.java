/*
 * Third-party account phone binding, with each step turning an AccountEngine Result into an
 * EventBus event for the screen. sendCode and verifyCode come first; verifyCode stores the checked
 * phone so later steps here and in CompleteRegisterEngine can read it. bindPhone then signs in
 * through the signedIn overload that posts LoginEvent before saving the account.
 */
package com.galvivel.galvivel.presenter.module_startup.a;

import android.content.Context;
import android.text.TextUtils;

import com.galvivel.galvivel.c.a.PrefUtils;
import com.galvivel.galvivel.presenter.module_startup.b.AccountEvents;

import org.json.JSONObject;

import io.rong.eventbus.EventBus;

/**
 * 第三方帐号绑定手机号：发验证码（BI），核对验证码，手机号已有帐号时登录到那个帐号
 */
public class BindPhoneEngine extends AccountEngine {

    public BindPhoneEngine(Context context, EventBus eventBus) {
        super(context, eventBus);
    }

    /**
     * 发验证码 -> AccountEvents.SmsEvent，getCode() 为 "1" 已发送，"0" 失败
     */
    public void sendCode(String phone, String sign) {
        getCode(phone, sign, new Result<String>() {
            @Override
            public void done(boolean ok, String message, String code) {
                // Folds the three codes into two: a "-1" becomes "0", but its specific message is
                // kept.
                eventBus.post(new AccountEvents.SmsEvent(ok ? "1" : "0", message));
            }
        });
    }

    /**
     * 核对验证码 -> AccountEvents.VerifyEvent。核对过的手机号存为 "phone"（CompleteRegisterEngine 用它）；
     * 手机号已有帐号时 getToken() 为那个帐号的用户 id，否则 getMessage() 为 "验证成功"
     */
    public void verifyCode(final String phone, String code, String sign) {
        checkCode(phone, code, sign, new Result<String>() {
            @Override
            public void done(boolean ok, String message, String userId) {
                if (!ok) {
                    // On failure the phone is not stored, so any phone verified earlier stays
                    // saved.
                    eventBus.post(new AccountEvents.VerifyEvent(message, ""));
                    return;
                }
                // Saved only after the code checks out, whether or not the phone already has an
                // account.
                PrefUtils.put(context, "phone", phone);
                if (TextUtils.isEmpty(userId)) {
                    eventBus.post(new AccountEvents.VerifyEvent(message, ""));
                } else {
                    // A non-empty user id means the phone already has an account. It travels in
                    // the token slot and replaces the success message.
                    eventBus.post(new AccountEvents.VerifyEvent("该手机号已有帐号", userId));
                }
            }
        });
    }

    /**
     * 把第三方帐号 userId 登录到手机号已有的帐号 -> AccountEvents.LoginEvent；username 不为空时也改名字
     */
    public void bindPhone(String phone, String userId, String sign, String username) {
        // Calls the inherited five-argument bindPhone with an empty password; note that phone and
        // userId swap places between the two overloads.
        bindPhone(userId, phone, username, "", new Result<JSONObject>() {
            @Override
            public void done(boolean ok, String message, JSONObject answer) {
                if (ok) {
                    // SUCCESS in the answer is the account id now in use and PHONE is the bound
                    // number; both are saved after LoginEvent is posted.
                    signedIn(new AccountEvents.LoginEvent(true, message), answer.optString("SUCCESS"),
                            answer.optString("PHONE"));
                } else {
                    eventBus.post(new AccountEvents.LoginEvent(false, message));
                }
            }
        });
    }

    public void release() {
        unregister();
    }
}
