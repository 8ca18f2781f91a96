/*
 * Sends add-contact requests, either one at a time or as a batch, and reports each outcome as an
 * event on the EventBus instead of returning it. The single add uses h.b(context, "userId", "") as
 * USERID, while the batch add takes the user id from its caller. Each done handler treats SUCCESS
 * "1" as success, and each failed handler posts a network-failure event. d calls unregister when
 * the screen closes.
 */
package com.galvivel.galvivel.presenter.c.b;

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
 * 添加联系人：手动添加一个，或从手机通讯录批量添加
 */
public class a extends Engine {

    public a(Context context, EventBus eventBus) {
        super(context, eventBus);
    }

    /**
     * 添加一个联系人，结果为 presenter.c.c.a.a_2（成功时没有提示信息）
     */
    public void a(final String name, final String phone, String tag) {
        Map<String, String> params = new HashMap<>();
        // String.valueOf turns the value from h.b into text for the form.
        params.put("USERID", String.valueOf(h.b(context, "userId", "")));
        params.put("NAME", name);
        params.put("PHONE", phone);
        params.put("TAG", tag);
        post(NetConstancts.ADD_CONTACT, params, new Answer() {
            @Override
            public void done(JSONObject response) throws JSONException {
                boolean success = "1".equals(response.optString("SUCCESS"));
                // Success carries no message, and failure carries the server's MESSAGE or 添加失败;
                // both carry name and phone so the receiver can match the event to its request.
                eventBus.post(new com.galvivel.galvivel.presenter.c.c.a.a_2(success,
                        success ? null : response.optString("MESSAGE", "添加失败"), name, phone));
            }

            @Override
            public void failed() {
                eventBus.post(new com.galvivel.galvivel.presenter.c.c.a.a_2(false, "网络连接失败", name, phone));
            }
        });
    }

    /**
     * 批量添加（每项 PHONE），结果为 presenter.c.c.a.b，其中是新添加的联系人
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public void a(String userId, ArrayList<Map<String, String>> phones) {
        JSONArray array = new JSONArray();
        // Each map becomes one JSON object, so the keys the caller put in, such as PHONE, are the
        // keys sent.
        for (Map<String, String> phone : phones) {
            array.put(new JSONObject(phone));
        }
        Map<String, Object> params = new HashMap<>();
        params.put("USERID", userId);
        params.put("PHONES", array);
        // The raw Map cast lets a map holding a JSONArray value be passed to post; the suppressed
        // warnings cover this cast.
        post(NetConstancts.ADD_CONTACTS, (Map) params, new Answer() {
            @Override
            public void done(JSONObject response) throws JSONException {
                List<VContacts> added = new ArrayList<>();
                JSONArray list = response.optJSONArray("CONTACTS");
                // A missing CONTACTS array leaves the list empty instead of failing.
                for (int i = 0; list != null && i < list.length(); i++) {
                    JSONObject saved = list.getJSONObject(i);
                    VContacts contacts = new VContacts();
                    // optString gives "" for a missing key, and an empty ID or HEADURL is turned
                    // into null, so receivers should test these fields for null.
                    contacts.setId(saved.optString("ID").isEmpty() ? null : saved.optString("ID"));
                    contacts.setName(saved.optString("NAME"));
                    contacts.setPhone(saved.optString("PHONE"));
                    contacts.setTag(saved.optString("TAG"));
                    contacts.setHeadUrl(saved.optString("HEADURL").isEmpty() ? null : saved.optString("HEADURL"));
                    added.add(contacts);
                }
                boolean success = "1".equals(response.optString("SUCCESS"));
                // The contact list is parsed before SUCCESS is checked, so a failed response can
                // still carry contacts; 添加成功 or 添加失败 is used only when MESSAGE is absent.
                eventBus.post(new com.galvivel.galvivel.presenter.c.c.a.b(success,
                        response.optString("MESSAGE", success ? "添加成功" : "添加失败"), added));
            }

            @Override
            public void failed() {
                // A network failure sends an empty list, never null.
                eventBus.post(new com.galvivel.galvivel.presenter.c.c.a.b(false, "网络连接失败", new ArrayList<VContacts>()));
            }
        });
    }

    /**
     * 关闭：注销界面
     */
    public void d() {
        unregister();
    }
}
