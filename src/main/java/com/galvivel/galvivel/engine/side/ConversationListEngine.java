/*
 * Fetches one user over the network for the conversation list, stores the name and icon in the
 * local database, and posts a ConversationListQueryUserEvent carrying the user or null. The
 * response's success field is not read, so success depends only on a numeric id and on the NAME
 * and ICON keys being present.
 */
package com.galvivel.galvivel.engine.side;

import android.content.Context;

import com.android.volley.VolleyError;
import com.galvivel.galvivel.api.net.VolleyResultCallback;
import com.galvivel.galvivel.engine.BaseEngine;
import com.galvivel.galvivel.engine.side.events.ConversationListEvent;
import com.galvivel.galvivel.model.mail.VUser;

import de.greenrobot.event.EventBus;

import org.json.JSONException;
import org.json.JSONObject;

public class ConversationListEngine extends BaseEngine {
    private ConversationListEvent conversationListEvent;

    public ConversationListEngine(Context context, EventBus eventBus) {
        super(context, eventBus);
        conversationListEvent = new ConversationListEvent();
    }

    /**
     * 查询联系人
     *
     * @param userId
     */
    public void queryUser(final String userId) {
        // userId must be a decimal integer string: "42" becomes user id 42, while "abc" throws
        // NumberFormatException and leads to a failure event.
        getNetImpl().queryUData(userId, new VolleyResultCallback() {
            @Override
            public void onSuccess(JSONObject response) {
                try {
                    // A missing NAME or ICON key raises JSONException, which is caught below, so
                    // a failure event is posted.
                    VUser user = new VUser(Integer.valueOf(Integer.parseInt(userId)), response.getString("NAME"), response.getString("ICON"));
                    // The user is cached before the event is posted, so subscribers see the
                    // database already updated.
                    getDbManager().insertUser(user.getUserId(), user.getUserName(), user.getIconName());
                    getEventBus().post(conversationListEvent.new ConversationListQueryUserEvent(true, user));
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                    getEventBus().post(conversationListEvent.new ConversationListQueryUserEvent(false, null));
                } catch (JSONException e) {
                    e.printStackTrace();
                    getEventBus().post(conversationListEvent.new ConversationListQueryUserEvent(false, null));
                }
            }

            @Override
            public void onError(VolleyError error) {
                // A network failure posts the same false/null event as a parse failure, so
                // subscribers can tell them apart only from the logs.
                getEventBus().post(conversationListEvent.new ConversationListQueryUserEvent(false, null));

            }
        });
    }
}
