/*
 * Supports adding a member to a team: it reads a team's groups and name from the local database
 * and posts them at once, and sends add-name and add-member requests whose replies arrive later as
 * AddMemberEvent events on the shared bus.
 */
package com.galvivel.galvivel.engine.mail;

import android.content.Context;

import com.android.volley.VolleyError;
import com.galvivel.galvivel.api.net.VolleyResultCallback;
import com.galvivel.galvivel.engine.BaseEngine;
import com.galvivel.galvivel.engine.mail.events.AddMemberEvent;

import de.greenrobot.event.EventBus;

import org.json.JSONException;
import org.json.JSONObject;

public class AddMemberEngine extends BaseEngine {
	private AddMemberEvent addMemberEvent;

	public AddMemberEngine(Context context, EventBus eventBus) {
		super(context, eventBus);
		addMemberEvent = new AddMemberEvent();
	}

	/**
	 * 查询组别
	 * 
	 * @param teamId
	 */
	public void queryGroupList(int teamId){
		// Runs the database query on the calling thread and posts the result within the same call,
		// unlike the network methods below.
		getEventBus().post(addMemberEvent.new AddMemberQueryGroupEvent(true,getDbManager().queryGroups(teamId)));
	}
	
	/**
	 * 查询团队名称
	 * 
	 * @param teamId
	 */
	public void queryTeamName(int teamId){
		getEventBus().post(addMemberEvent.new AddMemberQueryTeamEvent(true,getDbManager().queryTeam(teamId)));
	}
	
	/**
	 * 请求添加姓名
	 * 
	 * @param userId
	 * @param username
	 */
	public void addName(String userId, String username) {
		getNetImpl().addName(userId, username, new VolleyResultCallback() {
			@Override
			public void onSuccess(JSONObject result) {
				try {
					if (result.getString("SUCCESS").equals("1")) {
						getEventBus().post(addMemberEvent.new AddMemberNameEvent(true, "添加姓名成功"));
					} else {
						getEventBus().post(addMemberEvent.new AddMemberNameEvent(false, "添加姓名失败"));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onError(VolleyError error) {
				getEventBus().post(addMemberEvent.new AddMemberNameEvent(false, "添加姓名失败"));
			}
		});
	}

	/**
	 * 请求添加成员
	 * 
	 * @param phone
	 * @param teamId
	 * @param groupId
	 */
	public void addMember(final String phone, String teamId, String groupId) {
		getNetImpl().addMember(phone, teamId, groupId, new VolleyResultCallback() {          
			@Override
			public void onSuccess(JSONObject result) {
				try {
					// The numeric SUCCESS code is passed on as the event's text rather than a
					// message, so subscribers map it: 1 and 2 are successes, 2 also carrying
					// USERID, while -1 and 0 are failures.
					switch (Integer.parseInt(result.getString("SUCCESS")
							.toString())) {
					case -1:
						getEventBus().post(addMemberEvent.new AddMemberAddEvent(false, "-1"));
						break;
					case 0:
						getEventBus().post(addMemberEvent.new AddMemberAddEvent(false, "0"));
						break;
					case 1:
						getEventBus().post(addMemberEvent.new AddMemberAddEvent(true, "1"));
						break;
					case 2:
						getEventBus().post(addMemberEvent.new AddMemberAddEvent(true, "2",result.getString("USERID")));
						break;
					default:
						// Any other code is reported as "-2", keeping it apart from the server's
						// own -1 and 0.
						getEventBus().post(addMemberEvent.new AddMemberAddEvent(false, "-2"));
						break;
					}
				} catch (JSONException e) {
					e.printStackTrace();
					// A reply missing SUCCESS or USERID reports "0", the same as the server's 0
					// and as a network error.
					getEventBus().post(addMemberEvent.new AddMemberAddEvent(false, "0"));
				}
			}

			@Override
			public void onError(VolleyError error) {
				getEventBus().post(addMemberEvent.new AddMemberAddEvent(false, "0"));
			}
		});
	}
}
