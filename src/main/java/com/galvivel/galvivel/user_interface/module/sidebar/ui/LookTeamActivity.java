/*
 * Shows one team's ID, name, introduction and logo, and lets the user quit the team or, when the
 * server reports state "1", dissolve or edit it. The team ID comes from the launching intent, and
 * every resume asks LookTeamEngine for the team's metadata. Results come back as LookTeamEvent
 * objects through the default EventBus to the onEventMainThread handlers, which hide the progress
 * bar that each request showed. The cached name, intro, icon and state from the last successful
 * query drive the button labels, the dialogs and the data passed to the edit screen.
 */
package com.galvivel.galvivel.user_interface.module.sidebar.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.galvivel.galvivel.R;
import com.galvivel.galvivel.engine.config.QiNiuConfig;
import com.galvivel.galvivel.engine.side.LookTeamEngine;
import com.galvivel.galvivel.engine.side.events.LookTeamEvent;
import com.galvivel.galvivel.user_interface.VBaseApplication;
import com.galvivel.galvivel.user_interface.base.SlideBaseActivity;
import com.galvivel.galvivel.user_interface.widgets.RotateImageViewAware;
import com.galvivel.galvivel.util.CheckUtil;
import com.galvivel.galvivel.util.imageloader.UniversalImageLoadTool;

import de.greenrobot.event.EventBus;

import io.rong.imkit.widget.AsyncImageView;

public class LookTeamActivity extends SlideBaseActivity implements View.OnClickListener {

    private ProgressBar progress;

    private TextView tvPageTitle, tvTeamName, tvIntroduct, tvOut, tvEdit, tvTeamId;

    private ImageView ivBack;

    private AsyncImageView ivTeamLogo;

    private EventBus eventBus;

    private LookTeamEngine engine;

    /**
     * Role flag from the last successful query: "1" selects dissolve and edit; any other non-null
     * value selects quit; null means no query has succeeded yet.
     */
    private String state;

    private FrameLayout appleExitLayout;

    private String teamName, teamIntro, teamIcon, teamId;

    private FragmentManager fragmentManager;

    private FragmentTransaction transaction;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        VBaseApplication.getInstance().addActivity(this);
        setContentView(R.layout.sidebar_look_team);
        init();
    }

    /**
     * The launching intent must carry extras with a "TEAM_ID" string, because getExtras() is
     * dereferenced directly.
     */
    private void init() {
        appleExitLayout = (FrameLayout) findViewById(R.id.fl_apply_exit);
        ivBack = (ImageView) findViewById(R.id.iv_back_icon);

        progress = (ProgressBar) findViewById(R.id.tv_page_progress);
        tvPageTitle = (TextView) findViewById(R.id.tv_page_name);

        ivTeamLogo = (AsyncImageView) findViewById(R.id.iv_person_team_logo);
        tvTeamName = (TextView) findViewById(R.id.tv_person_team_name);
        tvIntroduct = (TextView) findViewById(R.id.tv_person_team_introduction);
        tvOut = (TextView) findViewById(R.id.tv_person_apply_out);
        tvEdit = (TextView) findViewById(R.id.tv_person_edit_profile);
        tvTeamId = (TextView) findViewById(R.id.tv_person_team_id);

        eventBus = EventBus.getDefault();
        // Registration comes before the engine is built, so any event the engine posts on the same
        // bus already finds this activity as a subscriber.
        eventBus.register(this);
        engine = new LookTeamEngine(this, eventBus);

        teamId = getIntent().getExtras().getString("TEAM_ID");
        tvPageTitle.setText("我的团队");
        tvTeamId.setText("ID:" + teamId);
        tvOut.setOnClickListener(this);
        tvEdit.setOnClickListener(this);
        ivBack.setOnClickListener(this);
        ivTeamLogo.setOnClickListener(this);
        fragmentManager = getSupportFragmentManager();
    }

    /**
     * An icon that is null or empty falls back to the fixed key "MORENU1", so the view always gets
     * a remote URI; head_default is passed as the drawable used in place of the image.
     */
    public void showPersonLogo() {
        if (teamIcon != null && !teamIcon.equals("")) {
            UniversalImageLoadTool.disPlay(QiNiuConfig.getImageUri(teamIcon),
                    new RotateImageViewAware(ivTeamLogo, QiNiuConfig.getImageUri(teamIcon)),
                    R.drawable.head_default);
        } else {
            UniversalImageLoadTool.disPlay(QiNiuConfig.getImageUri("MORENU1"),
                    new RotateImageViewAware(ivTeamLogo, QiNiuConfig.getImageUri("MORENU1")),
                    R.drawable.head_default);
        }

    }

    @Override
    public void onClick(View v) {
        // The out button takes its action from state: "1" confirms and dissolves, another non-null
        // value confirms and quits, and null (before any successful query) ignores the tap.
        if (v == tvOut) {
            if (state != null && state.equals("1")) {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setMessage("是否确定解散团队？");
                builder.setTitle("提示");

                builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        delTeam();
                    }
                });
                builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                builder.create().show();
            } else if (state != null) {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setMessage("是否确定退出团队？");
                builder.setTitle("提示");

                builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        quitTeam();
                    }
                });
                builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                builder.create().show();
            }
        } else if (v == tvEdit) {
            Intent intent = new Intent();
            Bundle bundle = new Bundle();
            bundle.putString("TEAM_ID", teamId);
            bundle.putString("TEAM_NAME", teamName);
            bundle.putString("INTRO", teamIntro);
            bundle.putString("ICON", teamIcon);
            intent.putExtras(bundle);
            intent.setClass(this, EditTeamProfileActivity.class);
            startActivity(intent);
        } else if (v == ivBack) {
            finish();
        }
    }

    /**
     * Sends the exit request with both the current user's ID and the team ID; the reply arrives as
     * LookTeamExitTeamEvent.
     */
    protected void quitTeam() {
        if(CheckUtil.isNetworkAvailable(this)) {
            progress.setVisibility(View.VISIBLE);
            engine.exitTeam(VBaseApplication.getUserId_2(), teamId);
        }else{
            showToast("网络异常", true);
        }
    }

    /**
     * Handles the reply to quitTeam: it shows the server message whatever the outcome and closes
     * the screen only on success, so after a failure the user stays on the page.
     */
    public void onEventMainThread(LookTeamEvent.LookTeamExitTeamEvent event) {
        showToast(event.getToastStr());
        progress.setVisibility(progress.GONE);
        if (event.isSuccess()) {
            finish();
        }
    }

    public void onEventMainThread(LookTeamEvent.LookTeamDeleteTeamEvent event) {
        progress.setVisibility(progress.GONE);
        showToast(event.getToastStr());
        if (event.isSuccess()) {
            finish();
        }
    }

    /**
     * Unlike quitTeam, the delete request carries only the team ID; the reply arrives as
     * LookTeamDeleteTeamEvent.
     */
    protected void delTeam() {
        if(CheckUtil.isNetworkAvailable(this)) {
            progress.setVisibility(View.VISIBLE);
            engine.deleteTeam(teamId);
        }else{
            showToast("网络异常", true);
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        // Querying on every resume, and not only in onCreate, refreshes the page when the user
        // comes back from EditTeamProfileActivity after changing the profile.
        getTeamMeta(teamId);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    /**
     * On success it replaces all four cached fields and the labels. For example, with state "1"
     * the button reads "解散团队" and editing is visible; with state "0" it reads "申请退出" and editing
     * is hidden. On failure the earlier values and the labels stay unchanged.
     */
    public void onEventMainThread(LookTeamEvent.LookTeamQueryTeamEvent event) {
        progress.setVisibility(progress.GONE);
        if (event.isSuccess()) {
            teamName = event.getTeamName();
            teamIntro = event.getTeamIntro();
            teamIcon = event.getTeamIcon();
            state = event.getState();
            Log.d("state", state);

            tvTeamName.setText(teamName);
            tvIntroduct.setText(teamIntro);
            if (state.equals("1")) {
                tvOut.setText("解散团队");
                tvEdit.setVisibility(View.VISIBLE);
            } else {
                tvOut.setText("申请退出");
                tvEdit.setVisibility(View.GONE);
            }
            showPersonLogo();
        } else {
            showToast(event.getToastStr());
        }
    }

    /**
     * Without a network, only a toast is shown and the progress bar stays hidden, because no reply
     * event will arrive to hide it.
     */
    private void getTeamMeta(String teamId) {
        if(CheckUtil.isNetworkAvailable(this)) {
            progress.setVisibility(progress.VISIBLE);
            engine.queryTeamMeta(VBaseApplication.getUserId_2(), teamId);
        }else{
            showToast("网络异常", true);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Runs after super has started finishing, so the fade replaces the default exit transition
        // for this screen.
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Closing the engine also unregisters this activity from the EventBus.
        engine.closeEngine();
    }
}
