/*
 * Serves the person profile screen: profile reads, the QR code, adding and deleting contacts,
 * invitations, member edits and removal from a team, each posting its result as an event on the
 * EventBus. Profile reads fill the ids cache, which maps phone to user id. person reuses that
 * cache, so member edits and removal skip the lookup when the profile was already loaded;
 * otherwise they call SHOW_PERSON first and continue through the Found callback. Intro edits and
 * edits outside a team go to EDIT_PERSON, while team name changes and permission or group changes
 * use the looked-up id with CHANGE_MEMBER_DATA. e unregisters the engine when the screen closes.
 */
package com.galvivel.galvivel.presenter.c.b;

import android.content.Context;
import android.text.TextUtils;

import com.galvivel.galvivel.api.net.NetConstancts;
import com.galvivel.galvivel.presenter.Engine;
import com.galvivel.galvivel.presenter.c.c.c;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import io.rong.eventbus.EventBus;

/**
 * 个人主页：资料、二维码，添加或删除联系人，发送邀请，移出团队，修改姓名、简介、权限和分组
 */
public class f extends Engine {

    /**
     * 手机号 → 用户 id（从个人资料得到，修改成员和移出团队要用）
     */
    private final Map<String, String> ids = new HashMap<>();

    public f(Context context, EventBus eventBus) {
        super(context, eventBus);
    }

    /**
     * 团队 teamId 的成员（手机号 phone）的资料，userId 是当前用户；结果为 c.g
     */
    public void a(String teamId, final String phone, String userId) {
        Map<String, String> params = new HashMap<>();
        params.put("USERID", userId);
        params.put("PHONE", phone);
        params.put("TEAMID", teamId);
        post(NetConstancts.SHOW_PERSON, params, new Answer() {
            @Override
            public void done(JSONObject response) throws JSONException {
                // Any SUCCESS other than "1" posts an all-null failure event and returns before ID
                // is read.
                if (!"1".equals(response.optString("SUCCESS"))) {
                    eventBus.post(new c.g(false, response.optString("MESSAGE", "获取资料失败"),
                            null, null, null, null, null, null, null));
                    return;
                }
                // getString throws JSONException when ID, RELATION or STATE is missing, and done
                // declares that exception. An empty ID is still reported but is not cached, so
                // person will query for it again.
                String id = response.getString("ID");
                if (!id.isEmpty()) {
                    ids.put(phone, id);
                }
                eventBus.post(new c.g(true, null, id, response.getString("RELATION"), response.getString("STATE"),
                        response.optString("ICON"), response.optString("INTRO"), response.optString("NAME"),
                        rows(response)));
            }

            @Override
            public void failed() {
                eventBus.post(new c.g(false, "网络连接失败", null, null, null, null, null, null, null));
            }
        });
    }

    /**
     * 联系人或用户（手机号 phone）的资料，userId 是当前用户；结果为 c.f
     */
    public void a(String userId, final String phone) {
        Map<String, String> params = new HashMap<>();
        params.put("USERID", userId);
        params.put("PHONE", phone);
        post(NetConstancts.SHOW_PERSON, params, new Answer() {
            @Override
            public void done(JSONObject response) throws JSONException {
                if (!"1".equals(response.optString("SUCCESS"))) {
                    eventBus.post(new c.f(false, response.optString("MESSAGE", "获取资料失败"), null, null, null, null, null));
                    return;
                }
                // Only a non-empty ID is cached, the same rule as the team profile read above.
                if (!response.getString("ID").isEmpty()) {
                    ids.put(phone, response.getString("ID"));
                }
                eventBus.post(new c.f(true, null, response.getString("STATE"), response.optString("ICON"),
                        response.optString("INTRO"), response.optString("NAME"), rows(response)));
            }

            @Override
            public void failed() {
                eventBus.post(new c.f(false, "网络连接失败", null, null, null, null, null));
            }
        });
    }

    /**
     * 手机号 phone 的用户 id（资料已取到时；否则为 null）
     */
    public String id(String phone) {
        return ids.get(phone);
    }

    /**
     * Converts ROWS into items in server order, calling a with LABEL and b with VALUE; ROWS and
     * both keys must be present, because getJSONArray and getString throw otherwise.
     */
    private static List<com.galvivel.galvivel.bean.a> rows(JSONObject response) throws JSONException {
        List<com.galvivel.galvivel.bean.a> rows = new ArrayList<>();
        JSONArray array = response.getJSONArray("ROWS");
        for (int i = 0; i < array.length(); i++) {
            com.galvivel.galvivel.bean.a row = new com.galvivel.galvivel.bean.a();
            row.a(array.getJSONObject(i).getString("LABEL"));
            row.b(array.getJSONObject(i).getString("VALUE"));
            rows.add(row);
        }
        return rows;
    }

    /**
     * 用户 id 的二维码（分享链接）；结果为 c.h
     */
    public void a(String id) {
        Map<String, String> params = new HashMap<>();
        params.put("USERID", id);
        post(NetConstancts.USER_QR_CODE, params, new Answer() {
            @Override
            public void done(JSONObject response) {
                if ("1".equals(response.optString("SUCCESS"))) {
                    eventBus.post(new c.h(true, null, response.optString("QRCODE")));
                } else {
                    eventBus.post(new c.h(false, response.optString("MESSAGE", "生成二维码失败"), null));
                }
            }

            @Override
            public void failed() {
                eventBus.post(new c.h(false, "网络连接失败", null));
            }
        });
    }

    /**
     * 修改自己的联系人（手机号 phone）的 key（USERNAME 或 INTRO）；结果为 c.e
     */
    public void a(String userId, String phone, String key, String value) {
        editPerson(userId, phone, null, key, value);
    }

    private void editPerson(String userId, String phone, String teamId, String key, String value) {
        Map<String, String> params = new HashMap<>();
        params.put("USERID", userId);
        params.put("PHONE", phone);
        if (teamId != null) {
            params.put("TEAMID", teamId);
        }
        params.put("KEY", key);
        params.put("VALUE", value);
        // The result goes out as c.e through the constructor reference, and 修改失败 is the failure
        // text passed to post.
        post(NetConstancts.EDIT_PERSON, params, "修改失败", c.e::new);
    }

    /**
     * 修改团队成员（手机号 phone，状态 state）：key 不为 null 时把 key（USERNAME 或 INTRO）改为 value，结果为 c.e；
     * 否则把权限改为 permission（"0" 成员，"1" 管理员）或把分组从 oldGroupId 换到 newGroupId，结果为 c.i。
     * 不在团队中（teamId 为 null）时修改的是自己的联系人
     */
    public void a(final String userId, String state, final String phone, final String teamId, final String key,
                  final String value, final String oldGroupId, final String newGroupId, final String permission) {
        // INTRO, and any key when there is no team, go straight to EDIT_PERSON. Only a team name
        // change, such as key USERNAME with a teamId, needs the member's user id and
        // CHANGE_MEMBER_DATA. With key null the permission or group path below is always taken.
        if (key != null && (teamId == null || key.equals("INTRO"))) {
            editPerson(userId, phone, teamId, key, value);
            return;
        }
        person(userId, phone, teamId, new Found() {
            @Override
            public void found(String id) {
                // A lookup that answered without an id counts as not found and reuses failed, so
                // the user sees 没有找到该成员.
                if (id == null) {
                    failed();
                    return;
                }
                Map<String, String> params = new HashMap<>();
                params.put("USERID", id);
                params.put("TEAMID", teamId);
                if (key != null) {
                    // The new name is always sent as USERNAME, because only USERNAME can reach
                    // this point with a non-null key.
                    params.put("USERNAME", value);
                } else {
                    // Missing group ids are sent as empty strings instead of being left out.
                    params.put("OLDGROUPID", oldGroupId == null ? "" : oldGroupId);
                    params.put("NEWGROUPID", newGroupId == null ? "" : newGroupId);
                    // 第二代的权限 0 成员、1 管理员，对应第一代的角色 0、2
                    if ("0".equals(permission) || "1".equals(permission)) {
                        // Any permission other than "0" or "1", including null, leaves STATE out,
                        // so only the group fields are sent.
                        params.put("STATE", "1".equals(permission) ? "2" : "0");
                    }
                }
                post(NetConstancts.CHANGE_MEMBER_DATA, params, new Answer() {
                    @Override
                    public void done(JSONObject response) {
                        boolean success = "1".equals(response.optString("SUCCESS"));
                        String message = success ? "修改成功" : "修改失败";
                        // The key decides the event type: c.e for a name edit, c.i for a
                        // permission or group change.
                        eventBus.post(key != null ? new c.e(success, message) : new c.i(success, message));
                    }

                    @Override
                    public void failed() {
                        eventBus.post(key != null ? new c.e(false, "网络连接失败") : new c.i(false, "网络连接失败"));
                    }
                });
            }

            @Override
            public void failed() {
                eventBus.post(key != null ? new c.e(false, "没有找到该成员") : new c.i(false, "没有找到该成员"));
            }
        });
    }

    /**
     * Continuation for person: found receives the id, or null when the server returned no id, and
     * failed means the lookup request itself failed.
     */
    private interface Found {
        void found(String id);

        void failed();
    }

    /**
     * 手机号 phone 的用户 id：已知时直接给出，否则先取个人资料
     */
    private void person(String userId, final String phone, String teamId, final Found then) {
        // Only non-empty ids are ever stored, so a cache hit always gives a usable id and skips
        // the network call.
        if (ids.containsKey(phone)) {
            then.found(ids.get(phone));
            return;
        }
        Map<String, String> params = new HashMap<>();
        params.put("USERID", userId);
        params.put("PHONE", phone);
        if (teamId != null) {
            params.put("TEAMID", teamId);
        }
        post(NetConstancts.SHOW_PERSON, params, new Answer() {
            @Override
            public void done(JSONObject response) {
                String id = response.optString("ID");
                if ("1".equals(response.optString("SUCCESS")) && !id.isEmpty()) {
                    // Caching the id means a later edit or removal for the same phone skips
                    // SHOW_PERSON.
                    ids.put(phone, id);
                    then.found(id);
                } else {
                    then.found(null);
                }
            }

            @Override
            public void failed() {
                then.failed();
            }
        });
    }

    /**
     * 添加为联系人（flag 为来源，个人主页是 "1"）；结果为 c.a
     */
    public void b(String userId, String name, String phone, String flag) {
        Map<String, String> params = new HashMap<>();
        params.put("USERID", userId);
        params.put("NAME", name);
        params.put("PHONE", phone);
        params.put("TAG", flag);
        post(NetConstancts.ADD_CONTACT, params, "添加失败", c.a::new);
    }

    /**
     * 用短信邀请没有帐号的人（手机号 phone）使用应用，在团队中时一并邀请加入团队 teamId；结果为 c.b
     */
    public void b(String teamId, String userId, String phone) {
        Map<String, String> params = new HashMap<>();
        params.put("USERID", userId);
        params.put("PHONE", phone);
        // Without a team, TEAMID is left out entirely rather than sent empty.
        if (teamId != null) {
            params.put("TEAMID", teamId);
        }
        post(NetConstancts.INVITE_PERSON, params, "邀请失败", c.b::new);
    }

    /**
     * 从自己（手机号 myPhone）的联系人中删除手机号为 phone 的联系人；结果为 c.c_2
     */
    public void b(String myPhone, String phone) {
        Map<String, String> params = new HashMap<>();
        params.put("MYPHONE", myPhone);
        params.put("PHONE", phone);
        post(NetConstancts.DEL_CONTACT, params, "删除失败", c.c_2::new);
    }

    /**
     * 把成员（手机号 phone，在分组 groupId）移出团队 teamId，userId 是做这件事的创建者或管理员；结果为 c.d
     */
    public void c(final String teamId, final String userId, String phone, final String groupId) {
        person(userId, phone, teamId, new Found() {
            @Override
            public void found(String id) {
                if (id == null) {
                    failed();
                    return;
                }
                Map<String, String> params = new HashMap<>();
                params.put("USERID", id);
                // A null or empty groupId is sent as an empty string.
                params.put("GROUPID", TextUtils.isEmpty(groupId) ? "" : groupId);
                params.put("TEAMID", teamId);
                // MANAGEID carries the acting user and USERID the member being removed, which is
                // why the phone must first be resolved to the member's id.
                params.put("MANAGEID", userId);
                post(NetConstancts.DELETE_MEMBER, params, new Answer() {
                    @Override
                    public void done(JSONObject response) {
                        // SUCCESS defaults to "0" when missing, and any value other than "0"
                        // counts as success; for example, "1" reports 已移出团队, while "0" or a
                        // missing field reports the permission message.
                        boolean success = !"0".equals(response.optString("SUCCESS", "0"));
                        eventBus.post(new c.d(success, success ? "已移出团队" : "没有移出该成员的权限"));
                    }

                    @Override
                    public void failed() {
                        eventBus.post(new c.d(false, "网络连接失败"));
                    }
                });
            }

            @Override
            public void failed() {
                eventBus.post(new c.d(false, "没有找到该成员"));
            }
        });
    }

    /**
     * 关闭：注销界面
     */
    public void e() {
        unregister();
    }
}
