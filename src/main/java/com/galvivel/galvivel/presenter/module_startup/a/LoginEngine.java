/*
 * Login-screen engine built on j. It inherits QQ login and the pending-avatar upload, and adds a
 * profile fetch that passes the account's current icon to j, so a waiting third-party avatar is
 * uploaded only over a default icon.
 */
package com.galvivel.galvivel.presenter.module_startup.a;

import android.content.Context;
import android.net.Uri;

import com.galvivel.galvivel.api.net.NetConstancts;

import org.json.JSONObject;

import io.rong.eventbus.EventBus;

/**
 * 登录页的引擎：QQ 登录（同 j），第三方帐号的资料和头像
 */
public class LoginEngine extends j {

    public LoginEngine(Context context, EventBus eventBus) {
        super(context, eventBus);
    }

    /**
     * 第三方帐号 userId 的资料（showMeta.do）：帐号还用默认头像时，把等着的第三方头像传上去
     */
    public void fetchUserInfo(final String userId) {
        post(NetConstancts.SHOW_PERSON_DATA, params("USERID", userId), new Answer() {
            @Override
            public void done(JSONObject response) {
                // The key SUCEESS is read as it stands. When it is not "1", or the request fails,
                // nothing is posted and a waiting avatar stays pending.
                if (response.optString("SUCEESS").equals("1")) {
                    account(userId, response.optString("ICON"));
                }
            }

            @Override
            public void failed() {
            }
        });
    }

    /**
     * 第三方头像（本地文件）-> TokenEvent、AvatarEvent，同 j.a(Uri)
     */
    public void uploadAvatar(Uri avatar) {
        a(avatar);
    }

    public void release() {
        unregister();
    }
}
