/*
 * Loads a project's members and tasks, a task's members, or a project's members alone, and sends
 * member invitations. It also holds the package-private parsing helpers that the other project
 * engines in this package call. These helpers fix the shared reply contract: SUCCESS "1" means
 * success and MESSAGE defaults to "". The list-carrying events get empty lists on failure, so
 * their subscribers never receive null lists from these paths.
 */
package com.galvivel.galvivel.presenter.g.b;

import android.content.Context;

import com.galvivel.galvivel.api.net.NetConstancts;
import com.galvivel.galvivel.bean.VMember;
import com.galvivel.galvivel.bean.VProject;
import com.galvivel.galvivel.bean.VTask;
import com.galvivel.galvivel.presenter.Engine;
import com.galvivel.galvivel.presenter.g.c.d;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import io.rong.eventbus.EventBus;

/**
 * 项目详情引擎：项目成员与任务，邀请成员，任务成员
 */
public class j extends Engine {

    /**
     * Shared failure text used by the failure callbacks in this package's project engines.
     */
    static final String NET_ERROR = "网络错误";

    public j(Context context, EventBus eventBus) {
        super(context, eventBus);
    }

    /**
     * 项目成员与任务 → d.b
     */
    public void a(String projectId) {
        Map<String, String> params = new HashMap<>();
        params.put("PROJECTID", projectId);
        // The current user is sent with the request, as in every read here. The invite is the
        // exception: there the caller passes the user id.
        params.put("USERID", userId(context));
        post(NetConstancts.SHOW_PROJECT_DETAIL, params, new Answer() {
            @Override
            public void done(JSONObject response) throws JSONException {
                if (ok(response)) {
                    // MEMBERS and TASKS must both be present as arrays. getJSONArray throws
                    // otherwise, and then no event is posted.
                    eventBus.post(new d.b(true, message(response), members(response.getJSONArray("MEMBERS")),
                            tasks(response.getJSONArray("TASKS"))));
                } else {
                    failed(message(response));
                }
            }

            @Override
            public void failed() {
                failed(NET_ERROR);
            }

            // Builds the failure event in one place, so a refused reply and a request failure
            // differ only in their message.
            private void failed(String message) {
                eventBus.post(new d.b(false, message, new ArrayList<VMember>(), new ArrayList<VTask>()));
            }
        });
    }

    /**
     * 邀请成员加入项目，members 每项含 USERNAME, PHONE → d.a
     */
    public void a(String projectId, String userId, List<Map<String, String>> members) {
        JSONArray list = new JSONArray();
        for (Map<String, String> member : members) {
            // Copies each map key by key into a JSON object. members must not be null, because the
            // loop dereferences it.
            list.put(new JSONObject(member));
        }
        Map<String, String> params = new HashMap<>();
        params.put("PROJECTID", projectId);
        params.put("USERID", userId);
        params.put("MEMBERS", list.toString());
        post(NetConstancts.ADD_PROJECT_MEMBERS, params, new Answer() {
            @Override
            public void done(JSONObject response) {
                eventBus.post(new d.a(ok(response), message(response)));
            }

            @Override
            public void failed() {
                eventBus.post(new d.a(false, NET_ERROR));
            }
        });
    }

    /**
     * 任务成员 → d.d_2
     */
    public void b(final String taskId) {
        // The taskId is echoed in every event, so subscribers can match a reply to the task they
        // asked about.
        Map<String, String> params = new HashMap<>();
        params.put("TASKID", taskId);
        params.put("USERID", userId(context));
        post(NetConstancts.SHOW_TASK, params, new Answer() {
            @Override
            public void done(JSONObject response) throws JSONException {
                if (ok(response)) {
                    eventBus.post(new d.d_2(true, message(response),
                            members(response.getJSONObject("TASK").getJSONArray("MEMBERS")), taskId));
                } else {
                    eventBus.post(new d.d_2(false, message(response), new ArrayList<VMember>(), taskId));
                }
            }

            @Override
            public void failed() {
                eventBus.post(new d.d_2(false, NET_ERROR, new ArrayList<VMember>(), taskId));
            }
        });
    }

    /**
     * 项目成员 → d.c
     */
    public void c(final String projectId) {
        Map<String, String> params = new HashMap<>();
        params.put("PROJECTID", projectId);
        params.put("USERID", userId(context));
        // Uses the same endpoint as a(projectId) but reads only MEMBERS, and echoes projectId so
        // subscribers can tell replies apart.
        post(NetConstancts.SHOW_PROJECT_DETAIL, params, new Answer() {
            @Override
            public void done(JSONObject response) throws JSONException {
                if (ok(response)) {
                    eventBus.post(new d.c(true, message(response), members(response.getJSONArray("MEMBERS")), projectId));
                } else {
                    eventBus.post(new d.c(false, message(response), new ArrayList<VMember>(), projectId));
                }
            }

            @Override
            public void failed() {
                eventBus.post(new d.c(false, NET_ERROR, new ArrayList<VMember>(), projectId));
            }
        });
    }

    /*************************** 项目引擎共用的解析 ***************************/

    /** 当前用户 id（偏好 "userId"） */
    static String userId(Context context) {
        // String.valueOf turns whatever value comes back for "userId" into text, with "" as the
        // default.
        return String.valueOf(com.galvivel.galvivel.c.a.h.b(context, "userId", ""));
    }

    static boolean ok(JSONObject response) {
        // Requires an exact match on the string "1". A missing SUCCESS gives "" from optString and
        // so counts as false.
        return "1".equals(response.optString("SUCCESS"));
    }

    static String message(JSONObject response) {
        return response.optString("MESSAGE", "");
    }

    /** 项目：SCHEDULE 是完成的任务所占的比例（0..1），VProject 的进度是百分数（0..100） */
    static VProject project(JSONObject json) {
        VProject project = new VProject();
        // optInt gives 0 when a numeric field is missing or not numeric, here and for the counts
        // below.
        project.setId(json.optInt("PROJECTID"));
        project.setTitle(json.optString("TITLE"));
        project.setIntro(json.optString("INTRO"));
        project.setIcon(json.optString("ICON"));
        project.setQrCode(json.optString("QRCODE"));
        // Scales the 0..1 ratio to a rounded percentage, and a missing SCHEDULE gives 0. For
        // example, 0.666 becomes 66.6 and rounds to 67.
        project.setSchedule(Math.round(json.optDouble("SCHEDULE", 0) * 100));
        project.setTaskCount(json.optInt("TASKCOUNT"));
        project.setJoinCount(json.optInt("JOINCOUNT"));
        return project;
    }

    static List<VProject> projects(JSONArray array) throws JSONException {
        List<VProject> list = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            list.add(project(array.getJSONObject(i)));
        }
        return list;
    }

    /** 成员：STATE "0" 已邀请未答复，"1" 已加入 */
    static VMember member(JSONObject json) {
        VMember member = new VMember();
        member.setUserId(json.optInt("USERID"));
        member.setUserName(json.optString("USERNAME"));
        member.setIcon(json.optString("ICON"));
        member.setPhone(json.optString("PHONE"));
        // A missing STATE reads as 0, which is the same as invited but not yet answered.
        member.setState(json.optInt("STATE"));
        return member;
    }

    /**
     * Parses element by element. An entry that is not an object throws JSONException and aborts
     * the whole list.
     */
    static List<VMember> members(JSONArray array) throws JSONException {
        List<VMember> list = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            list.add(member(array.getJSONObject(i)));
        }
        return list;
    }

    /** 任务：TIME 是截止时间 "yyyy-M-d H:m"，LEVEL "1"/"2"，SCHEDULE "0"/"100" */
    static VTask task(JSONObject json) throws JSONException {
        VTask task = new VTask();
        task.setTaskId(json.optInt("TASKID"));
        task.setProjectId(json.optInt("PROJECTID"));
        task.setContent(json.optString("CONTENT"));
        task.setTime(json.optString("TIME"));
        task.setLevel(json.optString("LEVEL"));
        task.setSchedule(json.optString("SCHEDULE"));
        // Each task must carry its own MEMBERS array; a task without one makes the whole tasks
        // parse throw.
        task.setMissionList(members(json.getJSONArray("MEMBERS")));
        return task;
    }

    static List<VTask> tasks(JSONArray array) throws JSONException {
        List<VTask> list = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            list.add(task(array.getJSONObject(i)));
        }
        return list;
    }
}
