/*
 * Fetches the projects the current user has joined and posts them on the event bus. It uses j's
 * user id, success test, message and project parser.
 */
package com.galvivel.galvivel.presenter.g.b;

import android.content.Context;

import com.galvivel.galvivel.api.net.NetConstancts;
import com.galvivel.galvivel.bean.VProject;
import com.galvivel.galvivel.presenter.Engine;
import com.galvivel.galvivel.presenter.g.c.e;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import io.rong.eventbus.EventBus;

/**
 * 我的项目引擎
 */
public class o extends Engine {

    public o(Context context, EventBus eventBus) {
        super(context, eventBus);
    }

    /**
     * 拉取当前用户已加入的项目 → presenter.g.c.e
     */
    public void e() {
        Map<String, String> params = new HashMap<>();
        params.put("USERID", j.userId(context));
        post(NetConstancts.SHOW_USER_PROJECT, params, new Answer() {
            @Override
            public void done(JSONObject response) throws JSONException {
                if (j.ok(response)) {
                    // PROJECT_LIST must be present on success. Each entry goes through j.project,
                    // so the schedules arrive as percentages.
                    eventBus.post(new e(true, j.message(response), j.projects(response.getJSONArray("PROJECT_LIST"))));
                } else {
                    // A refused reply and a request failure both post an empty list rather than
                    // null, so the screen can clear its list directly.
                    eventBus.post(new e(false, j.message(response), new ArrayList<VProject>()));
                }
            }

            @Override
            public void failed() {
                eventBus.post(new e(false, j.NET_ERROR, new ArrayList<VProject>()));
            }
        });
    }
}
