/*
 * Fetches the current user's contact list from the server and posts it on the event bus. A refused
 * reply or a request failure posts an empty list with a message rather than null. The static
 * contacts parser is public, so other code can turn a reply's CONTACTS array into VContacts
 * objects.
 */
package com.galvivel.galvivel.presenter.g.b;

import android.content.Context;

import com.galvivel.galvivel.api.net.NetConstancts;
import com.galvivel.galvivel.bean.VContacts;
import com.galvivel.galvivel.c.a.h;
import com.galvivel.galvivel.presenter.Engine;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import io.rong.eventbus.EventBus;

/**
 * 当前用户在服务器上的联系人（选择联系人、发起讨论组）
 */
public class a extends Engine {

    public a(Context context, EventBus eventBus) {
        super(context, eventBus);
    }

    /**
     * 获取我的联系人，结果为 presenter.g.c.a（失败时列表为空）
     */
    public void a() {
        Map<String, String> params = new HashMap<>();
        // Uses the same user-id lookup as j.userId: key "userId" with an empty default, converted
        // with String.valueOf.
        params.put("USERID", String.valueOf(h.b(context, "userId", "")));
        post(NetConstancts.CONTACT_LIST, params, new Answer() {
            @Override
            public void done(JSONObject response) throws JSONException {
                // Anything but SUCCESS "1" is a failure, including a missing field. The server
                // MESSAGE is used when present, otherwise the fixed text.
                if (!"1".equals(response.optString("SUCCESS"))) {
                    eventBus.post(new com.galvivel.galvivel.presenter.g.c.a(false,
                            response.optString("MESSAGE", "获取联系人失败"), new ArrayList<VContacts>()));
                    return;
                }
                // A successful event carries a null message.
                eventBus.post(new com.galvivel.galvivel.presenter.g.c.a(true, null, contacts(response)));
            }

            @Override
            public void failed() {
                eventBus.post(new com.galvivel.galvivel.presenter.g.c.a(false, "网络连接失败", new ArrayList<VContacts>()));
            }
        });
    }

    /**
     * 回答里的联系人（CONTACTS）
     */
    public static List<VContacts> contacts(JSONObject response) throws JSONException {
        List<VContacts> list = new ArrayList<>();
        // getJSONArray throws when CONTACTS is absent, so a successful reply without it ends in
        // done with no event posted.
        JSONArray array = response.getJSONArray("CONTACTS");
        for (int i = 0; i < array.length(); i++) {
            list.add(contact(array.getJSONObject(i)));
        }
        return list;
    }

    /**
     * 服务器的联系人：id 为注册用户的 id（没有帐号时为 null）
     */
    private static VContacts contact(JSONObject object) {
        VContacts contacts = new VContacts();
        // optString returns "" for a missing ID, and an empty id is stored as null. HEADURL is
        // handled the same way, while NAME, PHONE and TAG stay as empty strings when missing.
        contacts.setId(object.optString("ID").isEmpty() ? null : object.optString("ID"));
        contacts.setName(object.optString("NAME"));
        contacts.setPhone(object.optString("PHONE"));
        contacts.setTag(object.optString("TAG"));
        contacts.setHeadUrl(object.optString("HEADURL").isEmpty() ? null : object.optString("HEADURL"));
        return contacts;
    }
}
