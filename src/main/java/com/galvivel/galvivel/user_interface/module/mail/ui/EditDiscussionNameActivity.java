/*
 * Lets the user type a new discussion group name and hands it back to the calling activity as the
 * result. The back icon closes without a result. The submit text trims the input and, only when
 * something remains, returns it under the "discusName" extra with result code 1. Otherwise it
 * shows an empty-input toast and stays open.
 */
package com.galvivel.galvivel.user_interface.module.mail.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.galvivel.galvivel.R;
import com.galvivel.galvivel.user_interface.VBaseApplication;
import com.galvivel.galvivel.user_interface.base.SlideBaseActivity;
import com.galvivel.galvivel.user_interface.widgets.LineEditText;

/**
 * 用户修改讨论组名称
 */
public class EditDiscussionNameActivity extends SlideBaseActivity implements
		View.OnClickListener {
	private ImageView ivBack;
	private TextView tvPageTitle;
	private LineEditText etName;
	private TextView tvCommit;

	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		VBaseApplication.getInstance().addActivity(this);
		setContentView(R.layout.activity_edit_discuss_name);
		initUI();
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

	private void initUI() {
		ivBack = (ImageView) findViewById(R.id.iv_back_icon);
		tvPageTitle = (TextView) findViewById(R.id.tv_page_name);
		etName = (LineEditText) findViewById(R.id.et_discuss_edit_data);
		tvCommit = (TextView) findViewById(R.id.tv_discuss_edit_submit);
		tvPageTitle.setText("讨论组名称");
		ivBack.setOnClickListener(this);
		tvCommit.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v == ivBack) {
			finish();
		}
		else if (v == tvCommit) {
			// Trimming first means input of only spaces counts as empty and is rejected.
			String discussionName = etName.getText().toString().trim();
			if (discussionName != null && !discussionName.equals("")) {
				Intent intent = new Intent();
				intent.putExtra("discusName", discussionName);
				// Callers must check for result code 1, not RESULT_OK (-1), to pick up the name.
				setResult(1, intent);
				finish();
			}
			else {
				showToast("输入框不能为空");
			}
		}

	}
}
