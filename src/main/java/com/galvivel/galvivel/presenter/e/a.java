/*
 * Looks up the current user's name for the invitation text and posts it as a presenter.e.b event.
 * On success, with a non-empty USERNAME, the name is sent. Otherwise the event is marked failed
 * but still carries "我" as the name, so the caller can still build an invitation.
 */
package com.galvivel.galvivel.presenter.e;

import android.content.Context;

import com.galvivel.galvivel.api.net.NetConstancts;
import com.galvivel.galvivel.c.a.h;
import com.galvivel.galvivel.presenter.Engine;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

import io.rong.eventbus.EventBus;

/**
 * 添加成员界面：分享邀请时用的邀请人名字
 */
public class a extends Engine {

    public a(Context context, EventBus eventBus) {
        super(context, eventBus);
    }

    /**
     * 当前用户的名字 → presenter.e.b（取不到时为 "我"，邀请照样能发）
     */
    public void a() {
        Map<String, String> params = new HashMap<>();
        params.put("USERID", String.valueOf(h.b(context, "userId", "")));
        post(NetConstancts.SHOW_USER_BY_ID, params, new Answer() {
            @Override
            public void done(JSONObject response) {
                String name = response.optString("USERNAME");
                // Success needs both SUCCESS "1" and a non-empty name. For example, SUCCESS "1"
                // with an empty name still counts as a failure and takes the server's MESSAGE.
                boolean ok = "1".equals(response.optString("SUCCESS")) && !name.isEmpty();
                eventBus.post(new b(ok, ok ? null : response.optString("MESSAGE"), ok ? name : "我"));
            }

            @Override
            public void failed() {
                eventBus.post(new b(false, "网络连接失败", "我"));
            }
        });
    }
}
