/*
 * Shows the about page with a back button, the app version read through VersionUtil, a link to the
 * team introduction screen and a manual update check. The update check runs through
 * UmengUpdateAgent with auto popup switched off, so the listener registered in init decides what
 * to show for each returned status. onDestroy clears that listener. MobclickAgent is told of each
 * resume and pause.
 */
package com.galvivel.galvivel.user_interface.module.sidebar.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.umeng.update.UmengUpdateAgent;
import com.umeng.update.UmengUpdateListener;
import com.umeng.update.UpdateResponse;
import com.galvivel.galvivel.R;
import com.galvivel.galvivel.user_interface.VBaseApplication;
import com.galvivel.galvivel.user_interface.base.SlideBaseActivity;
import com.galvivel.galvivel.util.VersionUtil;

public class AboutActivity extends SlideBaseActivity implements View.OnClickListener {
    private ImageView ivBack;
    private TextView tvPageName;
    private LinearLayout llUpdateApp, llTeamIntroduct;
    private TextView tvVersion;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        VBaseApplication.getInstance().addActivity(this);
        setContentView(R.layout.sidebar_about_us);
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

    /**
     * The listener set in init refers to this activity, and clearing it here drops that reference
     * once the page closes.
     */
    @Override
    protected void onDestroy() {
        UmengUpdateAgent.setUpdateListener(null);
        super.onDestroy();
    }

    private void init() {
        ivBack = (ImageView) findViewById(R.id.iv_back_icon);
        tvPageName = (TextView) findViewById(R.id.tv_page_name);
        llTeamIntroduct = (LinearLayout) findViewById(R.id.ll_about_team_introduction);
        llUpdateApp = (LinearLayout) findViewById(R.id.ll_about_check_update);
        tvVersion = (TextView) findViewById(R.id.tv_about_version_name);
        ivBack.setOnClickListener(this);
        llUpdateApp.setOnClickListener(this);
        llTeamIntroduct.setOnClickListener(this);
        tvPageName.setText("关于我们");
        tvVersion.setText("当前版本:" + VersionUtil.getVerName(this));
        // Status 0 opens the update dialog with the returned info, and statuses 1 to 3 each show
        // their own toast; any other status is ignored.
        UmengUpdateAgent.setUpdateListener(new UmengUpdateListener() {
            @Override
            public void onUpdateReturned(int status, UpdateResponse updateInfo) {
                switch (status) {
                    case 0:
                        UmengUpdateAgent.showUpdateDialog(AboutActivity.this, updateInfo);
                        break;
                    case 1:
                        showToast("当前是最新版本");
                        break;
                    case 2:
                        showToast("没有wifi连接， 只在wifi下更新");
                        break;
                    case 3:
                        showToast("检查更新超时");
                        break;
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Clicks are told apart by identity against the views bound in init.
        if (v == ivBack) {
            finish();
        } else if (v == llUpdateApp) {
            // Turning auto popup off first sends the check result only to the listener from init,
            // which picks between the dialog and a toast.
            UmengUpdateAgent.setUpdateAutoPopup(false);
            UmengUpdateAgent.update(AboutActivity.this);
        } else if (v == llTeamIntroduct) {
            Intent intent = new Intent(AboutActivity.this, TeamIntroductionActivity.class);
            startActivity(intent);
            overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        }
    }
}
