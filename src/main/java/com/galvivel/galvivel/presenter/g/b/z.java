/*
 * Sends requests about one task (its log, deleting it, changing its level and changing its
 * schedule) and answers each on the event bus with one of the h event types. Every request starts
 * from params(taskId), which holds TASKID and USERID. The level and schedule calls add one more
 * field to that map. Each done() and failed() posts one event, so a subscriber hears back on both
 * paths. The failure events carry an empty list or echo the requested value.
 */
package com.galvivel.galvivel.presenter.g.b;

import android.content.Context;

import com.galvivel.galvivel.api.net.NetConstancts;
import com.galvivel.galvivel.presenter.Engine;
import com.galvivel.galvivel.presenter.g.c.h;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import io.rong.eventbus.EventBus;

/**
 * 任务详情引擎：日志，删除，等级，完成
 */
public class z extends Engine {

    public z(Context context, EventBus eventBus) {
        super(context, eventBus);
    }

    /**
     * Built anew on each call, so a LEVEL or SCHEDULE added for one request never leaks into
     * another.
     */
    private Map<String, String> params(String taskId) {
        Map<String, String> params = new HashMap<>();
        params.put("TASKID", taskId);
        params.put("USERID", j.userId(context));
        return params;
    }

    /**
     * 任务日志，每行的键为 USERID, USERNAME, ICON, CONTENT, TIME → h.b
     */
    public void a(String taskId) {
        post(NetConstancts.SHOW_TASK_LOG, params(taskId), new Answer() {
            @Override
            public void done(JSONObject response) throws JSONException {
                // Stays empty unless the response passes the check below, so h.b gets a non-null
                // list either way.
                List<Map<String, String>> log = new ArrayList<>();
                if (j.ok(response)) {
                    JSONArray rows = response.getJSONArray("LOGS");
                    for (int i = 0; i < rows.length(); i++) {
                        JSONObject row = rows.getJSONObject(i);
                        Map<String, String> map = new HashMap<>();
                        // Copies every key of the row, not only the five documented ones.
                        // optString turns numbers into text, so a TIME of 1700 becomes "1700".
                        for (Iterator<String> keys = row.keys(); keys.hasNext(); ) {
                            String key = keys.next();
                            map.put(key, row.optString(key));
                        }
                        log.add(map);
                    }
                }
                // The success flag comes from the same check that decided whether LOGS was read.
                eventBus.post(new h.b(j.ok(response), j.message(response), log));
            }

            @Override
            public void failed() {
                // An empty list rather than null, so subscribers can iterate without a null check.
                eventBus.post(new h.b(false, j.NET_ERROR, new ArrayList<Map<String, String>>()));
            }
        });
    }

    /**
     * 删除任务 → h.a
     */
    public void b(String taskId) {
        post(NetConstancts.DEL_TASK, params(taskId), new Answer() {
            @Override
            public void done(JSONObject response) {
                eventBus.post(new h.a(j.ok(response), j.message(response)));
            }

            @Override
            public void failed() {
                eventBus.post(new h.a(false, j.NET_ERROR));
            }
        });
    }

    /**
     * 任务等级 "1" 普通 / "2" 紧急 → h.c
     */
    public void b(String taskId, final String level) {
        // This overload of b changes the level; the single-argument b(String) deletes the task.
        Map<String, String> params = params(taskId);
        params.put("LEVEL", level);
        post(NetConstancts.CHANGE_TASK_LEVEL, params, new Answer() {
            @Override
            public void done(JSONObject response) {
                // The requested level is echoed, not a value read from the response. For example,
                // marking a task urgent gives "2" back to the subscriber.
                eventBus.post(new h.c(j.ok(response), j.message(response), level));
            }

            @Override
            public void failed() {
                // Echoed on failure too, so the subscriber still knows which level change did not
                // go through.
                eventBus.post(new h.c(false, j.NET_ERROR, level));
            }
        });
    }

    /**
     * 任务进度 "0" 未完成 / "100" 完成 → h.d
     */
    public void a(String taskId, final String schedule) {
        // This overload of a changes the schedule; the single-argument a(String) loads the log.
        Map<String, String> params = params(taskId);
        params.put("SCHEDULE", schedule);
        post(NetConstancts.CHANGE_TASK_SCHEDULE, params, new Answer() {
            @Override
            public void done(JSONObject response) {
                // Echoes the requested schedule, for example "100" after marking the task done.
                eventBus.post(new h.d(j.ok(response), j.message(response), schedule));
            }

            @Override
            public void failed() {
                // Echoed on failure as well, so the subscriber can tell which schedule change
                // failed.
                eventBus.post(new h.d(false, j.NET_ERROR, schedule));
            }
        });
    }
}
