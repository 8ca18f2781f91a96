/*
 * Sends an approve-or-reject decision for a group join request and, when the server accepts, marks
 * the matching history row locally. It also reads the stored request history and a team's groups
 * from the local database. Results are posted as HistoryManagerEvent events, with the raw reply
 * text posted as a tip.
 */
package com.galvivel.galvivel.engine.mail;

import android.content.Context;

import com.android.volley.VolleyError;
import com.galvivel.galvivel.api.net.VolleyResultCallback;
import com.galvivel.galvivel.engine.AppConstant;
import com.galvivel.galvivel.engine.BaseEngine;
import com.galvivel.galvivel.engine.mail.events.HistoryManagerEvent;
import com.galvivel.galvivel.util.CheckUtil;
import com.galvivel.galvivel.util.SharedPreferenceUtil;

import de.greenrobot.event.EventBus;

import org.json.JSONObject;

public class CheckNotifiEngine extends BaseEngine {
	private HistoryManagerEvent historyManagerEvent;
	/**
	 * Kept for the network check and for reading preferences inside the callback.
	 */
	private Context context;
	public CheckNotifiEngine(Context context, EventBus eventBus) {
		super(context, eventBus);
		this.context = context;
		historyManagerEvent = new HistoryManagerEvent();
	}

	/**
	 * 查询历史记录
	 * 
	 * @param userId
	 * @param teamId
	 */
	public void getHistoryList(String userId, String teamId) {
		getEventBus().post(historyManagerEvent.new CheckQueryHistoryEvent(getDbManager().getHistoryList(userId,
				teamId)));
	}
	
	/**
	 * 查询组别
	 * 
	 * @param teamId
	 */
	public void getGroupList(int teamId){
		getEventBus().post(historyManagerEvent.new CheckQueryGroupEvent(true,getDbManager().queryGroups(teamId)));
	}
	

	/**
	 * 请求同意或拒绝加入组
	 * 
	 * @param teamId
	 * @param userId
	 * @param manageId
	 * @param groupId
	 * @param operation
	 * @param status
	 */
	public void connectWeb(String teamId, final String userId, String manageId,
			String groupId, String operation, final int status) {
		if (CheckUtil.isNetworkAvailable(context)) {
			getNetImpl().examineNotice(teamId, userId, manageId, groupId, operation, new VolleyResultCallback() {

				@Override
				public void onSuccess(JSONObject result) {
					// optString yields an empty string for a missing SUCCESS, so only an explicit
					// "1" updates the row; it is located by the team id stored in preferences
					// (default "0") and userId, not by the teamId argument.
					if ("1".equals(result.optString("SUCCESS"))) {
						getDbManager().updateHistory(
								status,
								(String) SharedPreferenceUtil.getPref(context,
										AppConstant.TEAM_ID, "0"), userId);
					}
					// Posted for every reply, successful or not, with the whole reply JSON as its
					// text.
					getEventBus().post(historyManagerEvent.new ShowTipsEvent(result.toString()));
				}
				@Override
				public void onError(VolleyError error) {
					getEventBus().post(historyManagerEvent.new ShowTipsEvent("请求超时"));
				}
			});
		}else{
			getEventBus().post(historyManagerEvent.new ShowTipsEvent("网络异常"));
		}
	}
}
