/*
 * Builds the own profile from two requests run in order. The person-data reply gives the name, the
 * icon and the first entry of each list field. extra() then adds the phone, intro and QQ and posts
 * the single result event. A failure in either step posts the same failure event, and no success
 * is posted until both steps succeed. The user from the last complete load is kept so a later icon
 * change can refresh the chat display name.
 */
package com.galvivel.galvivel.presenter.i.d.a;

import android.content.Context;

import com.galvivel.galvivel.api.net.NetConstancts;
import com.galvivel.galvivel.bean.VUser;
import com.galvivel.galvivel.presenter.Engine;
import com.galvivel.galvivel.presenter.i.d.b.d;
import com.galvivel.galvivel.user_interface.VBaseApplication;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

import io.rong.eventbus.EventBus;
import io.rong.imkit.RongIM;
import io.rong.imlib.model.UserInfo;

/**
 * 个人主页：自己的资料与新头像。资料取自第一代的 showMeta.do（名字、头像、资料项），
 * 第一代没有的简介和 QQ 取自 showUserExtra.do
 */
public class k extends Engine {

    /** 最后取到的资料，换头像时用它的名字 */
    private VUser user;

    public k(Context context, EventBus eventBus) {
        super(context, eventBus);
    }

    /**
     * 自己的资料 → d.a
     */
    public void a(final String userId) {
        Map<String, String> params = new HashMap<>();
        params.put("USERID", userId);
        post(NetConstancts.SHOW_PERSON_DATA, params, new Answer() {
            @Override
            public void done(JSONObject response) throws JSONException {
                JSONObject info = response.optJSONObject("INFO");
                // The status is read under the key SUCEESS; only an explicit "0" there, or a
                // missing INFO object, ends the load, and a missing status lets it continue.
                if (info == null || "0".equals(response.optString("SUCEESS"))) {
                    // Calls this answer's own failed(), so both failure causes post the same
                    // event.
                    failed();
                    return;
                }
                VUser user = new VUser();
                user.setUserId(userId);
                // Name and icon come from the top level of the reply, the list fields from INFO.
                user.setUsername(response.optString("NAME"));
                user.setIcon(response.optString("ICON"));
                user.setPhone(first(info, "PHONE"));
                user.setEmail(first(info, "EMAIL"));
                user.setAddress(first(info, "ADDRESS"));
                user.setBirthday(first(info, "BIR"));
                user.setWechat(first(info, "WECHAT"));
                // Nothing is posted here; extra() posts after the second request, so subscribers
                // only ever see the complete user.
                extra(user);
            }

            @Override
            public void failed() {
                eventBus.post(new d.a(false, "获取资料失败", null));
            }
        });
    }

    /**
     * 新头像（已上传并登记）：记在本地，聊天里也显示它
     */
    public void a(final String newIcon, final String userId) {
        Map<String, String> params = new HashMap<>();
        params.put("USERID", userId);
        params.put("ICONNAME", newIcon);
        post(NetConstancts.UPUICON2_2, params, new Answer() {
            @Override
            public void done(JSONObject response) {
                // A non-success reply is dropped silently, and failed() below posts nothing
                // either, so an icon change never produces a result event.
                if (!"1".equals(response.optString("SUCCESS"))) {
                    return;
                }
                // Stored app-wide on server success even when no profile has been loaded yet.
                VBaseApplication.setIconName(newIcon);
                // Without a loaded profile no name is known, so the cached user and the chat
                // refresh are both skipped.
                if (user != null) {
                    user.setIcon(newIcon);
                    if (RongIM.getInstance() != null) {
                        RongIM.getInstance().refreshUserInfoCache(new UserInfo(userId, user.getUsername(),
                                com.galvivel.galvivel.b.b.a.a.a(newIcon, true)));
                    }
                }
            }

            @Override
            public void failed() {
            }
        });
    }

    /**
     * 简介、QQ 和帐号的手机号，取到后发出资料
     */
    private void extra(final VUser user) {
        Map<String, String> params = new HashMap<>();
        params.put("USERID", user.getUserId());
        post(NetConstancts.SHOW_USER_EXTRA, params, new Answer() {
            @Override
            public void done(JSONObject response) {
                if (!"1".equals(response.optString("SUCCESS"))) {
                    failed();
                    return;
                }
                // The account phone replaces the list phone only when it is non-empty; a list
                // phone "123" with an empty account phone keeps "123".
                if (!response.optString("PHONE").isEmpty()) {
                    user.setPhone(response.optString("PHONE"));
                }
                user.setIntroduction(response.optString("INTRO"));
                user.setQq(response.optString("QQ"));
                // Kept only after both steps succeed, so a failed reload leaves the earlier user
                // in place for icon changes.
                k.this.user = user;
                eventBus.post(new d.a(true, null, user));
            }

            @Override
            public void failed() {
                eventBus.post(new d.a(false, "获取资料失败", null));
            }
        });
    }

    /**
     * 资料项的第一条，没有时为 ""
     */
    private static String first(JSONObject info, String key) throws JSONException {
        JSONArray items = info.optJSONArray(key);
        // Each list entry holds its value under the same key as the list, for example
        // INFO.EMAIL[0].EMAIL.
        return items == null || items.length() == 0 ? "" : items.getJSONObject(0).optString(key);
    }
}
