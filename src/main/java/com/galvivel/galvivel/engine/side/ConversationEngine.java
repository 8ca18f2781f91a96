/*
 * Loads user data for a conversation and reports the results as ConversationEvent objects on the
 * shared event bus. queryUser fetches a user over the network, stores its name and icon in the
 * local database, and then posts the user, or null on failure. queryAllUser reads the cached users
 * synchronously and posts them with the given id. Subscribers must be registered before either
 * call, since queryAllUser posts at once on the caller's thread.
 */
package com.galvivel.galvivel.engine.side;

import android.content.Context;

import com.android.volley.VolleyError;
import com.galvivel.galvivel.api.net.VolleyResultCallback;
import com.galvivel.galvivel.engine.BaseEngine;
import com.galvivel.galvivel.engine.side.events.ConversationEvent;
import com.galvivel.galvivel.model.mail.VUser;

import de.greenrobot.event.EventBus;

import org.json.JSONException;
import org.json.JSONObject;

public class ConversationEngine extends BaseEngine {
    /**
     * Single holder instance through which every inner event this engine posts is created.
     */
    private ConversationEvent conversationEvent;

    public ConversationEngine(Context context, EventBus eventBus) {
        super(context, eventBus);
        conversationEvent = new ConversationEvent();
    }

    /**
     * 查询联系人
     *
     * @param userId
     */
    public void queryUser(final String userId) {
        // Each outcome handled in this callback posts one ConversationQueryUserEvent: success, a
        // "0" status, a non-numeric id, a missing key, or a network error.
        getNetImpl().queryUData(userId, new VolleyResultCallback() {
            @Override
            public void onSuccess(JSONObject response) {
                try {
                    // The response key "SUCEESS" is spelled as it stands. When its value is "0",
                    // a failure event is posted to subscribers.
                    if (!response.getString("SUCEESS").equals("0")) {
                        // Integer.parseInt throws NumberFormatException for a non-numeric userId.
                        // That exception is caught below, and a failure event is posted.
                        VUser user = new VUser(Integer.valueOf(Integer.parseInt(userId)), response.getString("NAME"), response.getString("ICON"));
                        // The user is stored before the success event is posted, so a subscriber
                        // that reads the database on that event finds the new entry.
                        getDbManager().insertUser(user.getUserId(), user.getUserName(), user.getIconName());
                        getEventBus().post(conversationEvent.new ConversationQueryUserEvent(true, user));
                    } else {
                        getEventBus().post(conversationEvent.new ConversationQueryUserEvent(false, null));
                    }
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                    getEventBus().post(conversationEvent.new ConversationQueryUserEvent(false, null));
                } catch (JSONException e) {
                    e.printStackTrace();
                    getEventBus().post(conversationEvent.new ConversationQueryUserEvent(false, null));
                }
            }

            @Override
            public void onError(VolleyError error) {
                getEventBus().post(conversationEvent.new ConversationQueryUserEvent(false, null));
            }
        });
    }

    /**
     * The users come from the database on the caller's thread; userId is not used in the query and
     * is only passed through in the event.
     */
    public void queryAllUser(String userId) {
        getEventBus().post(conversationEvent.new ConversationQueryAllUserEvent(true, getDbManager().queryAllUser(), userId));
    }
}
