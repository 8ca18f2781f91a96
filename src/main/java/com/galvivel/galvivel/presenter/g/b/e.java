/*
 * Creates and edits tasks, sending the member lists as JSON array strings and posting the outcome
 * on the event bus. Both requests use the current user from j.userId, j's success test and
 * message, and j.NET_ERROR on the failure path.
 */
package com.galvivel.galvivel.presenter.g.b;

import android.content.Context;

import com.galvivel.galvivel.api.net.NetConstancts;
import com.galvivel.galvivel.presenter.Engine;
import com.galvivel.galvivel.presenter.g.c.c;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import io.rong.eventbus.EventBus;

/**
 * 新建、编辑任务引擎；成员以 MEMBERPHONE 指明
 */
public class e extends Engine {

    public e(Context context, EventBus eventBus) {
        super(context, eventBus);
    }

    /**
     * Copies each member map into one JSON object with the same keys. A null list gives "[]", so
     * the server always receives an array string; for example, one map {PHONE=1} gives
     * [{"PHONE":"1"}].
     */
    private static String array(List<Map<String, Object>> members) {
        JSONArray list = new JSONArray();
        if (members != null) {
            for (Map<String, Object> member : members) {
                list.put(new JSONObject(member));
            }
        }
        return list.toString();
    }

    /**
     * 新建任务，deadline 为 "yyyy-M-d H:m" → c.a
     */
    public void a(String projectId, String content, String deadline, List<Map<String, Object>> members) {
        Map<String, String> params = new HashMap<>();
        params.put("PROJECTID", projectId);
        params.put("USERID", j.userId(context));
        params.put("CONTENT", content);
        // The deadline string is passed through without any format check.
        params.put("DEADLINE", deadline);
        params.put("MEMBERS", array(members));
        post(NetConstancts.CREATE_TASK, params, new Answer() {
            @Override
            public void done(JSONObject response) {
                // The new TASKID is read only when SUCCESS is "1"; any other reply gives a null
                // id.
                eventBus.post(new c.a(j.ok(response), j.message(response),
                        j.ok(response) ? response.optString("TASKID") : null));
            }

            @Override
            public void failed() {
                eventBus.post(new c.a(false, j.NET_ERROR, null));
            }
        });
    }

    /**
     * 编辑任务：新的内容和截止时间，deleted 中的成员离开任务，added 中的加入 → c.b
     */
    public void a(String taskId, String content, String deadline, List<Map<String, Object>> deleted,
                  List<Map<String, Object>> added) {
        Map<String, String> params = new HashMap<>();
        params.put("TASKID", taskId);
        params.put("USERID", j.userId(context));
        params.put("CONTENT", content);
        params.put("DEADLINE", deadline);
        // Removals and additions are sent as separate arrays. Passing null or empty lists for both
        // sends two "[]" values, which leaves membership as it was.
        params.put("DELMEMBERS", array(deleted));
        params.put("ADDMEMBERS", array(added));
        post(NetConstancts.EDIT_TASK, params, new Answer() {
            @Override
            public void done(JSONObject response) {
                eventBus.post(new c.b(j.ok(response), j.message(response)));
            }

            @Override
            public void failed() {
                eventBus.post(new c.b(false, j.NET_ERROR));
            }
        });
    }
}
