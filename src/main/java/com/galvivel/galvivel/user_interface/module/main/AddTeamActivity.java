/*
 * Lets the user join a team by its id. Commit sends the team id, the current user's id, the fixed
 * string "Initiative" and the remark through AddTeamEngine, and the engine's EventBus event is
 * shown as a toast on the main thread. Back closes the page with a fade. The engine is created in
 * init after the bus registration and closed in onDestroy.
 */
package com.galvivel.galvivel.user_interface.module.main;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.galvivel.galvivel.R;
import com.galvivel.galvivel.engine.main.AddTeamEngine;
import com.galvivel.galvivel.engine.main.events.AddTeamEvent;
import com.galvivel.galvivel.user_interface.VBaseApplication;
import com.galvivel.galvivel.user_interface.base.SlideBaseActivity;
import com.galvivel.galvivel.user_interface.widgets.LineEditText;
import com.galvivel.galvivel.util.CheckUtil;

import de.greenrobot.event.EventBus;

public class AddTeamActivity extends SlideBaseActivity implements
		View.OnClickListener {

	private ImageView ivBack;
	private TextView tvPageName, tvCommit;
	private LineEditText etTeamId, etRemark;

	private EventBus eventBus;
	private AddTeamEngine engine;

	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		VBaseApplication.getInstance().addActivity(this);
		setContentView(R.layout.add_team_activity);
		init();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// init runs in onCreate and sets engine, so it is non-null by the time the activity is
		// destroyed.
		engine.closeEngine();
	}

	private void init() {
		ivBack = (ImageView) findViewById(R.id.iv_back_icon);
		tvPageName = (TextView) findViewById(R.id.tv_page_name);
		tvCommit = (TextView) findViewById(R.id.tv_addteam_add_commit);
		etRemark = (LineEditText) findViewById(R.id.et_addteam_add_remarks);
		etTeamId = (LineEditText) findViewById(R.id.et_addteam_add_teamname);

		ivBack.setOnClickListener(this);
		tvCommit.setOnClickListener(this);
		tvPageName.setText("加入团队");

		eventBus = EventBus.getDefault();
		eventBus.register(this);
		engine = new AddTeamEngine(this, eventBus);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	/**
	 * 订阅EventBus事件
	 * 
	 * @param event
	 */
	public void onEventMainThread(AddTeamEvent.AddTeamAddEvent event) {
		// Shown whatever the outcome, using the message the event carries.
		showToast(event.getToastStr());
	}

	@Override
	public void onClick(View v) {
		// Views are matched by identity against the fields set in init, so only the back icon and
		// the commit text respond.
		if (v == ivBack) {
			finish();
			// The fade pair replaces the default exit transition and is applied right after
			// finish.
			overridePendingTransition(android.R.anim.fade_in,
					android.R.anim.fade_out);
		} else if (v == tvCommit) {
			String teamId = etTeamId.getText().toString().trim();
			// An empty id keeps the page open with a toast; a non-empty id finishes the page
			// once the request has been sent.
			if (teamId != null && !teamId.equals("")) {
				if (CheckUtil.isNetworkAvailable(this)) {
					// The remark is sent untrimmed, unlike the team id, and it may be empty.
					engine.addTeam(teamId, VBaseApplication.getUserId_2(),
							"Initiative", etRemark.getText().toString());
					finish();
				} else {
					this.showToast("网络异常");
				}
			} else {
				this.showToast("团队ID不能为空");
			}
		}
	}

}
