/*
 * Sends the group-management requests for one team (reorder, create, rename and delete) and
 * reports each outcome only by posting events on the shared EventBus, never through a return
 * value. Each method builds a parameter map and calls the inherited post with an Answer. That
 * Answer's done or failed callback posts one result event, or two after a successful create or
 * delete, where d.e follows the main event. The calls do not depend on each other, and d() calls
 * unregister.
 */
package com.galvivel.galvivel.presenter.c.b;

import android.content.Context;

import com.galvivel.galvivel.api.net.NetConstancts;
import com.galvivel.galvivel.c.a.h;
import com.galvivel.galvivel.presenter.Engine;
import com.galvivel.galvivel.presenter.c.c.d;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import io.rong.eventbus.EventBus;

/**
 * 分组管理：新建、改名、删除分组，保存分组顺序
 */
public class p extends Engine {

    public p(Context context, EventBus eventBus) {
        super(context, eventBus);
    }

    /**
     * 保存分组顺序（每项 GROUPID、GROUPSN），只有创建者和管理员可以；结果为 d.d_2，其中是服务器保存的顺序
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public void a(final ArrayList<Map<String, String>> list, String userId, String teamId) {
        // Each map becomes one JSON object, so its keys (GROUPID, GROUPSN) are sent unchanged
        // inside the GROUPS array.
        JSONArray groups = new JSONArray();
        for (Map<String, String> group : list) {
            groups.put(new JSONObject(group));
        }
        Map<String, Object> params = new HashMap<>();
        params.put("TEAMID", teamId);
        params.put("USERID", userId);
        params.put("GROUPS", groups);
        // The parameters go to post as a raw Map because the map holds a JSONArray value as well
        // as strings.
        post(NetConstancts.SORT_GROUP, (Map) params, new Answer() {
            @Override
            public void done(JSONObject response) throws JSONException {
                // Any SUCCESS value other than "1" counts as failure, and the event then carries a
                // copy of the list that was sent rather than an order from the server.
                if (!"1".equals(response.optString("SUCCESS"))) {
                    eventBus.post(new d.d_2(false, response.optString("MESSAGE", "分组排序失败"),
                            new ArrayList<Map<String, String>>(list)));
                    return;
                }
                List<Map<String, String>> order = new ArrayList<>();
                // getJSONArray and getString throw JSONException if GROUPS or a field is missing,
                // and done then ends without posting any event.
                JSONArray saved = response.getJSONArray("GROUPS");
                for (int i = 0; i < saved.length(); i++) {
                    // Only GROUPID and GROUPSN are kept from each saved entry, in the order the
                    // server returned them.
                    Map<String, String> group = new HashMap<>();
                    group.put("GROUPID", saved.getJSONObject(i).getString("GROUPID"));
                    group.put("GROUPSN", saved.getJSONObject(i).getString("GROUPSN"));
                    order.add(group);
                }
                eventBus.post(new d.d_2(true, response.optString("MESSAGE"), order));
            }

            @Override
            public void failed() {
                // A network failure also echoes a copy of the submitted list, so the event carries
                // the same kind of data as a server-side failure.
                eventBus.post(new d.d_2(false, "网络连接失败", new ArrayList<Map<String, String>>(list)));
            }
        });
    }

    /**
     * 新建分组（排在最后）；结果为 d.a，成功后再有 d.e
     */
    public void a(String teamId, final String groupName) {
        Map<String, String> params = new HashMap<>();
        params.put("TEAMID", teamId);
        params.put("GROUPNAME", groupName);
        // USERID is not passed in: it is the value h.b returns for "userId", turned into a string
        // with String.valueOf.
        params.put("USERID", String.valueOf(h.b(context, "userId", "")));
        post(NetConstancts.ADD_GROUP, params, new Answer() {
            @Override
            public void done(JSONObject response) {
                if ("1".equals(response.optString("SUCCESS"))) {
                    // The new group's GROUPID comes from the response, and the second event, d.e,
                    // is posted only on this success path.
                    eventBus.post(new d.a(true, "添加分组成功", groupName, response.optString("GROUPID")));
                    eventBus.post(new d.e(true, null));
                } else {
                    // Every reply other than "1" gets the same empty-or-duplicate-name message,
                    // whatever the server sent.
                    eventBus.post(new d.a(false, "分组名称为空或已经存在", groupName, null));
                }
            }

            @Override
            public void failed() {
                eventBus.post(new d.a(false, "网络连接失败", groupName, null));
            }
        });
    }

    /**
     * 分组改名；结果为 d.c
     */
    public void b(final String groupId, final String groupName) {
        Map<String, String> params = new HashMap<>();
        params.put("GROUPID", groupId);
        params.put("GROUPNAME", groupName);
        post(NetConstancts.MODIFY_GROUP, params, new Answer() {
            @Override
            public void done(JSONObject response) {
                boolean success = "1".equals(response.optString("SUCCESS"));
                // The group id and the requested name are echoed in every outcome, including
                // network failure.
                eventBus.post(new d.c(success, success ? "修改分组名称成功" : "分组名称为空或已经存在", groupId, groupName));
            }

            @Override
            public void failed() {
                eventBus.post(new d.c(false, "网络连接失败", groupId, groupName));
            }
        });
    }

    /**
     * 删除在列表中第 position 个（从 1 起）的分组，它的成员移入默认分组；结果为 d.b，成功后再有 d.e
     */
    public void a(String groupId, final int position) {
        Map<String, String> params = new HashMap<>();
        params.put("GROUPID", groupId);
        post(NetConstancts.DEL_GROUP, params, new Answer() {
            @Override
            public void done(JSONObject response) {
                // "1" is the only success code; "DEFAULT" marks a refused attempt to delete the
                // default group, and any other value is a generic failure.
                switch (response.optString("SUCCESS")) {
                    case "1":
                        // position is passed back unchanged in every outcome, and d.e follows only
                        // a successful delete.
                        eventBus.post(new d.b(true, "删除分组成功", position));
                        eventBus.post(new d.e(true, null));
                        break;
                    case "DEFAULT":
                        eventBus.post(new d.b(false, "默认分组不能删除", position));
                        break;
                    default:
                        eventBus.post(new d.b(false, "删除分组失败", position));
                        break;
                }
            }

            @Override
            public void failed() {
                eventBus.post(new d.b(false, "网络连接失败", position));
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
