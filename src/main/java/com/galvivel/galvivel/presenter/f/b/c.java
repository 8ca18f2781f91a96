/*
 * Keeps each user's system notices on the device and handles what the user does with them,
 * reporting every outcome as a presenter.f.c.b event. save() stores incoming notices, and load()
 * and f() read them back. a(), b() and c() accept, refuse or mark one notice read; network answers
 * go through answerJoin() and answerProject(), which both end in answered(). settle() writes a new
 * status both into the notice object and into storage. Every storage method is static and runs
 * under one shared lock, so engine instances and outside callers never interleave their
 * read-modify-write of the preferences file.
 */
package com.galvivel.galvivel.presenter.f.b;

import android.content.Context;
import android.content.SharedPreferences;

import com.galvivel.galvivel.api.net.NetConstancts;
import com.galvivel.galvivel.bean.VProject;
import com.galvivel.galvivel.bean.b;
import com.galvivel.galvivel.c.a.h;
import com.galvivel.galvivel.presenter.Engine;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import io.rong.eventbus.EventBus;

/**
 * 系统通知：主页保存的推送通知，同意或拒绝加入团队的申请和项目邀请，通知里的项目。
 * 通知按用户存在本机（单独的偏好文件，退出登录不清除）；状态 "0" 未处理，"1" 已同意，"2" 已拒绝，"3" 已读
 */
public class c extends Engine {

    private static final String NET_ERROR = "网络连接失败";
    private static final String FILE = "system_notices";
    /**
     * Static so that every instance and the static save() share it; each stored list is read,
     * changed and written back whole, so two unsynchronised writers could drop each other's
     * entries.
     */
    private static final Object lock = new Object();

    public c(Context context, EventBus eventBus) {
        super(context, eventBus);
    }

    /**
     * Stringifies whatever h.b returns for the "userId" key, with "" as the fallback; this id
     * selects the stored notice list and is sent as USERID or MANAGEID.
     */
    private String userId() {
        return String.valueOf(h.b(context, "userId", ""));
    }

    /**
     * 当前用户的所有通知 → presenter.f.c.b.d
     */
    public void f() {
        // Reads synchronously on the calling thread and always posts a successful event, with an
        // empty list when nothing is stored.
        eventBus.post(new com.galvivel.galvivel.presenter.f.c.b.d(true, null, load(context, userId())));
    }

    /**
     * 同意（index 为它在列表里的位置）：加入团队的申请放进团队的默认分组（第一代的 joinTeam2.do），
     * 项目邀请则加入项目（answerProject.do）→ presenter.f.c.b.a；申请已由别的管理员处理时 → presenter.f.c.b.c
     */
    public void a(final b notice, final int index) {
        // A join answer needs a group id, so accepting first asks SHOW_GROUP_ORDER for the team's
        // DEFAULTGROUPID; refusing skips this request and sends "0".
        if ("join".equals(notice.getOperation())) {
            Map<String, String> params = new HashMap<>();
            params.put("TEAMID", notice.getTargetUserId());
            post(NetConstancts.SHOW_GROUP_ORDER, params, new Answer() {
                @Override
                public void done(JSONObject response) {
                    String groupId = response.optString("DEFAULTGROUPID");
                    // An empty DEFAULTGROUPID also counts as failure, since the join answer cannot
                    // be sent without a group.
                    if (!"1".equals(response.optString("SUCCESS")) || groupId.isEmpty()) {
                        eventBus.post(new com.galvivel.galvivel.presenter.f.c.b.a(false,
                                response.optString("MESSAGE", "团队不存在"), null, index));
                        return;
                    }
                    answerJoin(notice, index, "pass", groupId);
                }

                @Override
                public void failed() {
                    eventBus.post(new com.galvivel.galvivel.presenter.f.c.b.a(false, NET_ERROR, null, index));
                }
            });
        } else if ("inviteProject".equals(notice.getOperation())) {
            answerProject(notice, index, "1");
        } else {
            // Notices with any other operation have nothing to answer, but a failure is still
            // posted with the accept event type so the caller always hears back.
            eventBus.post(new com.galvivel.galvivel.presenter.f.c.b.a(false, "该通知不需要处理", null, index));
        }
    }

    /**
     * 拒绝：加入团队的申请（joinTeam2.do）或项目邀请（answerProject.do）→ presenter.f.c.b.b_2；
     * 申请已由别的管理员处理时 → presenter.f.c.b.c
     */
    public void b(b notice, int index) {
        if ("join".equals(notice.getOperation())) {
            answerJoin(notice, index, "refuse", "0");
        } else if ("inviteProject".equals(notice.getOperation())) {
            answerProject(notice, index, "2");
        } else {
            eventBus.post(new com.galvivel.galvivel.presenter.f.c.b.b_2(false, "该通知不需要处理", null, index));
        }
    }

    /**
     * 标为已读 → presenter.f.c.b.c
     */
    public void c(b notice, int index) {
        // Marking read needs no request, so the status is stored before the event is posted and
        // the event always reports success.
        settle(notice, "3");
        eventBus.post(new com.galvivel.galvivel.presenter.f.c.b.c(true, null, "3", index));
    }

    /**
     * 通知里的项目（项目邀请的 getTargetUserId()）→ presenter.g.c.f.d
     */
    public void d(String projectId) {
        Map<String, String> params = new HashMap<>();
        params.put("PROJECTID", projectId);
        params.put("USERID", userId());
        post(NetConstancts.SHOW_PROJECT, params, new Answer() {
            @Override
            public void done(JSONObject response) throws JSONException {
                if (!"1".equals(response.optString("SUCCESS"))) {
                    eventBus.post(new com.galvivel.galvivel.presenter.g.c.f.d(false,
                            response.optString("MESSAGE", "项目不存在"), null));
                    return;
                }
                // getJSONObject throws JSONException when PROJECT is missing, and done() declares
                // it, so that case is left to whatever invokes done().
                eventBus.post(new com.galvivel.galvivel.presenter.g.c.f.d(true, null,
                        project(response.getJSONObject("PROJECT"))));
            }

            @Override
            public void failed() {
                eventBus.post(new com.galvivel.galvivel.presenter.g.c.f.d(false, NET_ERROR, null));
            }
        });
    }

    /**
     * 关闭：注销界面
     */
    public void e() {
        unregister();
    }

    /**
     * 团队管理员答复加入申请：申请人是通知的发出者，团队是通知的对象
     */
    private void answerJoin(final b notice, final int index, final String operation, String groupId) {
        Map<String, String> params = new HashMap<>();
        params.put("TEAMID", notice.getTargetUserId());
        params.put("USERID", notice.getSourceUserId());
        params.put("MANAGEID", userId());
        params.put("GROUPID", groupId);
        params.put("OPERATION", operation);
        // pass decides which event type answered() posts and whether the stored status becomes "1"
        // or "2".
        final boolean pass = operation.equals("pass");
        post(NetConstancts.CHECK_NOTIFICATION, params, new Answer() {
            @Override
            public void done(JSONObject response) {
                // SUCCESS "1" is a normal answer and anything unlisted, including a missing value,
                // is a failure. "2" stores the notice as read ("3") and posts a successful c event
                // whether the user accepted or refused.
                switch (response.optString("SUCCESS")) {
                    case "1":
                        answered(notice, index, pass, true, pass ? "已同意加入团队" : "已拒绝加入团队");
                        break;
                    case "2":
                        settle(notice, "3");
                        eventBus.post(new com.galvivel.galvivel.presenter.f.c.b.c(true, "该申请已由其他管理员处理",
                                "3", index));
                        break;
                    default:
                        answered(notice, index, pass, false, "操作失败");
                        break;
                }
            }

            @Override
            public void failed() {
                answered(notice, index, pass, false, NET_ERROR);
            }
        });
    }

    /**
     * 答复项目邀请：ANSWER "1" 加入，"2" 拒绝
     */
    private void answerProject(final b notice, final int index, String answer) {
        Map<String, String> params = new HashMap<>();
        params.put("PROJECTID", notice.getTargetUserId());
        params.put("USERID", userId());
        params.put("ANSWER", answer);
        final boolean accept = answer.equals("1");
        post(NetConstancts.ANSWER_PROJECT, params, new Answer() {
            @Override
            public void done(JSONObject response) {
                // The server's MESSAGE is passed on for both success and failure, and is empty
                // when absent.
                answered(notice, index, accept, "1".equals(response.optString("SUCCESS")), response.optString("MESSAGE"));
            }

            @Override
            public void failed() {
                answered(notice, index, accept, false, NET_ERROR);
            }
        });
    }

    /**
     * Posts an a event for accept or a b_2 event for refuse, and stores the new status only when
     * the server succeeded, so a failed request leaves the stored notice unchanged and the event
     * carries a null status. Example: refusing a project invite that succeeds stores "2" and posts
     * b_2(true, message, "2", index).
     */
    private void answered(b notice, int index, boolean accept, boolean success, String message) {
        String status = accept ? "1" : "2";
        if (success) {
            settle(notice, status);
        }
        if (accept) {
            eventBus.post(new com.galvivel.galvivel.presenter.f.c.b.a(success, message, success ? status : null, index));
        } else {
            eventBus.post(new com.galvivel.galvivel.presenter.f.c.b.b_2(success, message, success ? status : null, index));
        }
    }

    /**
     * Updates the notice object the caller holds, then the stored entry with the same message id,
     * so the list on screen and storage agree without reloading.
     */
    private void settle(b notice, String status) {
        notice.a(status);
        setStatus(context, userId(), notice.c(), status);
    }

    /** 项目：SCHEDULE 是完成的任务所占的比例（0..1），VProject 的进度是百分数 */
    private static VProject project(JSONObject json) {
        VProject project = new VProject();
        project.setId(json.optInt("PROJECTID"));
        project.setTitle(json.optString("TITLE"));
        project.setIntro(json.optString("INTRO"));
        project.setIcon(json.optString("ICON"));
        project.setQrCode(json.optString("QRCODE"));
        // SCHEDULE is scaled by 100 and rounded, and a missing value gives 0; for example 0.456
        // becomes 45.6, which rounds to 46.
        project.setSchedule(Math.round(json.optDouble("SCHEDULE", 0) * 100));
        project.setTaskCount(json.optInt("TASKCOUNT"));
        project.setJoinCount(json.optInt("JOINCOUNT"));
        return project;
    }

    /*************************** 本机保存的通知 ***************************/

    /**
     * 保存一条推送来的通知给该用户：消息 id 换成本机的顺序号（补零，按字符串排序即按先后），状态缺省为 "0"
     */
    public static void save(Context context, String userId, b notice) {
        synchronized (lock) {
            SharedPreferences prefs = context.getSharedPreferences(FILE, Context.MODE_PRIVATE);
            // One counter in the file is shared by every user, so ids stay unique across users;
            // the first saved notice gets 1.
            long sequence = prefs.getLong("sequence", 0) + 1;
            // Zero-padding to twelve digits keeps string order equal to numeric order, e.g.
            // sequence 7 becomes "000000000007", which sorts before "000000000010".
            notice.e(String.format(Locale.US, "%012d", sequence));
            if (notice.getStatus() == null) {
                notice.a("0");
            }
            JSONArray array = array(prefs, userId);
            try {
                array.put(new JSONObject().put("status", notice.getStatus())
                        .put("sourceUserId", notice.getSourceUserId()).put("targetUserId", notice.getTargetUserId())
                        .put("message", notice.getMessage()).put("messageId", notice.c())
                        .put("operation", notice.getOperation()));
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
            // Counter and list are written in one edit so they cannot drift apart. apply() writes
            // to disk in the background but updates the in-memory preferences at once, and the
            // next locked read sees that update.
            prefs.edit().putLong("sequence", sequence).putString(key(userId), array.toString()).apply();
        }
    }

    /**
     * 该用户保存的通知，先到的在前
     */
    static List<b> load(Context context, String userId) {
        synchronized (lock) {
            JSONArray array = array(context.getSharedPreferences(FILE, Context.MODE_PRIVATE), userId);
            List<b> list = new ArrayList<>();
            // save() only appends, so reading in stored order puts the earliest notice first.
            for (int i = 0; i < array.length(); i++) {
                JSONObject json = array.optJSONObject(i);
                b notice = new b();
                // Missing fields fall back: status to "0", messageId to an empty string, and the
                // rest to null.
                notice.a(json.optString("status", "0"));
                notice.b(json.optString("sourceUserId", null));
                notice.c(json.optString("targetUserId", null));
                notice.d(json.optString("message", null));
                notice.e(json.optString("messageId"));
                notice.f(json.optString("operation", null));
                list.add(notice);
            }
            return list;
        }
    }

    private static void setStatus(Context context, String userId, String messageId, String status) {
        synchronized (lock) {
            SharedPreferences prefs = context.getSharedPreferences(FILE, Context.MODE_PRIVATE);
            JSONArray array = array(prefs, userId);
            for (int i = 0; i < array.length(); i++) {
                JSONObject json = array.optJSONObject(i);
                // Every entry with a matching messageId is updated; with no match the list is
                // written back unchanged.
                if (json != null && json.optString("messageId").equals(messageId)) {
                    try {
                        json.put("status", status);
                    } catch (JSONException e) {
                        throw new IllegalStateException(e);
                    }
                }
            }
            prefs.edit().putString(key(userId), array.toString()).apply();
        }
    }

    /**
     * Each user gets a separate key in the same file, e.g. user id 42 uses "notices_42".
     */
    private static String key(String userId) {
        return "notices_" + userId;
    }

    private static JSONArray array(SharedPreferences prefs, String userId) {
        try {
            // A missing key reads as "[]" and unparsable text yields an empty array, so callers
            // never see a JSONException; the next write then replaces the unparsable value.
            return new JSONArray(prefs.getString(key(userId), "[]"));
        } catch (JSONException e) {
            return new JSONArray();
        }
    }
}
