/*
 * Sends a request to create a named group in a team and, once the server confirms, records the new
 * group in the local database before posting an AddGroupAddEvent with the outcome. The network
 * client, database and bus come from BaseEngine.
 */
package com.galvivel.galvivel.engine.mail;

import android.content.Context;
import android.util.Log;

import com.android.volley.VolleyError;
import com.galvivel.galvivel.api.net.VolleyResultCallback;
import com.galvivel.galvivel.engine.BaseEngine;
import com.galvivel.galvivel.engine.mail.events.AddGroupEvent;

import de.greenrobot.event.EventBus;

import org.json.JSONException;
import org.json.JSONObject;

public class AddGroupEngine extends BaseEngine {
	private AddGroupEvent addGroupEvent;

	public AddGroupEngine(Context context, EventBus eventBus) {
		super(context, eventBus);
		addGroupEvent = new AddGroupEvent();
	}

	/**
	 * 添加组别
	 * 
	 * @param teamId
	 * @param groupName
	 * @param userId
	 */
	public void addGroup(final String teamId, final String groupName,
			final String userId) {
		Log.v("log","-------->"+teamId+"--"+groupName+"---"+userId);
		getNetImpl().addGroup(teamId, groupName, userId, new VolleyResultCallback() {
			@Override
			public void onSuccess(JSONObject result) {
				try {
					if (result.getString("SUCCESS").equals("1")) {
						// The local row uses the server's GROUPID; a non-numeric GROUPID or teamId
						// throws NumberFormatException before the success event, so the failure
						// event is posted even though the server reported success.
						getDbManager().insertGroup(Integer.parseInt(result.getString("GROUPID")),groupName,Integer.parseInt(teamId));
						getEventBus().post(addGroupEvent.new AddGroupAddEvent(true, "添加组别成功"));
					} else {
						getEventBus().post(addGroupEvent.new AddGroupAddEvent(false, "添加失败"));
					}
				} catch (NumberFormatException e) {
					e.printStackTrace();
					getEventBus().post(addGroupEvent.new AddGroupAddEvent(false, "添加失败"));
				} catch (JSONException e) {
					e.printStackTrace();
					getEventBus().post(addGroupEvent.new AddGroupAddEvent(false, "添加失败"));
				}
			}

			@Override
			public void onError(VolleyError error) {
				getEventBus().post(addGroupEvent.new AddGroupAddEvent(false, "添加失败"));
			}
		});
	}
}
