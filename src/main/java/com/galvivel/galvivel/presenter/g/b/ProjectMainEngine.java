/*
 * Sends the project-page requests (show, join, quit and edit) and reports the first three on the
 * event bus as ProjectEvents objects. Every request starts from params, so it carries PROJECTID
 * and the current user. The success test, message text, project parser and network-error text come
 * from the shared static helpers in j. Callers get no return value: done handles a parsed reply
 * and failed handles the failure path, and each posts the matching event for subscribers.
 */
package com.galvivel.galvivel.presenter.g.b;

import android.content.Context;

import com.galvivel.galvivel.api.net.NetConstancts;
import com.galvivel.galvivel.presenter.Engine;
import com.galvivel.galvivel.presenter.g.c.ProjectEvents;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

import io.rong.eventbus.EventBus;

/**
 * 项目主页引擎：项目资料，加入、退出项目，修改名称和简介
 */
public class ProjectMainEngine extends Engine {

    public ProjectMainEngine(Context context, EventBus eventBus) {
        super(context, eventBus);
    }

    /**
     * Builds a fresh map on each call, so callers can add keys such as ANSWER or TITLE without
     * affecting other requests.
     */
    private Map<String, String> params(String projectId) {
        Map<String, String> params = new HashMap<>();
        params.put("PROJECTID", projectId);
        params.put("USERID", j.userId(context));
        return params;
    }

    /**
     * 项目资料 → ProjectEvents.InfoResult
     */
    public void loadProject(String projectId) {
        post(NetConstancts.SHOW_PROJECT, params(projectId), new Answer() {
            @Override
            public void done(JSONObject response) throws JSONException {
                // Only SUCCESS "1" counts as success, and then PROJECT must be present because
                // getJSONObject throws when it is missing. On success the event carries the parsed
                // VProject; any other reply posts a null project.
                if (j.ok(response)) {
                    eventBus.post(new ProjectEvents.InfoResult(true, j.message(response),
                            j.project(response.getJSONObject("PROJECT"))));
                } else {
                    eventBus.post(new ProjectEvents.InfoResult(false, j.message(response), null));
                }
            }

            @Override
            public void failed() {
                // The failure path posts the shared network-error text with a null project, the
                // same shape as a refused reply.
                eventBus.post(new ProjectEvents.InfoResult(false, j.NET_ERROR, null));
            }
        });
    }

    /**
     * 加入项目（受邀或扫码） → ProjectEvents.JoinResult
     */
    public void joinProject(String projectId) {
        Map<String, String> params = params(projectId);
        // Join is sent as ANSWER "1" to the answer endpoint. The join and quit events carry only
        // the success flag and the server message.
        params.put("ANSWER", "1");
        post(NetConstancts.ANSWER_PROJECT, params, new Answer() {
            @Override
            public void done(JSONObject response) {
                eventBus.post(new ProjectEvents.JoinResult(j.ok(response), j.message(response)));
            }

            @Override
            public void failed() {
                eventBus.post(new ProjectEvents.JoinResult(false, j.NET_ERROR));
            }
        });
    }

    /**
     * 退出项目 → ProjectEvents.QuitResult
     */
    public void quitProject(String projectId) {
        post(NetConstancts.QUIT_PROJECT, params(projectId), new Answer() {
            @Override
            public void done(JSONObject response) {
                eventBus.post(new ProjectEvents.QuitResult(j.ok(response), j.message(response)));
            }

            @Override
            public void failed() {
                eventBus.post(new ProjectEvents.QuitResult(false, j.NET_ERROR));
            }
        });
    }

    /**
     * 保存名称和简介；界面随即关闭，不等结果，所以不发事件
     */
    public void updateProject(String projectId, String title, String intro) {
        Map<String, String> params = params(projectId);
        params.put("TITLE", title);
        // A null intro is sent as an empty string, while the title is sent as given.
        params.put("INTRO", intro == null ? "" : intro);
        // Both callbacks are empty, so neither success nor failure of the edit reaches any
        // subscriber.
        post(NetConstancts.EDIT_PROJECT, params, new Answer() {
            @Override
            public void done(JSONObject response) {
            }

            @Override
            public void failed() {
            }
        });
    }
}
