/*
 * Handles the team home page: showing team data with its QR code, dissolving, leaving,
 * transferring, editing, and listing the user's teams, with every outcome posted as an f.* event
 * on the EventBus. Several flows chain requests inside done callbacks, so a later request starts
 * only after an earlier one has answered. The QR code follows the team data, dissolving follows a
 * creator check on SHOW_TEAM_META, and the team list fetches each intro one after another. No
 * fields are kept between calls; the user id is read through h.b for each request.
 */
package com.galvivel.galvivel.presenter.c.b;

import android.content.Context;
import android.text.TextUtils;

import com.galvivel.galvivel.api.net.NetConstancts;
import com.galvivel.galvivel.bean.VTeam;
import com.galvivel.galvivel.c.a.h;
import com.galvivel.galvivel.presenter.Engine;
import com.galvivel.galvivel.presenter.c.c.f;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import io.rong.eventbus.EventBus;

/**
 * 团队主页：团队资料和二维码，退出、解散、转让团队，修改名称和简介，刷新团队列表
 */
public class y extends Engine {

    public y(Context context, EventBus eventBus) {
        super(context, eventBus);
    }

    private String userId() {
        // The value is read on every call rather than cached, so each request uses whatever h.b
        // returns at that moment.
        return String.valueOf(h.b(context, "userId", ""));
    }

    /**
     * 团队资料：名称、简介两行，头像，二维码；结果为 f.c
     */
    public void a(final String teamId) {
        Map<String, String> params = new HashMap<>();
        params.put("TEAMID", teamId);
        params.put("USERID", userId());
        post(NetConstancts.SHOW_TEAM_META, params, new Answer() {
            @Override
            public void done(final JSONObject team) {
                // Only an explicit "0" counts as a missing team; any other SUCCESS value,
                // including none at all, goes on to build the rows.
                if ("0".equals(team.optString("SUCCESS"))) {
                    eventBus.post(new f.c(false, "团队不存在", null, null, null));
                    return;
                }
                // There are always two rows, name then intro, and optString gives "" for a missing
                // field.
                final List<com.galvivel.galvivel.bean.a> rows = new ArrayList<>();
                rows.add(row("名称", team.optString("TEAM_NAME")));
                rows.add(row("简介", team.optString("INTRO")));
                Map<String, String> params = new HashMap<>();
                params.put("TEAMID", teamId);
                // The QR request starts only after the team data has arrived. If it fails, success
                // is still posted with a null QR code, because the rows and icon are already
                // known.
                post(NetConstancts.TEAM_QR_CODE, params, new Answer() {
                    @Override
                    public void done(JSONObject code) {
                        // optString with a null default gives null, not "", when QRCODE is absent.
                        eventBus.post(new f.c(true, null, rows, code.optString("QRCODE", null), team.optString("ICON")));
                    }

                    @Override
                    public void failed() {
                        eventBus.post(new f.c(true, null, rows, null, team.optString("ICON")));
                    }
                });
            }

            @Override
            public void failed() {
                eventBus.post(new f.c(false, "网络连接失败", null, null, null));
            }
        });
    }

    private static com.galvivel.galvivel.bean.a row(String label, String value) {
        com.galvivel.galvivel.bean.a row = new com.galvivel.galvivel.bean.a();
        row.a(label);
        row.b(value);
        return row;
    }

    /**
     * 解散团队，只有创建者可以；结果为 f.b
     */
    public void a(final String teamId, String userId) {
        Map<String, String> params = new HashMap<>();
        params.put("TEAMID", teamId);
        params.put("USERID", userId);
        // The SHOW_TEAM_META lookup also serves as a permission check: STATE "1" is the creator
        // code (v.rank maps it to 2), and DEL_TEAM is sent only in that case.
        post(NetConstancts.SHOW_TEAM_META, params, new Answer() {
            @Override
            public void done(JSONObject team) {
                if ("0".equals(team.optString("SUCCESS"))) {
                    eventBus.post(new f.b(false, "团队不存在"));
                    return;
                }
                if (!"1".equals(team.optString("STATE"))) {
                    eventBus.post(new f.b(false, "只有团队的创建者可以解散团队"));
                    return;
                }
                Map<String, String> params = new HashMap<>();
                params.put("TEAMID", teamId);
                post(NetConstancts.DEL_TEAM, params, new Answer() {
                    @Override
                    public void done(JSONObject response) {
                        boolean success = "1".equals(response.optString("SUCCESS"));
                        eventBus.post(new f.b(success, success ? "团队已解散" : "解散团队失败"));
                    }

                    @Override
                    public void failed() {
                        eventBus.post(new f.b(false, "网络连接失败"));
                    }
                });
            }

            @Override
            public void failed() {
                eventBus.post(new f.b(false, "网络连接失败"));
            }
        });
    }

    /**
     * 退出团队（创建者不能退出）；结果为 f.a
     */
    public void a(String teamId, String phone, String userId) {
        Map<String, String> params = new HashMap<>();
        params.put("TEAMID", teamId);
        params.put("USERID", userId);
        // Only TEAMID and USERID are sent, and every reply other than "1" is reported with the
        // message that the creator cannot leave.
        post(NetConstancts.EXIT_TEAM, params, new Answer() {
            @Override
            public void done(JSONObject response) {
                boolean success = "1".equals(response.optString("SUCCESS"));
                eventBus.post(new f.a(success, success ? "已退出团队" : "退出失败，创建者不能退出团队"));
            }

            @Override
            public void failed() {
                eventBus.post(new f.a(false, "网络连接失败"));
            }
        });
    }

    /**
     * 当前用户（手机号 phone）的团队列表，每个团队带简介；结果为 f.d
     */
    public void b(String phone) {
        Map<String, String> params = new HashMap<>();
        params.put("USERID", userId());
        post(NetConstancts.SHOW_TEAM, params, new Answer() {
            @Override
            public void done(JSONObject response) throws JSONException {
                if (!"1".equals(response.optString("SUCCESS"))) {
                    eventBus.post(new f.d(false, "获取团队列表失败", new ArrayList<VTeam>()));
                    return;
                }
                // TEAM_ID is required (getString throws without it), while the other fields
                // default to "". The intro starts as "" so that a team whose intro lookup fails
                // still has a non-null intro.
                JSONArray list = response.getJSONArray("TEAM_LIST");
                List<VTeam> teams = new ArrayList<>();
                for (int i = 0; i < list.length(); i++) {
                    JSONObject item = list.getJSONObject(i);
                    VTeam team = new VTeam();
                    team.setId(item.getString("TEAM_ID"));
                    team.setTeamName(item.optString("TEAM_NAME"));
                    team.setTeamLogo(item.optString("ICON"));
                    team.setOwnerId(item.optString("OWNERID"));
                    team.setIntro("");
                    teams.add(team);
                }
                // Starts the intro chain at index 0; the f.d success event is posted by intros,
                // not here.
                intros(teams, 0);
            }

            @Override
            public void failed() {
                eventBus.post(new f.d(false, "网络连接失败", new ArrayList<VTeam>()));
            }
        });
    }

    /**
     * 逐个取团队的简介，取完后发出列表
     */
    private void intros(final List<VTeam> teams, final int index) {
        // The chain ends when index reaches the size. With 3 teams this happens after requests for
        // indexes 0, 1 and 2, and an empty list posts at once.
        if (index == teams.size()) {
            eventBus.post(new f.d(true, null, teams));
            return;
        }
        Map<String, String> params = new HashMap<>();
        params.put("TEAMID", teams.get(index).getId());
        params.put("USERID", userId());
        // Only one request runs at a time, because the next index starts from this callback, so N
        // teams take N round trips in order. A failure keeps that team's "" intro and moves on
        // without stopping the list.
        post(NetConstancts.SHOW_TEAM_META, params, new Answer() {
            @Override
            public void done(JSONObject team) {
                teams.get(index).setIntro(team.optString("INTRO"));
                intros(teams, index + 1);
            }

            @Override
            public void failed() {
                intros(teams, index + 1);
            }
        });
    }

    /**
     * 把团队转让给成员 newOwnerId，当前用户成为普通成员；结果为 f.f_2
     */
    public void b(String teamId, String newOwnerId) {
        Map<String, String> params = new HashMap<>();
        params.put("TEAMID", teamId);
        params.put("USERID", userId());
        params.put("NEWOWNERID", newOwnerId);
        // Uses the post overload that takes a fallback message and the f.f_2 constructor reference
        // in place of an Answer.
        post(NetConstancts.TRANSFER_TEAM, params, "转让失败", f.f_2::new);
    }

    /**
     * 修改团队名称和简介；结果为 f.e
     */
    public void b(String teamId, final String name, final String intro) {
        // An empty or null name is refused locally, and no request is sent.
        if (TextUtils.isEmpty(name)) {
            eventBus.post(new f.e(false, "团队名称不能为空", intro, name));
            return;
        }
        Map<String, String> params = new HashMap<>();
        params.put("TEAMID", teamId);
        params.put("TEAMNAME", name);
        // A null intro is sent as "", so the request never carries a null value.
        params.put("INTRO", intro == null ? "" : intro);
        post(NetConstancts.EDIT_TEAM, params, new Answer() {
            @Override
            public void done(JSONObject response) {
                boolean success = "1".equals(response.optString("SUCCESS"));
                // The reply echoes the submitted name and intro so subscribers can show the values
                // that were sent.
                eventBus.post(new f.e(success, success ? null : "修改团队资料失败", intro == null ? "" : intro, name));
            }

            @Override
            public void failed() {
                eventBus.post(new f.e(false, "网络连接失败", intro, name));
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
