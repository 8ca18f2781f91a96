/*
 * Updates one profile field, picking one of three server paths by key. A local validation error,
 * an unknown key and every server reply are all reported through event(). Because of that, a
 * subclass overrides only that one method and keeps the whole flow. The list-item path runs two
 * requests in order: it first reads the profile, and the reply decides whether the second request
 * adds, changes or deletes the item.
 */
package com.galvivel.galvivel.presenter.i.d.a;

import android.content.Context;

import com.galvivel.galvivel.api.net.NetConstancts;
import com.galvivel.galvivel.presenter.Engine;
import com.galvivel.galvivel.user_interface.VBaseApplication;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

import io.rong.eventbus.EventBus;

/**
 * 修改个人资料的一项（这个引擎用于地址，结果为 i.d.b.a）。其他字段引擎（c, e, g, i, n, p）继承它，只换结果事件。
 * key 决定资料存在哪里，与第一代是同一个用户：USERNAME 用 changeNa.do；EMAIL、WECHAT、ADDRESS、BIRTDAY
 * （第一代的 BIR）是第一代的资料项：showMeta.do 找到该项的第一条后 changeMeta.do，没有时 addMeta.do，清空时 delMeta.do；
 * 第一代没有的 INTRO、QQ 用 changeUserExtra.do
 */
public class a extends Engine {

    /**
     * Package-visible so the password engine l reports network failures with the same text.
     */
    static final String NET_ERROR = "网络错误";

    public a(Context context, EventBus eventBus) {
        super(context, eventBus);
    }

    public void a(String key, String userId, String value) {
        // Values are trimmed and null becomes "", so a value of only spaces clears an item field
        // and is rejected as a username.
        String text = value == null ? "" : value.trim();
        Map<String, String> params = new HashMap<>();
        params.put("USERID", userId);
        // Only the username must be non-empty; the other keys accept "" as a request to clear.
        if ("USERNAME".equals(key)) {
            if (text.isEmpty()) {
                eventBus.post(event(false, "用户名不能为空"));
                return;
            }
            params.put("USERNAME", text);
            post(NetConstancts.UPDATE_USER_PROFILE, params, answer(text));
        } else if ("INTRO".equals(key) || "QQ".equals(key)) {
            params.put("KEY", key);
            params.put("VALUE", text);
            // Passes no name to answer, so success here leaves the locally stored username alone.
            post(NetConstancts.CHANGE_USER_EXTRA, params, answer(null));
        } else if (itemKey(key) != null) {
            // Both BIRTDAY and BIRTHDAY reach the item path under BIR.
            item(itemKey(key), userId, text);
        } else {
            // Unknown keys fail locally without any request.
            eventBus.post(event(false, "修改失败"));
        }
    }

    /**
     * 这个字段引擎的结果事件
     */
    protected Object event(boolean success, String message) {
        // Override point for subclasses; this default posts the address result.
        return new com.galvivel.galvivel.presenter.i.d.b.a(success, message);
    }

    /**
     * 第一代资料项的键；生日在第一代叫 BIR
     */
    private static String itemKey(String key) {
        if ("BIRTDAY".equals(key) || "BIRTHDAY".equals(key)) {
            return "BIR";
        }
        if ("EMAIL".equals(key) || "WECHAT".equals(key) || "ADDRESS".equals(key)) {
            return key;
        }
        return null;
    }

    /**
     * 改第一代的资料项：先取资料找到该项的 METAID
     */
    private void item(final String itemKey, final String userId, final String value) {
        Map<String, String> params = new HashMap<>();
        params.put("USERID", userId);
        post(NetConstancts.SHOW_PERSON_DATA, params, new Answer() {
            @Override
            public void done(JSONObject response) throws JSONException {
                JSONObject info = response.optJSONObject("INFO");
                if (info == null) {
                    eventBus.post(event(false, "修改失败"));
                    return;
                }
                JSONArray items = info.optJSONArray(itemKey);
                // Only the first entry's METAID is used; a missing or empty list means no item
                // exists yet.
                String metaId = items == null || items.length() == 0 ? "" : items.getJSONObject(0).optString("METAID");
                Map<String, String> params = new HashMap<>();
                // No item and an empty value: nothing to change, so success is reported without a
                // request. No item: add. Item with an empty value: delete. Otherwise: change. For
                // example, an empty email on the server plus "a@b" sends an add with INFO=EMAIL
                // and EMAIL=a@b.
                if (metaId.isEmpty() && value.isEmpty()) {
                    eventBus.post(event(true, "修改成功"));
                } else if (metaId.isEmpty()) {
                    params.put("USERID", userId);
                    params.put("INFO", itemKey);
                    // The add request names the value by the item key itself, for example
                    // BIR=value for a birthday.
                    params.put(itemKey, value);
                    post(NetConstancts.ADD_PERSON_DATA, params, answer(null));
                } else if (value.isEmpty()) {
                    params.put("METAID", metaId);
                    post(NetConstancts.DELETE_PERSON_DATA, params, answer(null));
                } else {
                    params.put("METAID", metaId);
                    params.put("VALUE", value);
                    post(NetConstancts.CHANGE_PERSON_DATA, params, answer(null));
                }
            }

            @Override
            public void failed() {
                eventBus.post(event(false, NET_ERROR));
            }
        });
    }

    /**
     * 修改的回答：SUCCESS "1" 为成功；新的用户名（name 不为 null）同第一代记在本地
     */
    private Answer answer(final String name) {
        return new Answer() {
            @Override
            public void done(JSONObject response) {
                // Only SUCCESS "1" counts as success; a missing flag is a failure.
                boolean success = "1".equals(response.optString("SUCCESS"));
                if (success && name != null) {
                    // Only the username path passes a name, so only a confirmed rename updates the
                    // app-wide stored name.
                    VBaseApplication.setUserName(name);
                }
                // The server's MESSAGE is shown when present; the defaults apply only when it is
                // missing.
                eventBus.post(event(success, response.optString("MESSAGE", success ? "修改成功" : "修改失败")));
            }

            @Override
            public void failed() {
                eventBus.post(event(false, NET_ERROR));
            }
        };
    }
}
