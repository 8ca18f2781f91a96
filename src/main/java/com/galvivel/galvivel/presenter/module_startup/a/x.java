/*
 * WeChat login reuses j's thirdLogin with sign W and the authorization code in place of an openid,
 * so its results and avatar handling match QQ.
 */
package com.galvivel.galvivel.presenter.module_startup.a;

import android.content.Context;

import io.rong.eventbus.EventBus;

/**
 * 微信登录：把授权 code 交给服务器，服务器用它换 openid，找到或建起帐号 -> LoginEvents.LoginResult（同 j）
 */
public class x extends j {

    public x(Context context, EventBus eventBus) {
        super(context, eventBus);
    }

    public void a(String code) {
        thirdLogin(params("SIGN", "W", "CODE", code));
    }
}
