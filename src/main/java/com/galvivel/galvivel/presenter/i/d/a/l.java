/*
 * Sends the user id with the old and new passwords in one request and maps the reply's SUCCESS
 * code to one of three messages in a single result event. There is no local check, so empty or
 * identical passwords still go to the server.
 */
package com.galvivel.galvivel.presenter.i.d.a;

import android.content.Context;

import com.galvivel.galvivel.api.net.NetConstancts;
import com.galvivel.galvivel.presenter.Engine;
import com.galvivel.galvivel.presenter.i.d.b.g;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

import io.rong.eventbus.EventBus;

/**
 * 修改密码，同第一代的 changePass.do：原密码不对时不改
 */
public class l extends Engine {

    public l(Context context, EventBus eventBus) {
        super(context, eventBus);
    }

    /**
     * 结果为 i.d.b.g
     */
    public void a(String userId, String oldPassword, String newPassword) {
        Map<String, String> params = new HashMap<>();
        params.put("USERID", userId);
        params.put("OLDP", oldPassword);
        params.put("NEWP", newPassword);
        post(NetConstancts.UPDATE_PWD, params, new Answer() {
            @Override
            public void done(JSONObject response) {
                String answer = response.optString("SUCCESS");
                // "1" means changed, "-1" means a wrong old password, and anything else, including
                // a missing flag, is a generic failure.
                if ("1".equals(answer)) {
                    eventBus.post(new g(true, "密码修改成功"));
                } else if ("-1".equals(answer)) {
                    eventBus.post(new g(false, "原密码错误"));
                } else {
                    eventBus.post(new g(false, "密码修改失败"));
                }
            }

            @Override
            public void failed() {
                eventBus.post(new g(false, a.NET_ERROR));
            }
        });
    }
}
