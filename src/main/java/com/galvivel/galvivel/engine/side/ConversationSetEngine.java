/*
 * Backs the conversation settings screen with user and discussion data, posting each result as an
 * inner ConversationSetEvent. The local reads, queryUseDB and queryDiscussionDB, run synchronously
 * on the caller's thread and always report success. The network reads, queryUser and
 * queryDiscussionList, report later from their callbacks, and queryUser also caches the fetched
 * user. delChatGroup sends the delete request and posts no event.
 */
package com.galvivel.galvivel.engine.side;

import android.content.Context;

import com.android.volley.VolleyError;
import com.galvivel.galvivel.api.net.VolleyResultCallback;
import com.galvivel.galvivel.engine.BaseEngine;
import com.galvivel.galvivel.engine.NetEngine;
import com.galvivel.galvivel.engine.side.events.ConversationSetEvent;
import com.galvivel.galvivel.model.mail.VUser;

import de.greenrobot.event.EventBus;

import org.json.JSONException;
import org.json.JSONObject;

public class ConversationSetEngine extends BaseEngine {
    private ConversationSetEvent setEvent;

    public ConversationSetEngine(Context context, EventBus eventBus) {
        super(context, eventBus);
        setEvent = new ConversationSetEvent();
    }


    // 获取用户数据(网络)
    public void queryUser(final String userId) {
        getNetImpl().queryUData(userId, new VolleyResultCallback() {
            @Override
            public void onSuccess(JSONObject response) {
                try {
                    // The id must parse as a decimal integer; for example "15" gives user 15. A
                    // missing NAME or ICON key or a non-numeric id falls to the catches below,
                    // which post false with null.
                    VUser user = new VUser(Integer.valueOf(Integer.parseInt(userId)), response.getString("NAME"), response.getString("ICON"));
                    // The user is cached before the success event, so later queryUseDB calls find
                    // it.
                    getDbManager().insertUser(user.getUserId(), user.getUserName(), user.getIconName());
                    getEventBus().post(setEvent.new ConversationSetQueryUserEvent(true, user));
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                    getEventBus().post(setEvent.new ConversationSetQueryUserEvent(false, null));
                } catch (JSONException e) {
                    e.printStackTrace();
                    getEventBus().post(setEvent.new ConversationSetQueryUserEvent(false, null));
                }
            }

            @Override
            public void onError(VolleyError error) {

                getEventBus().post(setEvent.new ConversationSetQueryUserEvent(false, null));

            }
        });
    }

    // 获取用户数据(本地)
    public void queryUseDB(int userId) {
        // The requested id goes back as a string next to the record, so the subscriber knows which
        // user the result belongs to.
        getEventBus().post(setEvent.new ConversationSetQueryUserDBEvent(true, getDbManager().queryUser(userId), String.valueOf(userId)));

    }

    // 查询讨论组(本地)
    public void queryDiscussionDB (String discussionId) {
        // The flag is true whatever the database returns; the subscriber must check the discussion
        // payload itself.
        getEventBus().post(setEvent.new ConversationSetQueryDiscussDBEvent(true,getDbManager().queryDiscussion(discussionId)));
    }

    // 查询讨论组(网络)
    public void queryDiscussionList(final String userId) {
        getNetImpl().queryChatGroup(userId, new VolleyResultCallback() {
            @Override
            public void onSuccess(JSONObject response) {
                // No cached discussions are deleted before this parse; the database manager is
                // handed to the parser together with the response.
                getEventBus().post(setEvent.new ConversationSetQueryDiscussListEvent(true, NetEngine.parseDiscussionGroup(getDbManager(), response)));
            }

            @Override
            public void onError(VolleyError error) {
                getEventBus().post(setEvent.new ConversationSetQueryDiscussListEvent(false, null));

            }
        });
    }

    // 删除讨论组(网络)
    public void delChatGroup(String discussionId) {
        // Both callbacks are empty, so callers get no event from this request and must not wait
        // for one.
        getNetImpl().delChatGroup(discussionId, new VolleyResultCallback() {
            @Override
            public void onSuccess(JSONObject response) {
            }

            @Override
            public void onError(VolleyError error) {
            }
        });
    }
}
