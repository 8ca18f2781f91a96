/*
 * Renames a discussion on the server and, only after the server confirms, renames it in the local
 * database as well. The result is posted as a ConversationNameUpdateName event holding a flag and
 * a toast text, which is empty on success and "修改失败" on every failure path.
 */
package com.galvivel.galvivel.engine.side;

import android.content.Context;

import com.android.volley.VolleyError;
import com.galvivel.galvivel.api.net.VolleyResultCallback;
import com.galvivel.galvivel.engine.BaseEngine;
import com.galvivel.galvivel.engine.side.events.ConversationNameEvent;

import de.greenrobot.event.EventBus;

import org.json.JSONException;
import org.json.JSONObject;

public class ConversationNameEngine extends BaseEngine {
    /**
     * Holder instance needed to create the non-static ConversationNameUpdateName events.
     */
    private ConversationNameEvent nameEvent;

    public ConversationNameEngine(Context context, EventBus eventBus) {
        super(context, eventBus);

        nameEvent = new ConversationNameEvent();
    }



    /**
     * 修改名称
     * @param discussionId
     * @param discussionName
     */
    public void updateName(final String discussionId, final String discussionName) {
        getNetImpl().updateChatGroup(discussionId, discussionName, new VolleyResultCallback() {
            @Override
            public void onSuccess(JSONObject response) {
                try {
                    // Only the exact string "1" counts as success. Any other value, a missing key
                    // or a network error leaves the local name unchanged and posts the failure
                    // text.
                    if (response.getString("SUCCESS").equals("1")) {
                        // The local update comes before the post, so a subscriber that reloads the
                        // discussion on success reads the new name.
                        getDbManager().updateDiscussion(discussionId, discussionName);
                        getEventBus().post(nameEvent.new ConversationNameUpdateName(true, ""));
                    }else {
                        getEventBus().post(nameEvent.new ConversationNameUpdateName(false, "修改失败"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    getEventBus().post(nameEvent.new ConversationNameUpdateName(false, "修改失败"));
                }
            }

            @Override
            public void onError(VolleyError error) {
                getEventBus().post(nameEvent.new ConversationNameUpdateName(false, "修改失败"));

            }
        });
    }




}
