/*
 * Shows a single-field editing screen that either renames the user or, when a password hint is
 * passed in, changes the password using an old-password field and a new-password field. The caller
 * sets the title, hints, starting text and button label through intent extras read in init. Submit
 * checks the fields and hands the request to SetTextEngine, which reports back on the shared
 * EventBus. The two onEventBackgroundThread handlers receive those results, and a successful
 * rename is saved in VBaseApplication and returned to the caller before the screen closes.
 */
package com.galvivel.galvivel.user_interface.module.sidebar.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.galvivel.galvivel.R;
import com.galvivel.galvivel.engine.side.SetTextEngine;
import com.galvivel.galvivel.engine.side.events.SetTextEvent;
import com.galvivel.galvivel.user_interface.VBaseApplication;
import com.galvivel.galvivel.user_interface.base.SlideBaseActivity;
import com.galvivel.galvivel.user_interface.widgets.LineEditText;

import de.greenrobot.event.EventBus;

public class SetTextActivity extends SlideBaseActivity implements View.OnClickListener
{
	private ImageView ivBack, ivShowPwd;
	private TextView tvCommit;
	private TextView tvPageTitle;
	private LineEditText etData;
	private LineEditText etPwd;
	private LinearLayout llPwd;
	private EventBus eventBus;
	private SetTextEngine engine;
	private String pageStr;
	private String hintStr;
	private String etStr;
	private String hintPwd;
	private String commitStr;
	private String pwdStr;
	/**
	 * Tracks whether the new-password field shows plain text; it starts false, matching the
	 * closed-eye icon set in init.
	 */
	private boolean isShow = false;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_set_text);
		init();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Releases the engine; engine is only assigned in init, so onCreate must have completed.
		engine.closeEngine();
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause()
	{
		super.onPause();
		MobclickAgent.onPause(this);
	}

	private void init()
	{
		// The activity registers itself so SetTextEvent results reach the handlers below, and the
		// same bus is given to the engine that posts them.
		eventBus = EventBus.getDefault();
		eventBus.register(this);
		engine = new SetTextEngine(this, eventBus);
		llPwd = (LinearLayout) findViewById(R.id.ll_text_update);
		ivBack = (ImageView) findViewById(R.id.iv_back_icon);
		tvPageTitle = (TextView) findViewById(R.id.tv_page_name);
		etData = (LineEditText) findViewById(R.id.et_text_data);
		etPwd = (LineEditText) findViewById(R.id.et_text_new_pwd);
		ivShowPwd = (ImageView) findViewById(R.id.tv_person_text_show);
		tvCommit = (TextView) findViewById(R.id.tv_person_text_submit);
		ivBack.setOnClickListener(this);
		tvCommit.setOnClickListener(this);
		ivShowPwd.setOnClickListener(this);
		// Each extra is compared with equals(""), so callers must supply all five keys (pageStr,
		// hintStr, etStr, newPwd, commitStr), passing an empty string to keep the layout default.
		Bundle bundle = getIntent().getExtras();
		pageStr = bundle.getString("pageStr");
		hintStr = bundle.getString("hintStr");
		etStr = bundle.getString("etStr");
		hintPwd = bundle.getString("newPwd");
		commitStr = bundle.getString("commitStr");
		if (!commitStr.equals(""))
		{
			tvCommit.setText(commitStr);
		}
		if (!pageStr.equals(""))
		{
			tvPageTitle.setText(pageStr);
		}
		if (!hintStr.equals(""))
		{
			etData.setHint(hintStr);
		}
		if (!etStr.equals(""))
		{
			etData.setText(etStr);
		}
		if (!etStr.equals(""))
		{
			etData.setText(etStr);
		}
		// A non-empty newPwd hint switches the screen into password mode by showing the second
		// field; an empty hint removes that row with GONE.
		if (!hintPwd.equals(""))
		{
			llPwd.setVisibility(View.VISIBLE);
			ivShowPwd.setImageResource(R.drawable.close_eye);
			etPwd.setHint(hintPwd);
		} else
		{
			llPwd.setVisibility(View.GONE);
		}
		// Puts the caret after any prefilled text, e.g. etStr "abc" has length 3, so the caret
		// lands after the c.
		setEditSelection(etData, etData.length());
	}

	public void setEditSelection (EditText e, int length)
	{
		e.setSelection(length);
	}

	@Override
	public void onClick(View v)
	{
		if (v == ivBack)
		{
			finish();
		} else if (v == tvCommit)
		{
			// etStr is kept in the field because the rename handler later saves and returns this
			// same trimmed value.
			etStr = etData.getText().toString().trim();
			pwdStr = etPwd.getText().toString().trim();
			//更改密码
			if (pageStr.equals("更改密码"))
			{
				// In password mode etData holds the old password and etPwd the new one; the old
				// one is checked first, so with both empty the user is asked for the old password.
				if (etStr != null && !etStr.equals(""))
				{
					if (pwdStr == null || pwdStr.equals(""))
					{
						showToast("请输入新密码");
					} else
					{
						engine.updateUserPwd(VBaseApplication.getUserId_2(), etStr, pwdStr);
					}

				} else
				{
					showToast("请输入旧密码");
				}
			} else //更改昵称
			{
				if (etStr != null && !etStr.equals(""))
				{
					engine.updateUserName(VBaseApplication.getUserId_2(), etStr);
				} else
				{
					showToast("编辑框不能为空");
				}
			}
		} else if (v == ivShowPwd)
		{
			// The text is read before the transformation changes so the caret can be put back at
			// its end after the switch.
			String str = etPwd.getText().toString().trim();
			if (isShow) //隐藏密码
			{
				etPwd.setTransformationMethod(PasswordTransformationMethod.getInstance());
				ivShowPwd.setImageResource(R.drawable.close_eye);
				isShow = false;
			} else //显示密码
			{
				etPwd.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
				ivShowPwd.setImageResource(R.drawable.open_eye);
				isShow = true;
			}
			if (!str.equals(""))
			{
				setEditSelection(etPwd, str.length());
			}
		}
	}

	//更改用户昵称
	public void onEventBackgroundThread (SetTextEvent.SetTextUpdateUserName event)
	{
		// Runs on an EventBus background thread, as the onEventBackgroundThread name requests; the
		// toast is shown for both success and failure.
		showToast(event.getToastStr());
		if (event.isSuccess())
		{
			VBaseApplication.setUserName(etStr);
			//告知activity更改后的姓名
			Intent intent = new Intent();
			Bundle data = new Bundle();
			data.putString("editRusult", etStr);
			intent.putExtras(data);
			// The caller reads the new name back under key editRusult with result code 2.
			setResult(2, intent);
			finish();
		}
	}

	//更改用户密码
	public void onEventBackgroundThread (SetTextEvent.SetTextUpdateUserPwd event)
	{
		showToast(event.getToastStr());
		// The password result reports a numeric state; only state 1 closes the screen, and any
		// other state leaves the user on the page after the toast.
		if (event.getState() == 1)
		{
			finish();
		}
	}
}
