/*
 * Writes the contact cache that c.b reads back, as one JSON array under the "contactsList"
 * preference key. The single-contact add reads the current cache through c and returns if a cached
 * entry has the same phone. Otherwise it appends the contact and rewrites the whole array. The
 * list add repeats that for each contact, so each one re-reads the cache and sees the contacts
 * added before it.
 */
package com.galvivel.galvivel.a.a.a;

import android.content.Context;

import com.galvivel.galvivel.bean.VContacts;
import com.galvivel.galvivel.c.a.c;
import com.galvivel.galvivel.util.SharedPreferenceUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

/**
 * 联系人存储：写入 c 读取的联系人缓存（contactsList）。b、c 用列表替换全部，a、c 单个只添加还没有的手机号
 */
public class a {

    private final Context context;

    public a(Context context) {
        this.context = context;
    }

    public void c(VContacts contacts) {
        List<VContacts> list = c.a(context).b(context);
        for (VContacts saved : list) {
            // A contact whose phone is null never matches a cached entry, so it is always
            // appended.
            if (saved.getPhone() != null && saved.getPhone().equals(contacts.getPhone())) {
                return;
            }
        }
        list.add(contacts);
        c(list);
    }

    public void a(List<VContacts> list) {
        for (VContacts contacts : list) {
            c(contacts);
        }
    }

    public void b(List<VContacts> list) {
        c(list);
    }

    public void c(List<VContacts> list) {
        JSONArray array = new JSONArray();
        try {
            for (VContacts contacts : list) {
                array.put(new JSONObject().put("id", contacts.getId()).put("name", contacts.getName())
                        .put("phone", contacts.getPhone()).put("tag", contacts.getTag())
                        .put("headUrl", contacts.getHeadUrl()));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        SharedPreferenceUtil.setPref(context, "contactsList", array.toString());
    }
}
