/*
 * Loads a team's ordered groups together with their members, and adds members to a group, posting
 * the results as e.b and c.d events. Loading chains two requests, group order first and then
 * member data, and members() joins the two responses by group name, converts role codes through
 * rank() and works out the caller's permission. A successful load stores the team id and its
 * default group id in fields. A later add with no group reuses those fields for the same team; for
 * any other team the add first asks the server for DEFAULTGROUPID.
 */
package com.galvivel.galvivel.presenter.c.b;

import android.content.Context;
import android.text.TextUtils;

import com.galvivel.galvivel.api.net.NetConstancts;
import com.galvivel.galvivel.bean.VContacts;
import com.galvivel.galvivel.bean.VGroup;
import com.galvivel.galvivel.bean.VMember;
import com.galvivel.galvivel.c.a.h;
import com.galvivel.galvivel.presenter.Engine;
import com.galvivel.galvivel.presenter.c.c.c;
import com.galvivel.galvivel.presenter.c.c.e;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import io.rong.eventbus.EventBus;

/**
 * 团队成员：平铺或按分组，添加成员
 */
public class v extends Engine {

    /**
     * 最近一次获取成员时团队的默认分组
     */
    private String teamId;
    /**
     * Set together with teamId only at the end of a successful members(). Both fields stay null
     * until the first success, and a failed load leaves their previous values in place.
     */
    private String defaultGroupId;

    public v(Context context, EventBus eventBus) {
        super(context, eventBus);
    }

    /**
     * 获取团队的分组（按顺序）和成员，以及手机号为 phone 的当前用户的权限；结果为 e.b
     */
    public void a(final String phone, final String teamId) {
        Map<String, String> params = new HashMap<>();
        params.put("TEAMID", teamId);
        // Group order is fetched first, and the member request is sent only from its success
        // branch, so members() always receives both responses together.
        post(NetConstancts.SHOW_GROUP_ORDER, params, new Answer() {
            @Override
            public void done(final JSONObject order) throws JSONException {
                if (!"1".equals(order.optString("SUCCESS"))) {
                    noMembers(order.optString("MESSAGE", "获取团队成员失败"));
                    return;
                }
                Map<String, String> params = new HashMap<>();
                params.put("TEAMID", teamId);
                post(NetConstancts.SHOW_GROUP_DATA, params, new Answer() {
                    @Override
                    public void done(JSONObject users) throws JSONException {
                        if (!"1".equals(users.optString("SUCCESS"))) {
                            noMembers("获取团队成员失败");
                            return;
                        }
                        // A missing USERLIST, GROUPS or group field makes members() throw
                        // JSONException out of this callback, and no event is posted.
                        members(phone, teamId, order, users);
                    }

                    @Override
                    public void failed() {
                        noMembers("网络连接失败");
                    }
                });
            }

            @Override
            public void failed() {
                noMembers("网络连接失败");
            }
        });
    }

    /**
     * Every failure posts the same shape: no permission and no default group, empty group and
     * contact lists, and flag "0", so subscribers never receive null lists.
     */
    private void noMembers(String message) {
        eventBus.post(new e.b(false, message, null, null, new ArrayList<VGroup>(), "0", new ArrayList<VContacts>()));
    }

    /**
     * 合并分组顺序（getGroupOrder.do）和成员（getTeamUser.do，按分组名称列出）；
     * 权限换成第二代的值：创建者 2，管理员 1，成员 0
     */
    private void members(String phone, String teamId, JSONObject order, JSONObject users) throws JSONException {
        // The caller is found by comparing this stored id with each row's USERID; the phone
        // argument gives a second way to match.
        String userId = String.valueOf(h.b(context, "userId", ""));
        JSONObject userList = users.getJSONObject("USERLIST");
        JSONArray groupOrder = order.getJSONArray("GROUPS");
        List<VGroup> groups = new ArrayList<>();
        List<VContacts> all = new ArrayList<>();
        String permission = null;
        for (int i = 0; i < groupOrder.length(); i++) {
            JSONObject item = groupOrder.getJSONObject(i);
            VGroup group = new VGroup();
            group.setGroupId(item.getString("GROUPID"));
            group.setGroupName(item.getString("GROUPNAME"));
            group.setGroupSn(item.getString("GROUPSN"));
            List<VMember> members = new ArrayList<>();
            // Members are keyed by group name, not id. A group with no members has no array,
            // optJSONArray returns null, and the loop guard then leaves the group empty with num
            // 0.
            JSONArray rows = userList.optJSONArray(group.getGroupName());
            for (int j = 0; rows != null && j < rows.length(); j++) {
                JSONObject row = rows.getJSONObject(j);
                // rank converts the first-generation STATE into the new permission, for example
                // STATE "1" (creator) gives 2, and that one value fills both state and permission.
                int rank = rank(row.optString("STATE"));
                VMember member = new VMember();
                // number() turns a missing or non-numeric USERID into 0 instead of throwing.
                member.setUserId(number(row.optString("USERID")));
                member.setUserName(row.optString("USERNAME"));
                member.setIcon(row.optString("ICON"));
                member.setPhone(row.optString("PHONE"));
                member.setState(rank);
                member.setPermission(rank);
                member.setReState(number(row.optString("RESTATE")));
                member.setGroupId(group.getGroupId());
                member.setGroupName(group.getGroupName());
                member.setTeamId(number(teamId));
                members.add(member);

                VContacts contacts = new VContacts();
                contacts.setId(row.optString("USERID"));
                contacts.setName(member.getUserName());
                contacts.setPhone(member.getPhone());
                contacts.setHeadUrl(member.getIcon());
                // The tag holds the rank as text, for example "1" for an administrator.
                contacts.setTag(String.valueOf(rank));
                all.add(contacts);

                // && binds tighter than ||, so the caller matches by user id, or by phone only
                // when phone is non-empty. If several rows match, the last one's rank wins.
                if (row.optString("USERID").equals(userId) || !TextUtils.isEmpty(phone) && phone.equals(member.getPhone())) {
                    permission = String.valueOf(rank);
                }
            }
            group.setMemberList(members);
            group.setNum(members.size());
            groups.add(group);
        }
        // permission stays null when no row matched the caller, so a non-member gets a failure
        // event even though all the groups were parsed.
        if (permission == null) {
            noMembers("你不是该团队的成员");
            return;
        }
        this.teamId = teamId;
        // DEFAULTGROUPID must be present in the order response, because getString throws if it is
        // absent.
        defaultGroupId = order.getString("DEFAULTGROUPID");
        // The flag is "1" only with more than one group: three groups give "1", a lone default
        // group gives "0".
        eventBus.post(new e.b(true, null, permission, defaultGroupId, groups, groups.size() > 1 ? "1" : "0", all));
    }

    /**
     * 添加成员（每项 USERNAME、PHONE）到分组 groupId，为 null 时到默认分组；结果为 c.d
     */
    public void a(final String teamId, String groupId, final String userId, final ArrayList<Map<String, String>> list) {
        // An empty or null selection is refused locally, and no request is sent.
        if (list == null || list.isEmpty()) {
            eventBus.post(new c.d(false, "请选择要添加的成员"));
            return;
        }
        // The target group is chosen in this order: an explicit non-empty groupId, then the cached
        // default when teamId equals the last loaded team, otherwise a SHOW_GROUP_ORDER request
        // for that team's DEFAULTGROUPID.
        if (!TextUtils.isEmpty(groupId)) {
            addMembers(teamId, groupId, userId, list);
        } else if (teamId != null && teamId.equals(this.teamId)) {
            addMembers(teamId, defaultGroupId, userId, list);
        } else {
            Map<String, String> params = new HashMap<>();
            params.put("TEAMID", teamId);
            post(NetConstancts.SHOW_GROUP_ORDER, params, new Answer() {
                @Override
                public void done(JSONObject response) throws JSONException {
                    if (!"1".equals(response.optString("SUCCESS"))) {
                        eventBus.post(new c.d(false, response.optString("MESSAGE", "添加失败")));
                        return;
                    }
                    addMembers(teamId, response.getString("DEFAULTGROUPID"), userId, list);
                }

                @Override
                public void failed() {
                    eventBus.post(new c.d(false, "网络连接失败"));
                }
            });
        }
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private void addMembers(String teamId, String groupId, String userId, List<Map<String, String>> list) {
        JSONArray phones = new JSONArray();
        try {
            for (Map<String, String> member : list) {
                // Each entry is sent as PHONE and NAME, with NAME taken from the map's USERNAME
                // key.
                phones.put(new JSONObject().put("PHONE", member.get("PHONE")).put("NAME", member.get("USERNAME")));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Map<String, Object> params = new HashMap<>();
        params.put("TEAMID", teamId);
        params.put("GROUPID", groupId);
        params.put("USERID", userId);
        params.put("PHONES", phones);
        // The parameters go to post as a raw Map because PHONES is a JSONArray, not a string.
        post(NetConstancts.ADD_NUMBERS, (Map) params, new Answer() {
            @Override
            public void done(JSONObject response) {
                // "-1" is the only code reported as a missing team; any value other than "1" and
                // "-1" is a generic failure.
                switch (response.optString("SUCCESS")) {
                    case "1":
                        eventBus.post(new c.d(true, "添加成功"));
                        break;
                    case "-1":
                        eventBus.post(new c.d(false, "团队不存在"));
                        break;
                    default:
                        eventBus.post(new c.d(false, "添加失败"));
                        break;
                }
            }

            @Override
            public void failed() {
                eventBus.post(new c.d(false, "网络连接失败"));
            }
        });
    }

    /**
     * 第一代的角色（1 创建者，2 管理员，0 成员）换成第二代的权限（2，1，0）
     */
    static int rank(String state) {
        // state comes from optString, so a missing STATE arrives as "" and falls through to 0.
        switch (state) {
            case "1":
                return 2;
            case "2":
                return 1;
            default:
                return 0;
        }
    }

    private static int number(String text) {
        try {
            // The text is trimmed first, so " 12 " gives 12, while "" or "abc" throw
            // NumberFormatException and give 0.
            return Integer.parseInt(text.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * 关闭：注销界面
     */
    public void d() {
        unregister();
    }
}
