/*
 * Adds the person on a business card as a contact on the server and, on success, saves the
 * returned contact locally before posting an i.a event. Parameters come from the arguments and the
 * stored user id. The reply is checked for SUCCESS "1", and both the failure branch and a network
 * error post i.a with a message.
 */
package com.galvivel.galvivel.presenter.e;

import android.content.Context;

import com.galvivel.galvivel.api.net.NetConstancts;
import com.galvivel.galvivel.bean.VContacts;
import com.galvivel.galvivel.c.a.h;
import com.galvivel.galvivel.presenter.Engine;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

import io.rong.eventbus.EventBus;

/**
 * 从名片添加联系人
 */
public class j extends Engine {

    public j(Context context, EventBus eventBus) {
        super(context, eventBus);
    }

    /**
     * 把名片上的人添加为联系人，成功后也写入本地联系人缓存；结果为 i.a
     */
    public void a(String name, String intro, String address, String email, String phone) {
        Map<String, String> params = new HashMap<>();
        params.put("USERID", String.valueOf(h.b(context, "userId", "")));
        params.put("NAME", name);
        params.put("PHONE", phone);
        // TAG is always sent as "0" for contacts added this way.
        params.put("TAG", "0");
        params.put("INTRO", intro);
        params.put("ADDRESS", address);
        params.put("EMAIL", email);
        post(NetConstancts.ADD_CONTACT, params, new Answer() {
            @Override
            public void done(JSONObject response) throws JSONException {
                if (!"1".equals(response.optString("SUCCESS"))) {
                    // Uses the server's MESSAGE when present, and the fixed fallback text
                    // otherwise.
                    eventBus.post(new i.a(false, response.optString("MESSAGE", "添加失败")));
                    return;
                }
                // getJSONObject throws if CONTACT is missing, and then this method neither saves
                // anything nor posts an event.
                JSONObject saved = response.getJSONObject("CONTACT");
                VContacts contacts = new VContacts();
                // An empty ID or HEADURL becomes null, while the name, phone and tag keep empty
                // strings.
                contacts.setId(saved.optString("ID").isEmpty() ? null : saved.optString("ID"));
                contacts.setName(saved.optString("NAME"));
                contacts.setPhone(saved.optString("PHONE"));
                contacts.setTag(saved.optString("TAG"));
                contacts.setHeadUrl(saved.optString("HEADURL").isEmpty() ? null : saved.optString("HEADURL"));
                // The local save runs before the success event is posted.
                new com.galvivel.galvivel.a.a.a.a(context).c(contacts);
                eventBus.post(new i.a(true, response.optString("MESSAGE", "添加成功")));
            }

            @Override
            public void failed() {
                eventBus.post(new i.a(false, "网络连接失败"));
            }
        });
    }
}
