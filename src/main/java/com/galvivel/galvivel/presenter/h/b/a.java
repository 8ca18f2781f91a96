/*
 * Runs keyword searches against the SEARCH endpoint, one request per category, and posts the
 * parsed results on the event bus. Each public method a to e only picks a category. search() sends
 * USERID, CATEGORY and the trimmed keyword; item() turns each element of LIST into the matching
 * bean; event() wraps the list in the category's event type. event() is the only overridable step,
 * so subclass b reuses the whole request and parsing path and swaps only the event classes. b() is
 * separate: it fetches the user's own phone and falls back to a stored value.
 */
package com.galvivel.galvivel.presenter.h.b;

import android.content.Context;

import com.galvivel.galvivel.api.net.NetConstancts;
import com.galvivel.galvivel.bean.VContacts;
import com.galvivel.galvivel.bean.VMember;
import com.galvivel.galvivel.bean.VProject;
import com.galvivel.galvivel.bean.VTask;
import com.galvivel.galvivel.bean.VTeam;
import com.galvivel.galvivel.presenter.Engine;
import com.galvivel.galvivel.presenter.d.b.ExploreEngine;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import io.rong.eventbus.EventBus;

/**
 * 全局搜索：联系人、团队、项目、任务和发现中含关键字的、当前用户看得到的那些（search.do，一类一次请求），
 * 结果为 presenter.h.c.a 的事件。单类搜索 presenter.h.b.b 继承它，只换事件
 */
public class a extends Engine {

    /**
     * These are also the CATEGORY values sent to the server. They are package-visible so subclass
     * b can switch on the same values.
     */
    static final String CONTACT = "CONTACT", TEAM = "TEAM", PROJECT = "PROJECT", TASK = "TASK", EXPLORE = "EXPLORE";

    public a(Context context, EventBus eventBus) {
        super(context, eventBus);
    }

    /** 联系人 → h.c.a.a_2 */
    public void a(String keyword) {
        search(CONTACT, keyword);
    }

    /** 团队 → h.c.a.e */
    public void b(String keyword) {
        search(TEAM, keyword);
    }

    /** 项目 → h.c.a.c */
    public void c(String keyword) {
        search(PROJECT, keyword);
    }

    /** 任务 → h.c.a.d */
    public void d(String keyword) {
        search(TASK, keyword);
    }

    /** 发现 → h.c.a.b */
    public void e(String keyword) {
        search(EXPLORE, keyword);
    }

    /**
     * 自己的手机号（帐号的手机号，取不到时用偏好 "phone"）→ h.c.a.f
     */
    public void b() {
        Map<String, String> params = new HashMap<>();
        params.put("USERID", userId());
        post(NetConstancts.SHOW_USER_EXTRA, params, new Answer() {
            @Override
            public void done(JSONObject response) {
                // Success needs both SUCCESS "1" and a non-empty PHONE. Anything else goes through
                // the same fallback as a network failure.
                if ("1".equals(response.optString("SUCCESS")) && !response.optString("PHONE").isEmpty()) {
                    eventBus.post(new com.galvivel.galvivel.presenter.h.c.a.f(true, null, response.optString("PHONE")));
                } else {
                    failed();
                }
            }

            @Override
            public void failed() {
                String phone = String.valueOf(com.galvivel.galvivel.c.a.h.b(context, "phone", ""));
                // The success flag here only means a phone was found: an empty fallback gives
                // false, and any non-empty value gives true.
                eventBus.post(new com.galvivel.galvivel.presenter.h.c.a.f(!phone.isEmpty(), null, phone));
            }
        });
    }

    /**
     * 一类的结果事件
     */
    protected Object event(String category, boolean success, String message, ArrayList list) {
        // Any unmatched category, EXPLORE included, falls to the explore event, matching item()'s
        // default parse.
        switch (category) {
            case CONTACT:
                return new com.galvivel.galvivel.presenter.h.c.a.a_2(success, message, list);
            case TEAM:
                return new com.galvivel.galvivel.presenter.h.c.a.e(success, message, list);
            case PROJECT:
                return new com.galvivel.galvivel.presenter.h.c.a.c(success, message, list);
            case TASK:
                return new com.galvivel.galvivel.presenter.h.c.a.d(success, message, list);
            default:
                return new com.galvivel.galvivel.presenter.h.c.a.b(success, message, list);
        }
    }

    private void search(final String category, String keyword) {
        Map<String, String> params = new HashMap<>();
        params.put("USERID", userId());
        params.put("CATEGORY", category);
        // A null keyword is sent as an empty string, and surrounding spaces are removed, so "  abc
        // " becomes "abc".
        params.put("KEYWORD", keyword == null ? "" : keyword.trim());
        post(NetConstancts.SEARCH, params, new Answer() {
            @Override
            public void done(JSONObject response) throws JSONException {
                // A non-success response still posts an event of the right category. It carries an
                // empty list and the server MESSAGE, or the default text when MESSAGE is absent.
                if (!"1".equals(response.optString("SUCCESS"))) {
                    eventBus.post(event(category, false, response.optString("MESSAGE", "搜索失败"), new ArrayList()));
                    return;
                }
                // getJSONArray throws if LIST is missing, so such a reply leaves done() with a
                // JSONException instead of posting here.
                JSONArray found = response.getJSONArray("LIST");
                ArrayList list = new ArrayList();
                for (int i = 0; i < found.length(); i++) {
                    list.add(item(category, found.getJSONObject(i)));
                }
                // Items keep the server's order, and the message is null on success.
                eventBus.post(event(category, true, null, list));
            }

            @Override
            public void failed() {
                // Both failure paths carry an empty list, never null.
                eventBus.post(event(category, false, "网络错误", new ArrayList()));
            }
        });
    }

    private String userId() {
        // The same stored value is used both by search and by the phone lookup.
        return String.valueOf(com.galvivel.galvivel.c.a.h.b(context, "userId", ""));
    }

    /*************************** 各类结果的解析 ***************************/

    private static Object item(String category, JSONObject json) throws JSONException {
        // Must switch on the same category values as event(), so each list holds the bean type its
        // event expects.
        switch (category) {
            case CONTACT:
                return contact(json);
            case TEAM:
                return team(json);
            case PROJECT:
                return project(json);
            case TASK:
                return task(json);
            default:
                return ExploreEngine.explore(json);
        }
    }

    /** 联系人：ID 是帐号的用户 id（没有帐号时为 null） */
    private static VContacts contact(JSONObject json) {
        VContacts contacts = new VContacts();
        // optString gives "" for a missing key, so an absent or empty ID becomes null here.
        contacts.setId(json.optString("ID").isEmpty() ? null : json.optString("ID"));
        contacts.setName(json.optString("NAME"));
        contacts.setPhone(json.optString("PHONE"));
        contacts.setTag(json.optString("TAG"));
        // An empty HEADURL becomes null, which the contact row treats as having no picture.
        contacts.setHeadUrl(json.optString("HEADURL").isEmpty() ? null : json.optString("HEADURL"));
        return contacts;
    }

    /** 团队：PERMISSION 是当前用户在团队中的身份（0 成员，1 创建者，2 管理员） */
    private static VTeam team(JSONObject json) {
        VTeam team = new VTeam();
        team.setId(json.optString("TEAMID"));
        team.setTeamName(json.optString("TEAMNAME"));
        team.setIntro(json.optString("INTRO"));
        team.setTeamLogo(json.optString("ICON"));
        team.setOwnerId(json.optString("OWNERID"));
        team.setMemberNum(json.optString("MEMBERNUM"));
        team.setPermission(json.optString("PERMISSION"));
        return team;
    }

    /** 项目：SCHEDULE 是完成的任务所占的比例（0..1），VProject 的进度是百分数 */
    private static VProject project(JSONObject json) {
        VProject project = new VProject();
        project.setId(json.optInt("PROJECTID"));
        project.setTitle(json.optString("TITLE"));
        project.setIntro(json.optString("INTRO"));
        project.setIcon(json.optString("ICON"));
        project.setQrCode(json.optString("QRCODE"));
        // The 0..1 ratio becomes a rounded percentage: 0.456 becomes 45.6, which rounds to 46. A
        // missing SCHEDULE gives 0.
        project.setSchedule(Math.round(json.optDouble("SCHEDULE", 0) * 100));
        project.setTaskCount(json.optInt("TASKCOUNT"));
        project.setJoinCount(json.optInt("JOINCOUNT"));
        return project;
    }

    /** 任务：TIME 是截止时间，MEMBERS 是任务的成员 */
    private static VTask task(JSONObject json) throws JSONException {
        VTask task = new VTask();
        task.setTaskId(json.optInt("TASKID"));
        task.setProjectId(json.optInt("PROJECTID"));
        task.setContent(json.optString("CONTENT"));
        task.setTime(json.optString("TIME"));
        task.setLevel(json.optString("LEVEL"));
        task.setSchedule(json.optString("SCHEDULE"));
        List<VMember> members = new ArrayList<>();
        // Unlike the other fields, MEMBERS is required. A missing array throws JSONException,
        // which fails the whole search reply.
        JSONArray list = json.getJSONArray("MEMBERS");
        for (int i = 0; i < list.length(); i++) {
            JSONObject member = list.getJSONObject(i);
            VMember vMember = new VMember();
            // optInt gives 0 when USERID or STATE is missing or not a number.
            vMember.setUserId(member.optInt("USERID"));
            vMember.setUserName(member.optString("USERNAME"));
            vMember.setIcon(member.optString("ICON"));
            vMember.setPhone(member.optString("PHONE"));
            vMember.setState(member.optInt("STATE"));
            members.add(vMember);
        }
        task.setMissionList(members);
        return task;
    }
}
