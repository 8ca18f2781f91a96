/*
 * Shows the about screen by inflating the activity_about layout and setting it as this activity's
 * content.
 */
package com.galvivel.galvivel.view.module_user;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;

import com.galvivel.galvivel.R;
import com.galvivel.galvivel.view.base.VBaseActivity;

import io.rong.eventbus.EventBus;

/**
 * 关于页面
 */
public class AboutActivity extends VBaseActivity {

	private EventBus eventBus;//EventBus消息总线
	private View rootView;
	private WebView webView;

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// With a null parent, the root element's layout attributes from the XML are not applied
		// against any container.
		this.rootView = LayoutInflater.from(this).inflate(R.layout.activity_about,null);
		setContentView(rootView);
	}

}
