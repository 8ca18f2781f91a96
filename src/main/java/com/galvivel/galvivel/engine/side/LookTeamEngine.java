/*
 * Runs the team-page actions: dissolving a team, leaving a team and fetching a team's details.
 * Each runs as an asynchronous network call, and its outcome is posted as an event on the EventBus
 * passed to the constructor. Each public method hands a VolleyResultCallback to the base class's
 * network helper. That callback reads the SUCCESS string from the JSON reply and posts a success
 * or failure event built on the one LookTeamEvent instance. For delete and exit, a successful
 * reply also removes the team row from the local database before the event is posted. Methods
 * return at once, and results arrive only as events.
 */
package com.galvivel.galvivel.engine.side;

import android.content.Context;
import android.util.Log;

import com.android.volley.VolleyError;
import com.galvivel.galvivel.api.net.VolleyResultCallback;
import com.galvivel.galvivel.engine.BaseEngine;
import com.galvivel.galvivel.engine.side.events.LookTeamEvent;

import de.greenrobot.event.EventBus;

import org.json.JSONException;
import org.json.JSONObject;

/**
 *  我的团队页引擎
 */
public class LookTeamEngine extends BaseEngine {

    /**
     * Outer instance needed to create the inner event classes (lookTeamEvent.new ...); every event
     * this engine posts is built on this one object.
     */
    private LookTeamEvent lookTeamEvent;

    public LookTeamEngine(Context context, EventBus eventBus) {
        super(context, eventBus);
        lookTeamEvent = new LookTeamEvent();
    }

    /**
     * 删除团队
     * @param teamId
     */
    public void deleteTeam(final String teamId) {

        getNetImpl().delTeam(teamId, new VolleyResultCallback() {
            @Override
            public void onSuccess(JSONObject result) {

                try {
                    // Only the exact string "1" counts as success; any other value, including "0",
                    // posts the failure event. A reply without SUCCESS throws JSONException, which
                    // is only printed, so no event is posted for it.
                    if (result.getString("SUCCESS").equals("1")) {

                        // The local row is removed before the event is posted, so a subscriber
                        // rereading the database no longer finds the team. teamId must parse as an
                        // int, e.g. "12" gives row 12.
                        getDbManager().deleteTeam(Integer.parseInt(teamId));

                        getEventBus().post(
                                lookTeamEvent.new LookTeamDeleteTeamEvent(true, "解散团队成功")
                        );
                    } else {

                        getEventBus().post(
                                lookTeamEvent.new LookTeamDeleteTeamEvent(false, "解散团队失败")
                        );
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            // Transport or server errors post the same failure event as a non-"1" reply, so
            // subscribers cannot tell the two apart.
            @Override
            public void onError(VolleyError error) {

                getEventBus().post(
                        lookTeamEvent.new LookTeamDeleteTeamEvent(false, "解散团队失败")
                );
            }
        });
    }

    /**
     * 退出团队
     * @param userId
     * @param teamId
     */
    public void exitTeam(String userId, final String teamId) {
        // The network call takes teamId before userId, the reverse of this method's parameter
        // order.
        getNetImpl().exitTeam(teamId, userId, new VolleyResultCallback() {

            @Override
            public void onSuccess(JSONObject result) {

                try {
                    // SUCCESS is parsed to an int, so "1" and "01" both count as success here,
                    // unlike the string comparison in deleteTeam. A non-numeric value throws
                    // NumberFormatException, caught below without posting any event.
                    int successCode = Integer.parseInt(result.getString("SUCCESS").toString());

                    if (successCode == 1) {
                        // Same local deletion as in deleteTeam, done before the success event is
                        // posted.
                        getDbManager().deleteTeam(Integer.parseInt(teamId));

                        getEventBus().post(
                                lookTeamEvent.new LookTeamExitTeamEvent(true, "退出团队成功")
                        );
                    } else {
                        getEventBus().post(
                                lookTeamEvent.new LookTeamExitTeamEvent(false, "退出团队失败")
                        );
                    }

                } catch (NumberFormatException e) {
                    e.printStackTrace();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(VolleyError error) {

                getEventBus().post(
                        lookTeamEvent.new LookTeamExitTeamEvent(false, "退出团队失败")
                );
            }
        });
    }

    /**
     * 查询团队资料
     */
    public void queryTeamMeta(String userId, String teamId) {
        // As in exitTeam, teamId goes before userId in the network call.
        getNetImpl().queryTeamData(teamId, userId, new VolleyResultCallback() {

            @Override
            public void onSuccess(JSONObject result) {

                Log.d("我的团队", "response:" + result.toString());

                try {

                    // Only "0" is treated as failure; every other SUCCESS value takes the success
                    // branch. That branch then needs STATE, TEAM_NAME, ICON and INTRO, and if any
                    // is missing, getString throws before the event is built, so nothing is
                    // posted.
                    if(result.getString("SUCCESS").equals("0")) {
                        // Failure events carry empty strings for the four team fields, so the
                        // event has the same shape on both paths.
                        getEventBus().post(
                                lookTeamEvent.new LookTeamQueryTeamEvent(
                                        false,
                                        "更新团队信息失败",
                                        "",
                                        "",
                                        "",
                                        ""
                                )
                        );

                    } else {

                        getEventBus().post(
                                lookTeamEvent.new LookTeamQueryTeamEvent(
                                        true,
                                        "",
                                        result.getString("STATE"),
                                        result.getString("TEAM_NAME"),
                                        result.getString("ICON"),
                                        result.getString("INTRO")
                                )
                        );
                    }

                } catch (NumberFormatException e) {
                    e.printStackTrace();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(VolleyError error) {

                getEventBus().post(
                        lookTeamEvent.new LookTeamQueryTeamEvent(
                                false,
                                "更新团队信息失败",
                                "",
                                "",
                                "",
                                ""
                        )
                );
            }
        });
    }

}
