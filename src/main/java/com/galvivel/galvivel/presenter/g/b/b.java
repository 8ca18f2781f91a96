/*
 * Creates projects and teams with their first members, and looks up the user's own phone number,
 * posting each result on the event bus. A project is created with one request that packs the
 * members into a JSON array string. A team is created through a chain: create the team, fetch its
 * groups, then send the members to the first group as a raw JSON body. Each branch of that chain
 * ends in created or failed, so the caller learns whether the team and its members exist. A member
 * map may give the person's name under USERNAME or NAME.
 */
package com.galvivel.galvivel.presenter.g.b;

import android.content.Context;

import com.android.volley.VolleyError;
import com.galvivel.galvivel.api.net.NetConstancts;
import com.galvivel.galvivel.api.net.VolleyResultCallback;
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
 * 创建项目或团队（带成员）；事件见 presenter.g.c.b
 */
public class b extends Engine {

    public b(Context context, EventBus eventBus) {
        super(context, eventBus);
    }

    /**
     * 自己的手机号（showMeta.do 的 PHONE 项，取不到时用偏好 "phone"） → presenter.g.c.b.c
     */
    public void d() {
        Map<String, String> params = new HashMap<>();
        params.put("USERID", j.userId(context));
        post(NetConstancts.SHOW_PERSON_DATA, params, new Answer() {
            @Override
            public void done(JSONObject response) throws JSONException {
                // getJSONObject and getJSONArray throw when INFO or PHONE is missing. Only the
                // first entry's PHONE is used, and an empty array gives "".
                JSONArray phones = response.getJSONObject("INFO").getJSONArray("PHONE");
                String phone = phones.length() > 0 ? phones.getJSONObject(0).optString("PHONE") : "";
                // An empty phone from the server takes the same fallback path as a request
                // failure.
                if (phone.isEmpty()) {
                    failed();
                } else {
                    eventBus.post(new com.galvivel.galvivel.presenter.g.c.b.c(true, phone));
                }
            }

            @Override
            public void failed() {
                // Reads the fallback value under key "phone". The event's success flag is true
                // only when that value is non-empty; for example, a stored "" gives the event
                // (false, "").
                String phone = String.valueOf(com.galvivel.galvivel.c.a.h.b(context, "phone", ""));
                eventBus.post(new com.galvivel.galvivel.presenter.g.c.b.c(!phone.isEmpty(), phone));
            }
        });
    }

    /**
     * 关闭引擎：注销界面
     */
    public void e() {
        unregister();
    }

    /** 成员的名字：键 USERNAME 或 NAME */
    private static String name(Map<String, String> member) {
        // USERNAME wins whenever it is present, even if empty. NAME is used only when USERNAME is
        // absent, and if both are absent the result is null.
        String name = member.get("USERNAME");
        return name == null ? member.get("NAME") : name;
    }

    /**
     * 创建项目，成员每项含 NAME（或 USERNAME）和 PHONE，都被邀请加入 → presenter.g.c.b.a
     */
    public void a(String name, String intro, ArrayList<Map<String, String>> members, String phone) {
        JSONArray list = new JSONArray();
        try {
            for (Map<String, String> member : members) {
                // A null name is sent as "", so every entry has a USERNAME key. org.json drops a
                // key that is put with null, so a member without PHONE yields an entry without
                // that key.
                list.put(new JSONObject().put("USERNAME", name(member) == null ? "" : name(member))
                        .put("PHONE", member.get("PHONE")));
            }
        } catch (JSONException e) {
            // A JSON error while packing the members ends the call with a failure event, and no
            // request is sent.
            eventBus.post(new com.galvivel.galvivel.presenter.g.c.b.a(false, "创建项目失败", null));
            return;
        }
        Map<String, String> params = new HashMap<>();
        params.put("USERID", j.userId(context));
        params.put("TITLE", name);
        params.put("INTRO", intro == null ? "" : intro);
        // The members go as one string parameter that holds the JSON array, for example
        // [{"USERNAME":"A","PHONE":"1"}].
        params.put("MEMBERS", list.toString());
        post(NetConstancts.CREATE_PROJECT, params, new Answer() {
            @Override
            public void done(JSONObject response) {
                // The server MESSAGE is preferred, and the fixed texts apply only when it is
                // missing. PROJECTID is read only on success; otherwise the event carries null.
                boolean ok = j.ok(response);
                eventBus.post(new com.galvivel.galvivel.presenter.g.c.b.a(ok,
                        response.optString("MESSAGE", ok ? "创建项目成功" : "创建项目失败"),
                        ok ? response.optString("PROJECTID") : null));
            }

            @Override
            public void failed() {
                eventBus.post(new com.galvivel.galvivel.presenter.g.c.b.a(false, "创建项目失败", null));
            }
        });
    }

    /**
     * 创建团队（createTeam.do），再把成员加进默认分组（addMembers.do，同第一代） → presenter.g.c.b.b_2
     */
    public void b(final String name, final String intro, final ArrayList<Map<String, String>> members, String phone) {
        // The user id is read once and captured here, so the later member request sends the same
        // id that was given as the team's OWNER.
        final String userId = j.userId(context);
        Map<String, String> params = new HashMap<>();
        params.put("TEAM_NAME", name);
        params.put("INTRO", intro);
        params.put("PHONE", phone == null ? "" : phone);
        // CODE is always sent empty.
        params.put("CODE", "");
        params.put("OWNER", userId);
        post(NetConstancts.NET_MYTEAM_CREATE, params, new Answer() {
            @Override
            public void done(JSONObject response) {
                // Here SUCCESS holds the new team id rather than a "1" flag. A value of "0", an
                // empty value, or a missing one (which defaults to "0") means failure; for
                // example, SUCCESS "57" continues with team 57.
                String teamId = response.optString("SUCCESS", "0");
                if (teamId.equals("0") || teamId.isEmpty()) {
                    failed();
                } else if (members == null || members.isEmpty()) {
                    created(true, teamId);
                } else {
                    addMembers(teamId, userId, members);
                }
            }

            @Override
            public void failed() {
                eventBus.post(new com.galvivel.galvivel.presenter.g.c.b.b_2(false, "创建团队失败", intro, name, null));
            }

            /** 团队已建好；成员是否都加进去了 */
            private void created(boolean membersAdded, String teamId) {
                // Success is true even when adding the members failed, because the team already
                // exists. Only the message differs, and the event also carries the team id
                // together with the captured name and intro.
                eventBus.post(new com.galvivel.galvivel.presenter.g.c.b.b_2(true,
                        membersAdded ? "创建团队成功" : "团队已创建，添加成员失败", intro, name, teamId));
            }

            /** 默认分组是 getTeamUser.do 列出的第一个分组 */
            private void addMembers(final String teamId, final String userId, final List<Map<String, String>> members) {
                Map<String, String> params = new HashMap<>();
                params.put("TEAMID", teamId);
                post(NetConstancts.SHOW_GROUP_DATA, params, new Answer() {
                    @Override
                    public void done(JSONObject response) throws JSONException {
                        // The target group is the GROUPID of the first entry in
                        // GROUPLIST.GROUPITEAM. A missing or empty list throws JSONException
                        // before any member is sent.
                        String groupId = response.getJSONObject("GROUPLIST").getJSONArray("GROUPITEAM")
                                .getJSONObject(0).getString("GROUPID");
                        JSONArray phones = new JSONArray();
                        for (Map<String, String> member : members) {
                            phones.put(new JSONObject().put("PHONE", member.get("PHONE"))
                                    .put("NAME", name(member) == null ? "" : name(member)));
                        }
                        JSONObject body = new JSONObject().put("TEAMID", teamId).put("GROUPID", groupId)
                                .put("USERID", userId).put("PHONES", phones);
                        // This step skips post and sends the JSON text itself as the body through
                        // netImpl, so its callbacks are onSuccess and onError instead of done and
                        // failed.
                        netImpl.PostRequest(NetConstancts.ADD_NUMBERS, body.toString(), new VolleyResultCallback() {
                            @Override
                            public void onSuccess(JSONObject response) {
                                // The members count as added only when this reply's SUCCESS is
                                // "1". Any other reply, onError, or a failed group lookup still
                                // reports the team as created, with the message that adding
                                // members failed.
                                created("1".equals(response.optString("SUCCESS")), teamId);
                            }

                            @Override
                            public void onError(VolleyError error) {
                                created(false, teamId);
                            }
                        });
                    }

                    @Override
                    public void failed() {
                        created(false, teamId);
                    }
                });
            }
        });
    }
}
