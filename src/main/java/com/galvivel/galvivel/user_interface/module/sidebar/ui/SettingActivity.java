/*
 * Shows the settings screen, whose only action is clearing cached images. It shows the size of the
 * cache path held by VBaseApplication. A tap on the cache row empties Universal Image Loader's
 * memory and disk caches, then measures and shows the size again.
 */
package com.galvivel.galvivel.user_interface.module.sidebar.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;
import com.galvivel.galvivel.R;
import com.galvivel.galvivel.user_interface.VBaseApplication;
import com.galvivel.galvivel.user_interface.base.SlideBaseActivity;
import com.galvivel.galvivel.util.CommonUtil;

import java.io.File;

/**
 * 1、实现设置的清理功能
 */

public class SettingActivity extends SlideBaseActivity implements View.OnClickListener
{
	private ImageView ivBack;
	private LinearLayout cache;
	private TextView tvCacheSize;
	private TextView tvPageName;

	@Override
	public void onCreate (Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Registers this screen in the application's activity list, as the other sidebar screens
		// here do on create.
		VBaseApplication.getInstance().addActivity(this);
		setContentView(R.layout.sidebar_setting);
		ivBack = (ImageView) findViewById(R.id.iv_back_icon);
		tvPageName = (TextView) findViewById(R.id.tv_page_name);
		tvPageName.setText("设置中心");
		cache = (LinearLayout) findViewById(R.id.ll_setting_cache);
		tvCacheSize = (TextView) findViewById(R.id.tv_cache_size);
		ivBack.setOnClickListener(this);
		cache.setOnClickListener(this);
		showFileSize();
	}

	//展示缓存的大小
	public void showFileSize()
	{
		// The size is shown only when a cache path is set; with a null or empty path the label
		// keeps its layout text.
		if (VBaseApplication.getCacheUri() != null && !VBaseApplication.getCacheUri().equals(""))
		{
			File file = new File(VBaseApplication.getCacheUri());
			// getFileSize measures a File built from the path, and getFileSizeStr turns the path
			// and that measured size into the display string.
			tvCacheSize.setText(CommonUtil.getFileSizeStr(VBaseApplication.getCacheUri(), CommonUtil.getFileSize(file)));
		}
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

	@Override
	public void onClick (View v)
	{
		if (v == ivBack)
		{
			finish();
		} else if (v == cache)//点击清空对应的缓存数据
		{
			ImageLoader.getInstance().clearMemoryCache();
			ImageLoader.getInstance().clearDiskCache();
			showToast("已清除缓存");
			// Measuring again after clearing makes the label reflect the emptied cache.
			showFileSize();
		}
	}
}
