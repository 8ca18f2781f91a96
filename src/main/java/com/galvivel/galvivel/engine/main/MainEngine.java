/*
 * Backs the main screen by fetching a Rong chat token, a user's name and icon, and the team list
 * from the server. It also reads users, teams and chat history from the local database, posting
 * each result as a MainEvent inner event on the shared EventBus. queryTeamList replaces the stored
 * team table on each successful fetch, and queryTeamListDB and clearTeamData later read or empty
 * that copy. getUserData hands its reply to NetEngine.parseUserData with the database manager, and
 * addOrUpdate writes history without posting anything.
 */
package com.galvivel.galvivel.engine.main;

import android.content.Context;
import android.util.Log;

import com.android.volley.VolleyError;
import com.galvivel.galvivel.api.net.VolleyResultCallback;
import com.galvivel.galvivel.engine.BaseEngine;
import com.galvivel.galvivel.engine.NetEngine;
import com.galvivel.galvivel.engine.main.events.MainEvent;
import com.galvivel.galvivel.model.mail.VHistory;
import com.galvivel.galvivel.model.mail.VTeam;

import de.greenrobot.event.EventBus;

import io.rong.imlib.model.Message;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MainEngine extends BaseEngine {
    private MainEvent mainEvent = new MainEvent();

    public MainEngine(Context context, EventBus eventBus) {
        super(context, eventBus);
    }

    public void queryRongToken(String userId, String userName) {
        getNetImpl().queryRongToken(userId, userName, new VolleyResultCallback() {
            @Override
            public void onSuccess(JSONObject result) {
                try {
                    // A code "1" reply with an empty ROTOKEN posts failure with an empty message.
                    // A reply missing ROTOKEN or SUCCESS throws, and nothing is posted.
                    if (result.getString("SUCCESS").equals("1")) {
                        String roToken = result.getString("ROTOKEN");
                        if (roToken == null || roToken.equals("")) {
                            getEventBus().post(mainEvent.new MainRongToken(false, "", roToken));
                        } else {
                            getEventBus().post(mainEvent.new MainRongToken(true, "", roToken));
                        }
                    } else {
                        getEventBus().post(mainEvent.new MainRongToken(false, "获取roToken失败", ""));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(VolleyError error) {
                getEventBus().post(mainEvent.new MainRongToken(false, "获取roToken失败", ""));
            }
        });
    }

    /**
     * userid is final so the callback can pass it, together with the database manager, to
     * parseUserData.
     */
    public void getUserData(final String userid) {
        getNetImpl().queryUData(userid, new VolleyResultCallback() {
            @Override
            public void onSuccess(JSONObject result) {
                NetEngine.parseUserData(userid, getDbManager(), result);
            }

            @Override
            public void onError(VolleyError error) {
            }
        });
    }

    public void getMessageById(final String id) {
        getNetImpl().queryUNameAndIcon(id, new VolleyResultCallback() {
            @Override
            public void onSuccess(JSONObject result) {
                Log.d("获取用户信息", result.toString());
                try {
                    if (result.getString("SUCCESS").equals("1")) {
                        // Success carries the requested id next to NAME and ICON, so subscribers
                        // can match each reply to its request. A missing NAME or ICON throws, and
                        // nothing is posted.
                        getEventBus().post(mainEvent.new MainGetMessageById(true, result.getString("NAME"), result.getString("ICON"),id));
                    } else {
                        getEventBus().post(mainEvent.new MainGetMessageById(false));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(VolleyError error) {
                getEventBus().post(mainEvent.new MainGetMessageById(false));
            }
        });
    }

    public void queryTeamList(String uid) {
        getNetImpl().queryTeamList(uid, new VolleyResultCallback() {
            @Override
            public void onSuccess(JSONObject result) {
                // A null result from parseTeam counts as failure and leaves the stored teams
                // untouched. A non-null list, even an empty one, clears the table first and then
                // inserts each team, so an empty list leaves the table empty.
                List<VTeam> teams = NetEngine.parseTeam(result);
                if (teams != null) {
                    getDbManager().deleteAllTeam();
                    for (int index = 0; index < teams.size(); index++) {
                        getDbManager().insertTeam(teams.get(index));
                    }
                    getEventBus().post(mainEvent.new MainTeamList(true, teams));
                } else {
                    getEventBus().post(mainEvent.new MainTeamList(false, teams));
                }
            }

            @Override
            public void onError(VolleyError error) {
                getEventBus().post(mainEvent.new MainTeamList(false, null));
            }
        });
    }

    public void queryUser(int userId, Message message) {
        // Posts the stored user together with the given message unchanged, so the subscriber can
        // pair them.
        getEventBus().post(mainEvent.new MainQueryUserEvent(true, getDbManager().queryUser(userId), message));
    }

    public void queryAllUser() {
        getEventBus().post(mainEvent.new MainQueryAllUserEvent(true, getDbManager().queryAllUser()));
    }

    public void queryTeamListDB(int uid) {
        List<VTeam> teamList = new ArrayList<VTeam>();
        // Copies the database result into a new list, so the posted list is separate from the one
        // queryAllTeam returned.
        teamList.addAll(getDbManager().queryAllTeam());
        getEventBus().post(mainEvent.new MainTeamListDB(true, teamList));
    }

    public void addOrUpdate(VHistory history) {
        int type = getDbManager().isExist(history.getTeamId(), history.getUserId());
        // Only a result of 3 adds a new history entry. Every other result updates the stored
        // message for this team and user pair.
        if (type == 3) {
            getDbManager().addHistory(history);
        } else {
            getDbManager().updateMessage(history.getMessage(), history.getTeamId(), history.getUserId());
        }
    }

    public void clearTeamData() {
        // Removes every stored team, so a later queryTeamListDB posts an empty list until
        // queryTeamList succeeds again.
        getDbManager().deleteAllTeam();
    }
}
