/*
 * Serves team member and group data for the conversation manager as ConversationManagerEvent
 * objects on the event bus. The member queries read the local database synchronously and post with
 * the flag true. getGroupList fetches the groups from the network, clears the team's cached
 * groups, and posts what NetEngine.parseGroupData returns.
 */
package com.galvivel.galvivel.engine.side;

import android.content.Context;

import com.android.volley.VolleyError;
import com.galvivel.galvivel.api.net.VolleyResultCallback;
import com.galvivel.galvivel.engine.BaseEngine;
import com.galvivel.galvivel.engine.NetEngine;
import com.galvivel.galvivel.engine.side.events.ConversationManagerEvent;

import de.greenrobot.event.EventBus;

import org.json.JSONObject;

public class ConversationManagerEngine extends BaseEngine {
    private ConversationManagerEvent managerEvent;

    public ConversationManagerEngine(Context context, EventBus eventBus) {
        super(context, eventBus);
        managerEvent = new ConversationManagerEvent();
    }


    /**
     * The flag is true whatever the database returns, so the subscriber must check the payload
     * itself.
     */
    public void queryMember(int userId, int teamId) {
        getEventBus().post(managerEvent.new ConversationManagerQueryMemberEvent(true, getDbManager().queryMember(userId, teamId)));
    }

    public void queryMemberList(int teamId) {
        getEventBus().post(managerEvent.new ConversationManagerQueryMemberListEvent(true, getDbManager().queryMembersFromTeam(teamId)));
    }

    /**
     * 查询所有group
     *
     * @param teamId
     */
    public void getGroupList(final int teamId) {
        getNetImpl().queryGroupList(String.valueOf(teamId), new VolleyResultCallback() {
            @Override
            public void onSuccess(JSONObject response) {
                // Cached groups of the team are deleted before the parse, so the response replaces
                // them rather than adding to them; on a network error the cache is left untouched.
                getDbManager().deleteGroupFromTeam(teamId);
                getEventBus().post(managerEvent.new ConversationManagerQueryGroupListEvent(true, NetEngine.parseGroupData(getDbManager(), response, teamId))); // 数据缓存部分在解析的地方处理
            }

            @Override
            public void onError(VolleyError error) {
                getEventBus().post(managerEvent.new ConversationManagerQueryGroupListEvent(false, null));
            }
        });
    }
}
