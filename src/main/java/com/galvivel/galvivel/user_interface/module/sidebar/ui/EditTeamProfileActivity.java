/*
 * Lets the user edit a team's name, introduction and logo, and saves the name and introduction
 * when leaving. Name and introduction are edited in an AddPersonDataFragment shown inside
 * editLayout. The fragment reports back through refreshProfile, which stores the value in name or
 * intro and closes the panel. A new logo comes from SelectPictureActivity through
 * onActivityResult, is shown at once and is handed to EditTeamProfileEngine, whose results arrive
 * as EventBus events. Opening and closing the editor and moving the upload ring go through the
 * Handler by message code, and editTeam sends the edited fields, with a successful update event
 * finishing the screen.
 */
package com.galvivel.galvivel.user_interface.module.sidebar.ui;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.UpCancellationSignal;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UpProgressHandler;
import com.qiniu.android.storage.UploadOptions;
import com.umeng.analytics.MobclickAgent;
import com.galvivel.galvivel.R;
import com.galvivel.galvivel.engine.config.QiNiuConfig;
import com.galvivel.galvivel.engine.side.EditTeamProfileEngine;
import com.galvivel.galvivel.engine.side.events.EditTeamProfileEvent;
import com.galvivel.galvivel.user_interface.VBaseApplication;
import com.galvivel.galvivel.user_interface.base.SlideBaseActivity;
import com.galvivel.galvivel.user_interface.module.common.local_pic.SelectPictureActivity;
import com.galvivel.galvivel.user_interface.widgets.RotateImageViewAware;
import com.galvivel.galvivel.user_interface.widgets.RoundProgressBarWidthNumber;
import com.galvivel.galvivel.util.CheckUtil;
import com.galvivel.galvivel.util.imageloader.UniversalImageLoadTool;

import de.greenrobot.event.EventBus;

import io.rong.imkit.widget.AsyncImageView;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class EditTeamProfileActivity extends SlideBaseActivity implements View.OnClickListener, AddPersonDataFragment.AddProfile {
    private ImageView ivBack;
    private TextView tvPageTitle;
    private AsyncImageView ivTeamLogo;
    private TextView tvName, tvIntro;
    /**
     * These hold working copies of the team fields from the launching intent; edits replace name
     * and intro, and editTeam sends them.
     */
    String name, intro, teamId;
    private LinearLayout llTeamLogo, llName, llIntro;
    private FrameLayout editLayout;
    private FragmentTransaction transaction;
    private FragmentManager fragmentManager;
    private AddPersonDataFragment editFragment;
    private Uri imageUri;
    private EventBus eventBus;
    private EditTeamProfileEngine engine;
    private ProgressBar progress;
    private RoundProgressBarWidthNumber upLoad;
    private String token;
    /**
     * Key of the logo now on screen; showPersonLogo builds the image address from it.
     */
    private String iconname;
    private String oldTeamIcon;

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
     * Raises the top progress bar one step at a time up to the event's whole percent, so 30 moving
     * to 45.7 steps through 31 to 45, and a lower value leaves the bar unchanged. Because of its
     * name, EventBus delivers this method off the main thread.
     */
    public void onEventBackgroundThread(EditTeamProfileEvent.EditTeamProgressEvent event) {
        int newProgress = new Double(event.getProgress()).intValue();
        int ahead = progress.getProgress();
        for (int i = ahead; i < newProgress; i++) {
            ahead++;
            progress.setProgress(ahead);
        }
    }

    /**
     * A failed token query is handled as a failed upload: the ring hides and the earlier logo
     * comes back.
     */
    public void onEventMainThread(EditTeamProfileEvent.EditTeamQueryQiNiuTokenEvent event) {
        if (!event.isSuccess()) {
            toastFailMsg();
        }
    }


    public void onEventMainThread(EditTeamProfileEvent.EditTeamUploadPicEvent event) {
        if (!event.isSuccess()) {
            toastFailMsg();
        }
    }

    /**
     * On success the success toast shows and the ring hides; a failure also restores the earlier
     * logo.
     */
    public void onEventMainThread(EditTeamProfileEvent.EditTeamUploadNameEvent event) {
        if (event.isSuccess()) {
            toastSuccessMsg();
        } else {
            toastFailMsg();
        }
    }

    /**
     * 上传头像
     * @param token
     * @param picAddr
     * @param key
     */
    public void upImageQiNiu(String token, String picAddr, String key) {
        // Uploads the file at picAddr's path under the given key through QiNiuConfig's upload
        // manager. A 200 status posts message 4 to the handler, and any other status calls
        // toastFailMsg. Progress fractions are scaled to percent and posted as message 6, so 0.5
        // becomes 50.0. The cancellation signal never cancels.
        Uri lastImgURL = Uri.parse(picAddr);
        Map<String, String> param = new HashMap<>();
        param.put("x:" + key, "");
        String filePath = lastImgURL.getPath();
        File file = new File(filePath);
        QiNiuConfig.newKeyGen(key, file);

        QiNiuConfig.getUploadManager().put(lastImgURL.getPath(), key, token,
                new UpCompletionHandler() {
                    @Override
                    public void complete(String key, ResponseInfo info, JSONObject response) {
                        if (info.statusCode == 200) {
                            Message msg = handler.obtainMessage();
                            msg.what = 4;
                            handler.sendMessage(msg);
                        } else {
                            toastFailMsg();
                        }
                    }
                }, new UploadOptions(param, "image/png", true,
                        new UpProgressHandler() {
                            public void progress(String key, double percent) {

                                Message msg = handler.obtainMessage();
                                msg.what = 6;
                                msg.obj = percent * 100;
                                handler.sendMessage(msg);

                            }
                        }, new UpCancellationSignal() {
                    public boolean isCancelled() {
                        return false;
                    }
                }));

    }

    public void toastSuccessMsg() {
        showToast("上传头像成功");
        hideProgressBar();
    }

    /**
     * Puts back the icon saved before the pick so the earlier logo shows again; if there was none,
     * showPersonLogo falls back to the "MORENT1" key.
     */
    public void toastFailMsg() {
        showToast("上传头像失败");
        hideProgressBar();
        iconname = oldTeamIcon;
        showPersonLogo();
    }

    /**
     * 点击显示进度条
     */
    public void showProgressBar() {
        upLoad.setVisibility(View.VISIBLE);
        ivTeamLogo.setEnabled(false);
    }

    /**
     * 隐藏进度条
     */
    public void hideProgressBar() {
        // Resetting the ring to 0 lets the step-up loop for message 6 start from zero on the next
        // upload.
        upLoad.setProgress(0);
        upLoad.setVisibility(View.GONE);
        ivTeamLogo.setEnabled(true);
    }

    public void showPersonLogo() {

        // A null or empty key falls back to the fixed "MORENT1" key, and both branches resolve the
        // address through QiNiuConfig.getImageUri.
        if (iconname == null || iconname.equals("")) {
            UniversalImageLoadTool.disPlay(QiNiuConfig.getImageUri("MORENT1"), new RotateImageViewAware(ivTeamLogo, QiNiuConfig.getImageUri("MORENT1")), R.drawable.head_default);
        } else {
            UniversalImageLoadTool.disPlay(QiNiuConfig.getImageUri(iconname), new RotateImageViewAware(ivTeamLogo, QiNiuConfig.getImageUri(iconname)), R.drawable.head_default);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        VBaseApplication.getInstance().addActivity(this);
        setContentView(R.layout.sidebar_edit_team_profile);
        init();
    }

    private void init() {
        progress = (ProgressBar) findViewById(R.id.tv_page_progress);
        ivTeamLogo = (AsyncImageView) findViewById(R.id.iv_person_team_head);
        upLoad = (RoundProgressBarWidthNumber) findViewById(R.id.pb_editteam_upload_icon);
        editLayout = (FrameLayout) findViewById(R.id.fl_edit_team_profile);
        ivBack = (ImageView) findViewById(R.id.iv_back_icon);
        tvPageTitle = (TextView) findViewById(R.id.tv_page_name);
        llTeamLogo = (LinearLayout) findViewById(R.id.lv_sidebar_team_logo);
        llName = (LinearLayout) findViewById(R.id.lv_sidebar_team_name);
        llIntro = (LinearLayout) findViewById(R.id.lv_sidebar_team_introduction);
        tvName = (TextView) findViewById(R.id.tv_sidebar_team_name);
        tvIntro = (TextView) findViewById(R.id.tv_sidebar_team_intro);
        llTeamLogo.setOnClickListener(this);
        llName.setOnClickListener(this);
        llIntro.setOnClickListener(this);
        ivBack.setOnClickListener(this);
        Intent intent = this.getIntent();
        Bundle bundle = intent.getExtras();
        // The launching intent must carry extras with these four keys; without extras getExtras
        // returns null and this line throws.
        iconname = bundle.getString("ICON");
        name = bundle.getString("TEAM_NAME");
        intro = bundle.getString("INTRO");
        teamId = bundle.getString("TEAM_ID");
        tvName.setText(name);
        tvIntro.setText(intro);
        tvPageTitle.setText("资料编辑");
        showPersonLogo();
        fragmentManager = getSupportFragmentManager();
        eventBus = EventBus.getDefault();
        // The screen registers for engine events here; closing the engine in onDestroy unregisters it.
        eventBus.register(this);
        engine = new EditTeamProfileEngine(this, eventBus);

    }

    @Override
    public void onClick(View v) {
        if (v == ivBack) {
            // With the editor open, the back icon only closes it through message 2; otherwise it
            // saves through editTeam.
            if (editLayout.getVisibility() == View.VISIBLE) {
                Message msg = handler.obtainMessage();
                msg.what = 2;
                handler.sendMessage(msg);
            } else {
                editTeam();
            }
        } else if (v == llTeamLogo) {
            Intent intent = new Intent();
            intent.setClass(EditTeamProfileActivity.this, SelectPictureActivity.class);
            startActivityForResult(intent, 1);
        } else if (v == llName) {
            Message msg = handler.obtainMessage();
            msg.what = 1;
            Bundle bundle = new Bundle();
            bundle.putString("hindText", "组织名称");
            bundle.putString("showText", tvName.getText().toString());
            // "完成编辑" is neither "完成修改" nor "完成添加", so the fragment hides its delete button and
            // reports through refreshProfile.
            bundle.putString("submitText", "完成编辑");
            msg.setData(bundle);
            handler.sendMessage(msg);
        } else if (v == llIntro) {
            Message msg = handler.obtainMessage();
            msg.what = 1;
            Bundle bundle = new Bundle();
            bundle.putString("hindText", "组织简介");
            bundle.putString("showText", tvIntro.getText().toString());
            bundle.putString("submitText", "完成编辑");
            msg.setData(bundle);
            handler.sendMessage(msg);
        }
    }

    private void editTeam() {
        // Without a network only a toast shows and nothing is sent. With a network the top bar
        // appears and the engine receives the current name and intro; its answer arrives as
        // EditTeamUpdateTeamEvent.
        if (CheckUtil.isNetworkAvailable(this)) {
            progress.setVisibility(View.VISIBLE);
            engine.updateTeam(teamId, name, intro);

        } else {
            showToast("网络异常", true);
        }
    }

    /**
     * A failed save leaves the screen open and shows the event's toast.
     */
    public void onEventMainThread(EditTeamProfileEvent.EditTeamUpdateTeamEvent event) {
        showToast(event.getToastStr());
        if (event.isSuccess()) {
            finish();
        }
    }

    /**
     * Message codes: 1 opens the editor from the bundle in msg.getData(), 2 closes it and 6 moves
     * the upload ring; other codes, such as the 4 posted after an upload, change nothing here. The
     * Handler is created with the activity on the main thread, so upload callbacks reach the views
     * through it.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            if (msg.what == 1) {
                editLayout.setVisibility(View.VISIBLE);
                editFragment = new AddPersonDataFragment(msg.getData());
                transaction = fragmentManager.beginTransaction();
                transaction.setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out);
                transaction.add(R.id.fl_edit_team_profile, editFragment, "editFragment");
                transaction.commit();
            } else if (msg.what == 2) {

                // Expects an open editor, since editFragment is set by message 1 and nulled here.
                // The hint is cleared and the keyboard is hidden with the title's window token
                // before the fragment is removed.
                editFragment.setHindText("");
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(tvPageTitle.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                transaction = fragmentManager.beginTransaction();
                transaction.setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out);
                transaction.remove(editFragment);
                transaction.commit();
                editFragment = null;
                editLayout.setVisibility(View.GONE);
            } else if (msg.what == 6) {//6，进度

                if (msg.obj != null) {
                    // msg.obj is the Double from the upload callback; its string is parsed back
                    // and cut to an int, so 42.7 gives 42, and the ring steps up from its current
                    // value and never down.
                    int newProgress = new Double(msg.obj.toString()).intValue();
                    int ahead = upLoad.getProgress();
                    for (int i = ahead; i < newProgress; i++) {
                        ahead++;
                        upLoad.setProgress(ahead);
                    }
                }

            }

        }
    };

    @Override
    public void onBackPressed() {
        // super runs first and editTeam after it, so the save request goes out on every back
        // press, whether or not the editor is open.
        super.onBackPressed();
        editTeam();
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only a non-null result with request code 1, the code used when the picker is started, is
        // handled; resultCode is not checked.
        if (data != null) {
            if (requestCode == 1) {
                imageUri = Uri.parse(data.getExtras().getString("resultUri"));
                showProgressBar();
                File file = new File(imageUri.toString());
                // keep the current icon so a failed upload can restore it
                oldTeamIcon = iconname;
                iconname = file.getName();
                UniversalImageLoadTool.disPlay(imageUri.toString(), new RotateImageViewAware(ivTeamLogo, imageUri.toString()), R.drawable.head_default);
                // The picture shows locally before any result comes back. The engine's answers
                // arrive as events handled above, and a failure restores the earlier logo.
                engine.queryQiNiuToken(VBaseApplication.getUserId_2(), teamId, imageUri);
            }
        }
    }

    /**
     * Does nothing; the fragment calls it only for the label "完成添加", and this screen never passes
     * that label.
     */
    @Override
    public void addProfile(String hintText, String showText) {

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        engine.closeEngine();
    }

    /**
     * Posts message 2 to close the editor and then stores the value. The message runs later on the
     * main looper, so the labels update first. A hint other than the two team keys only closes the
     * editor.
     */
    @Override
    public void refreshProfile(String hintText, String showText) {
        Message msg = handler.obtainMessage();
        msg.what = 2;
        handler.sendMessage(msg);
        if (hintText.equals("组织名称")) {
            name = showText;
            tvName.setText(showText);
        } else if (hintText.equals("组织简介")) {
            tvIntro.setText(showText);
            intro = showText;
        }
    }

    /**
     * Does nothing; the delete button stays hidden for the "完成编辑" label used here.
     */
    @Override
    public void delProfile() {

    }
}
