/*
 * Shows one project member's profile and removes members from a project, always identifying the
 * member by phone number, and posts each result on the event bus. Both requests rely on j's
 * success test and message. The profile reply is copied into a VUser field by field here, not
 * through a j parser.
 */
package com.galvivel.galvivel.presenter.g.b;

import android.content.Context;

import com.galvivel.galvivel.api.net.NetConstancts;
import com.galvivel.galvivel.bean.VUser;
import com.galvivel.galvivel.presenter.Engine;
import com.galvivel.galvivel.presenter.g.c.g;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

import io.rong.eventbus.EventBus;

/**
 * 项目成员引擎：成员在项目中的资料，把成员移出项目
 */
public class w extends Engine {

    public w(Context context, EventBus eventBus) {
        super(context, eventBus);
    }

    /**
     * 手机号为 phone 的成员在项目中的资料（userId 是查看的人） → g.b
     */
    public void a(String projectId, String phone, String userId) {
        Map<String, String> params = new HashMap<>();
        params.put("PROJECTID", projectId);
        params.put("PHONE", phone);
        // The viewer's id comes from the caller here, while the removal below reads the current
        // user itself.
        params.put("USERID", userId);
        post(NetConstancts.SHOW_PROJECT_MEMBER, params, new Answer() {
            @Override
            public void done(JSONObject response) throws JSONException {
                if (j.ok(response)) {
                    // USER must be present on success; getJSONObject throws otherwise, and no
                    // event is posted.
                    JSONObject json = response.getJSONObject("USER");
                    VUser user = new VUser();
                    // Fields are copied as strings, with "" for missing keys, so USERID stays text
                    // here, unlike the int id that j.member stores.
                    user.setUserId(json.optString("USERID"));
                    user.setUsername(json.optString("USERNAME"));
                    user.setIcon(json.optString("ICON"));
                    user.setIntroduction(json.optString("INTRO"));
                    user.setPhone(json.optString("PHONE"));
                    user.setEmail(json.optString("EMAIL"));
                    user.setAddress(json.optString("ADDRESS"));
                    user.setBirthday(json.optString("BIRTHDAY"));
                    user.setWechat(json.optString("WECHAT"));
                    user.setQq(json.optString("QQ"));
                    eventBus.post(new g.b(true, j.message(response), user));
                } else {
                    // A failure gives a null user, so subscribers must check the flag before
                    // reading it.
                    eventBus.post(new g.b(false, j.message(response), null));
                }
            }

            @Override
            public void failed() {
                eventBus.post(new g.b(false, j.NET_ERROR, null));
            }
        });
    }

    /**
     * 把手机号为 phone 的成员移出项目 → g.a
     */
    public void a(String projectId, String phone) {
        Map<String, String> params = new HashMap<>();
        params.put("PROJECTID", projectId);
        params.put("PHONE", phone);
        params.put("USERID", j.userId(context));
        post(NetConstancts.DEL_PROJECT_MEMBER, params, new Answer() {
            @Override
            public void done(JSONObject response) {
                // The removal event carries only the success flag and message; no updated member
                // list comes back.
                eventBus.post(new g.a(j.ok(response), j.message(response)));
            }

            @Override
            public void failed() {
                eventBus.post(new g.a(false, j.NET_ERROR));
            }
        });
    }
}
