/*
 * Displays a static page from the team_introduction layout under a development-history title. Its
 * only interaction is the back icon, which closes the page with a fade animation.
 */
package com.galvivel.galvivel.user_interface.module.sidebar.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.galvivel.galvivel.R;
import com.galvivel.galvivel.user_interface.VBaseApplication;
import com.galvivel.galvivel.user_interface.base.SlideBaseActivity;

public class TeamIntroductionActivity extends SlideBaseActivity implements View.OnClickListener
{
	private ImageView ivBack;
	private TextView tvPageName;

	@Override
	public void onCreate (Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		VBaseApplication.getInstance().addActivity(this);
		setContentView(R.layout.team_introduction);
		init();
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
		ivBack = (ImageView) findViewById(R.id.iv_back_icon);
		tvPageName = (TextView) findViewById(R.id.tv_page_name);
		ivBack.setOnClickListener(this);
		tvPageName.setText("发展历程");
	}

	@Override
	public void onClick (View v)
	{
		if (v == ivBack)
		{
			finish();
			// Called right after finish so the exit uses the platform fade-in and fade-out
			// animations instead of the default transition.
			this.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
		}
	}

}
