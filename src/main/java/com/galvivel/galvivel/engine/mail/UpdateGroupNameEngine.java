/*
 * Renames a group on the server and, when the server reports success, writes the same name to the
 * local database. Each outcome is posted on the EventBus as a ModifyGroup event that carries a
 * success flag and a toast message.
 */
package com.galvivel.galvivel.engine.mail;

import android.content.Context;

import com.android.volley.VolleyError;
import com.galvivel.galvivel.api.net.VolleyResultCallback;
import com.galvivel.galvivel.engine.BaseEngine;
import com.galvivel.galvivel.engine.mail.events.UpdateGroupNameEvent;

import de.greenrobot.event.EventBus;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 修改群组名称的Engine
 */
public class UpdateGroupNameEngine extends BaseEngine {
    /**
     * Outer instance for creating ModifyGroup events.
     */
    private UpdateGroupNameEvent updateGroupNameEvent = new UpdateGroupNameEvent();

    public UpdateGroupNameEngine(Context context, EventBus eventBus) {
        super(context, eventBus);
    }


    /**
     * 网络接口：updateGroup
     * 数据库接口：updateGroup
     *
     * @param groupId
     * @param groupName
     */
    public void modifyGroupName(final String groupId, final String groupName) {
        getNetImpl().updateGroup(groupId, groupName, new VolleyResultCallback() {
            @Override
            public void onSuccess(JSONObject result) {
                try {
                    // Only the exact string "1" counts as success; any other value posts a
                    // failure.
                    if (result.getString("SUCCESS").toString().equals("1")) {
                        // The success event is posted before the local database update, so
                        // subscribers may handle it before the new name is stored.
                        getEventBus().post(updateGroupNameEvent.new ModifyGroup(true, "修改成功"));
                        //更新数据库中的数据
                        getDbManager().updateGroup(Integer.valueOf(Integer.parseInt(groupId)), groupName);
                    } else {
                        getEventBus().post(updateGroupNameEvent.new ModifyGroup(false, "修改失败"));
                    }
                } catch (NumberFormatException e) {
                    // Reached only from parsing groupId in the database step, after the success
                    // event has been posted. The local name stays unchanged and no second event is
                    // sent.
                    e.printStackTrace();
                } catch (JSONException e) {
                    e.printStackTrace();
                    // JSON errors, such as a missing SUCCESS field, post a failure.
                    getEventBus().post(updateGroupNameEvent.new ModifyGroup(false, "修改失败"));
                }
            }

            // Network errors post a failure event so the caller gets a failure notice.
            @Override
            public void onError(VolleyError error) {
                getEventBus().post(updateGroupNameEvent.new ModifyGroup(false, "修改失败"));
            }
        });
    }
}
