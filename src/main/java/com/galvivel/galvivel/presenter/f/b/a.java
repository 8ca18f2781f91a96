/*
 * Loads one user's profile by id and reports it on the event bus as a presenter.f.c.a event. The
 * request goes through Engine.post. Its Answer callback turns a non-"1" SUCCESS or a network
 * failure into a failed event with a message, and turns a successful response into a VUser.
 */
package com.galvivel.galvivel.presenter.f.b;

import android.content.Context;

import com.galvivel.galvivel.api.net.NetConstancts;
import com.galvivel.galvivel.bean.VUser;
import com.galvivel.galvivel.presenter.Engine;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

import io.rong.eventbus.EventBus;

/**
 * 聊天界面：聊天对象的资料
 */
public class a extends Engine {

    public a(Context context, EventBus eventBus) {
        super(context, eventBus);
    }

    /**
     * 按 id 加载用户（showUserById.do）→ presenter.f.c.a；也放进主页的用户缓存
     */
    public void a(String userId) {
        Map<String, String> params = new HashMap<>();
        params.put("USERID", userId);
        post(NetConstancts.SHOW_USER_BY_ID, params, new Answer() {
            @Override
            public void done(JSONObject response) {
                // Any SUCCESS value except the string "1", including a missing one, is a failure,
                // and MESSAGE falls back to the default text.
                if (!"1".equals(response.optString("SUCCESS"))) {
                    eventBus.post(new com.galvivel.galvivel.presenter.f.c.a(false,
                            response.optString("MESSAGE", "用户不存在"), null));
                    return;
                }
                VUser user = com.galvivel.galvivel.presenter.i.b.a.remember(com.galvivel.galvivel.presenter.i.b.a.user(response));
                eventBus.post(new com.galvivel.galvivel.presenter.f.c.a(true, null, user));
            }

            @Override
            public void failed() {
                eventBus.post(new com.galvivel.galvivel.presenter.f.c.a(false, "网络连接失败", null));
            }
        });
    }
}
