/*
 * Changes one field of a project member's profile by sending it as a KEY and VALUE pair, and
 * reports the result on the event bus.
 */
package com.galvivel.galvivel.presenter.g.b;

import android.content.Context;

import com.galvivel.galvivel.api.net.NetConstancts;
import com.galvivel.galvivel.presenter.Engine;
import com.galvivel.galvivel.presenter.g.c.g;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

import io.rong.eventbus.EventBus;

/**
 * 修改项目成员在项目中的一项资料
 */
public class h extends Engine {

    public h(Context context, EventBus eventBus) {
        super(context, eventBus);
    }

    /**
     * @param key USERNAME, INTRO, EMAIL, QQ, WECHAT, ADDRESS 或 BIRTHDAY；结果 → g.c
     */
    public void a(String phone, String projectId, String key, String value) {
        Map<String, String> params = new HashMap<>();
        params.put("PROJECTID", projectId);
        params.put("PHONE", phone);
        // The key is sent as given; nothing here checks it against the documented field names.
        params.put("KEY", key);
        // A null value is sent as "", so passing null behaves the same as clearing the field.
        params.put("VALUE", value == null ? "" : value);
        // The member is picked by PHONE, while USERID names the current user who makes the change.
        params.put("USERID", j.userId(context));
        post(NetConstancts.MODIFY_PROJECT_MEMBER, params, new Answer() {
            @Override
            public void done(JSONObject response) {
                eventBus.post(new g.c(j.ok(response), j.message(response)));
            }

            @Override
            public void failed() {
                eventBus.post(new g.c(false, j.NET_ERROR));
            }
        });
    }
}
