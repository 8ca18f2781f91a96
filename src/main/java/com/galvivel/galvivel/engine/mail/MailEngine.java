/*
 * Feeds the contact list screen. It refreshes a team's groups from the server into the local
 * database and reads groups with their members, a single member, or a team from the database. It
 * also records a discussion both locally and on the server, posting each outcome as an event on
 * the engine's EventBus.
 */
package com.galvivel.galvivel.engine.mail;

import android.content.Context;

import com.android.volley.VolleyError;
import com.galvivel.galvivel.api.net.VolleyResultCallback;
import com.galvivel.galvivel.engine.BaseEngine;
import com.galvivel.galvivel.engine.NetEngine;
import com.galvivel.galvivel.engine.mail.events.MailEvent;
import com.galvivel.galvivel.model.mail.VGroup;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class MailEngine  extends BaseEngine {
    private MailEvent mailEvent;

    public MailEngine(Context context, EventBus eventBus) {
        super(context, eventBus);
        mailEvent= new MailEvent();

    }

    public void getGroupList(final int teamId) {
        getNetImpl().queryGroupList(String.valueOf(teamId), new VolleyResultCallback() {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                // The team's stored groups are cleared first so that the parsed reply replaces
                // them. A network error posts false with null and leaves the stored groups
                // untouched.
                getDbManager().deleteGroupFromTeam(teamId);
                List<VGroup> groupList = NetEngine.parseGroupData(getDbManager() ,jsonObject,teamId);
                getEventBus().post(mailEvent.new MailQueryGroupEvent(true,groupList));
            }

            @Override
            public void onError(VolleyError error) {
                getEventBus().post(mailEvent.new MailQueryGroupEvent(false,null));
            }
        });
    }

    public void getGroupDBList(int teamId){
        List<VGroup> list = new ArrayList<>();
        list.addAll(getDbManager().queryGroups(teamId));
        // Groups are copied into a new list, and each gets its members attached through one
        // database query per group id.
        for (int i = 0 ; i < list.size() ; i++){
            list.get(i).setMemberList(getDbManager().queryMembers(list.get(i).getGroupId()));
        }
        getEventBus().post(mailEvent.new MailQueryGroupDBEvent(true, list));
    }

    public void getHeadMemberDB(int userId, int teamId) {
        getEventBus().post(mailEvent.new MailQueryHeadMemberDBEvent(true, getDbManager().queryMember(userId, teamId)));
    }

    public void getHeadTeam(int teamId) {
        getEventBus().post(mailEvent.new MailQueryTeamEvent(true, getDbManager().queryTeam(teamId)));
    }

    public void saveDiscussionId(int userId ,final String discussionId,final String discussionName, int teamId){
        // The discussion is stored locally before the server call, so it stays in the database
        // whichever event follows. Both events carry the discussion id and name.
        getDbManager().insertDiscussion(userId, teamId, discussionId, discussionName);
        getNetImpl().createChatGroup(String.valueOf(userId), discussionId, discussionName, String.valueOf(teamId), new VolleyResultCallback() {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                getEventBus().post(mailEvent.new MailDiscussionEvent(true, discussionId, discussionName));
            }

            @Override
            public void onError(VolleyError error) {
                getEventBus().post(mailEvent.new MailDiscussionEvent(false, discussionId, discussionName));
            }
        });
    }
}
