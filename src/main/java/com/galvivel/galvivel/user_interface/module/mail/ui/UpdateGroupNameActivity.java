/*
 * Renames a group. The current name and the group id arrive as intent extras, and submit sends the
 * trimmed new name through UpdateGroupNameEngine. The result comes back as an EventBus event that
 * carries a toast message. The engine is built in init and closed in onDestroy.
 */
package com.galvivel.galvivel.user_interface.module.mail.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.galvivel.galvivel.R;
import com.galvivel.galvivel.engine.mail.UpdateGroupNameEngine;
import com.galvivel.galvivel.engine.mail.events.UpdateGroupNameEvent;
import com.galvivel.galvivel.user_interface.VBaseApplication;
import com.galvivel.galvivel.user_interface.base.SlideBaseActivity;
import com.galvivel.galvivel.user_interface.widgets.LineEditText;
import com.galvivel.galvivel.util.CheckUtil;

import de.greenrobot.event.EventBus;

/**
 * 修改group的名称
 */
public class UpdateGroupNameActivity extends SlideBaseActivity implements
		View.OnClickListener {

	private TextView submit;
	private LineEditText etName;
	private ImageView backBtn;
	private Intent intent;
	private EventBus eventBus;
	private UpdateGroupNameEngine engine;
	private String groupId, groupName;

	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		VBaseApplication.getInstance().addActivity(this);
		setContentView(R.layout.activity_set_text);
		init();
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

	private void init() {
		// The same default bus is handed to the engine; registering here makes
		// onEventBackgroundThread below a subscriber.
		eventBus = EventBus.getDefault();
		eventBus.register(this);
		engine = new UpdateGroupNameEngine(this, eventBus);
		etName = (LineEditText) findViewById(R.id.et_text_data);
		submit = (TextView) findViewById(R.id.tv_person_text_submit);
		backBtn = (ImageView) findViewById(R.id.iv_back_icon);
		intent = this.getIntent();
		// getExtras returns null when the launcher added no extras, so whoever starts this page
		// must supply groupName and groupId.
		Bundle extras = intent.getExtras();
		groupName = extras.getString("groupName");
		groupId = extras.getString("groupId");
		etName.setText(groupName);
		submit.setOnClickListener(this);
		backBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				UpdateGroupNameActivity.this.finish();
			}
		});

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		engine.closeEngine();
	}

	@Override
	public void onClick(View v) {
		// Only submit uses this listener, so no view check is needed. The page finishes after
		// every branch, including the toasts for an empty name and for no network.
		if (CheckUtil.isNetworkAvailable(this)) {
			String newGroupName=etName.getText().toString().trim();
			if (newGroupName != null && !newGroupName.equals("")) {
				engine.modifyGroupName(groupId, etName.getText().toString()
						.trim());
			} else {
				this.showToast("输入框不能为空");
			}
		} else {
			this.showToast("网络异常");
		}
		this.finish();
	}
	
	
	/**
	 * 订阅EventBus事件
	 * 
	 * @param event
	 */
	public void onEventBackgroundThread(UpdateGroupNameEvent.ModifyGroup event) {
		// The text comes from the event and is shown from EventBus's background-thread delivery.
		this.showToast(event.getToastStr());
	}


}
