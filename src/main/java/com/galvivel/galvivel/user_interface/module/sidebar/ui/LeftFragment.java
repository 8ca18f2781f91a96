package com.galvivel.galvivel.user_interface.module.sidebar.ui;

import android.annotation.SuppressLint;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galvivel.galvivel.R;
import com.galvivel.galvivel.engine.AppConstant;
import com.galvivel.galvivel.engine.config.QiNiuConfig;
import com.galvivel.galvivel.user_interface.VBaseApplication;
import com.galvivel.galvivel.user_interface.base.VBaseFragment;
import com.galvivel.galvivel.user_interface.module.login.ui.LoginOrRegisterActivity;
import com.galvivel.galvivel.user_interface.module.main.MainActivity;
import com.galvivel.galvivel.user_interface.module.sidebar.ui.conversation.ConversationActivity;
import com.galvivel.galvivel.user_interface.widgets.RotateImageViewAware;
import com.galvivel.galvivel.util.SharedPreferenceUtil;
import com.galvivel.galvivel.util.imageloader.UniversalImageLoadTool;

import io.rong.imkit.RongIM;
import io.rong.imkit.widget.AsyncImageView;

/**
 * Sidebar menu fragment. Menu rows react to raw touches rather than clicks so that a row turns
 * highlighted on press and only acts when the finger lifts inside it.
 */
public class LeftFragment extends VBaseFragment implements View.OnClickListener, View.OnTouchListener {

    private RelativeLayout rlFeedback, rlMsg, rlHelp, rlSetting, rlAbout,
            rlLogout;

    public static final int GRAY_TEXT = 0xffA6A5A5;

    public static final int DEEP_BLUE_TEXT = 0xff6890BE;

    /**
     * The order here is the index contract: onTouch assigns 0 to messages, 1 to help, 2 to
     * setting, 3 to feedback, 4 to about and 5 to logout, and onClick passes 6 for the personal
     * header. Reordering this array without changing those numbers opens the wrong screen.
     */
    public static final Class[] ACTIVITY_CLASSES = new Class[]{ConversationActivity.class, HelpCenterActivity.class,
            SettingActivity.class, FeedbackActivity.class, AboutActivity.class,
            LoginOrRegisterActivity.class, PersonalActivity.class };

    private Resources resource;

    /**
     * True while a row shows its pressed look; a second ACTION_DOWN is ignored until the row is
     * reset, so only one row can be highlighted at a time.
     */
    private boolean isPress = false;

    /**
     * The row currently pressed, or null when none is. ACTION_UP and ACTION_MOVE do nothing while
     * it is null.
     */
    private View clickView;

    private int clickIndex;

    private TextView tvFeedback, tvMsg, tvHelp, tvSetting, tvAbout, tvLogout;

    private TextView tvName, tvUnReadMsg;

    private ImageView ivFeedback, ivMsg, ivHelp, ivSetting, ivAbout, ivLogout;

    private AsyncImageView ivHead;

    private LinearLayout llPersonal;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sidebar_menu);
        init();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    private void init() {
        initText();
        ivHead = (AsyncImageView) findViewById(R.id.iv_sidebar_head);
        tvName = (TextView) findViewById(R.id.tv_sidebar_name);
        tvUnReadMsg = (TextView) findViewById(R.id.tv_sidebar_msg_num);

        llPersonal = (LinearLayout) findViewById(R.id.ll_sidebar_personal);

        rlFeedback = (RelativeLayout) findViewById(R.id.rl_sidebar_feedback);
        rlMsg = (RelativeLayout) findViewById(R.id.rl_sidebar_msg);
        rlHelp = (RelativeLayout) findViewById(R.id.rl_sidebar_help);
        rlSetting = (RelativeLayout) findViewById(R.id.rl_sidebar_setting);
        rlAbout = (RelativeLayout) findViewById(R.id.rl_sidebar_about);
        rlLogout = (RelativeLayout) findViewById(R.id.rl_sidebar_logout);

        llPersonal.setOnClickListener(this);
        rlFeedback.setOnTouchListener(this);
        rlMsg.setOnTouchListener(this);
        rlHelp.setOnTouchListener(this);
        rlSetting.setOnTouchListener(this);
        rlAbout.setOnTouchListener(this);
        rlLogout.setOnTouchListener(this);
        resource = getResources();
        // Runs after every view is looked up, since it draws into ivHead.
        showPersonLogo();
    }

    @Override
    public void onResume() {
        super.onResume();
        // An empty or null stored name leaves the label showing whatever it held before.
        if (VBaseApplication.getUserName() != null && !VBaseApplication.getUserName().equals(""))
            tvName.setText(VBaseApplication.getUserName());
        // Loaded again on each resume so a changed avatar shows after returning from another
        // screen.
        showPersonLogo();
    }

    public void showPersonLogo() {
        UniversalImageLoadTool.disPlay(
                QiNiuConfig.getImageUri(VBaseApplication.getIconName()),
                new RotateImageViewAware(ivHead, QiNiuConfig.getImageUri(VBaseApplication
                        .getIconName())),
                R.drawable.head_default);
    }

    /**
     * Shows the unread badge, hidden at zero and capped in text, so 150 shows as "99+" and 7 shows
     * as "7". Negative counts are shown as their number.
     */
    public void showUnReadNum(int num) {
        // Looked up again if the field is still null, so the badge can be set before init has
        // assigned it.
        if (tvUnReadMsg == null)
            tvUnReadMsg = (TextView) findViewById(R.id.tv_sidebar_msg_num);
        if (num == 0) {
            // INVISIBLE rather than GONE keeps the badge's space, so the row layout does not
            // shift.
            tvUnReadMsg.setVisibility(View.INVISIBLE);
        } else {
            tvUnReadMsg.setVisibility(View.VISIBLE);
            if (num > 99)
                tvUnReadMsg.setText("99+");
            else
                tvUnReadMsg.setText(String.valueOf(num));
        }
    }

    @SuppressLint("NewApi")
    private void initText() {
        ivFeedback = (ImageView) findViewById(R.id.iv_sidebar_feedback_icon);
        ivMsg = (ImageView) findViewById(R.id.iv_sidebar_msg_icon);
        ivHelp = (ImageView) findViewById(R.id.iv_sidebar_help_icon);
        ivSetting = (ImageView) findViewById(R.id.iv_sidebar_setting_icon);
        ivAbout = (ImageView) findViewById(R.id.iv_sidebar_about_icon);
        ivLogout = (ImageView) findViewById(R.id.iv_sidebar_logout_icon);

        tvFeedback = (TextView) findViewById(R.id.tv_sidebar_feedback_text);
        tvMsg = (TextView) findViewById(R.id.tv_sidebar_msg_text);
        tvHelp = (TextView) findViewById(R.id.tv_sidebar_help_text);
        tvSetting = (TextView) findViewById(R.id.tv_sidebar_setting_text);
        tvAbout = (TextView) findViewById(R.id.tv_sidebar_about_text);
        tvLogout = (TextView) findViewById(R.id.tv_sidebar_logout_text);

        tvFeedback.setTextColor(GRAY_TEXT);
        tvMsg.setTextColor(GRAY_TEXT);
        tvHelp.setTextColor(GRAY_TEXT);
        tvSetting.setTextColor(GRAY_TEXT);
        tvAbout.setTextColor(GRAY_TEXT);
        tvLogout.setTextColor(GRAY_TEXT);
    }

    /**
     * The index selects the target from ACTION_CLASSES and is also passed on. Values outside 0 to
     * 6 throw ArrayIndexOutOfBoundsException.
     */
    private void changeMenuByIndex(int index) {
        getFragmentActivity(MainActivity.class).switchCenterActivity(ACTIVITY_CLASSES[index], index);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // A row that is already pressed blocks new presses, for example from a second
                // finger on another row.
                if (!isPress) {
                    switch (v.getId()) {
                        case R.id.rl_sidebar_msg:
                            clickView = rlMsg;
                            clickIndex = 0;
                            setItemClickStetes();
                            break;
                        case R.id.rl_sidebar_help:
                            clickView = rlHelp;
                            clickIndex = 1;
                            setItemClickStetes();
                            break;
                        case R.id.rl_sidebar_setting:
                            clickView = rlSetting;
                            clickIndex = 2;
                            setItemClickStetes();
                            break;
                        case R.id.rl_sidebar_feedback:
                            clickView = rlFeedback;
                            clickIndex = 3;
                            setItemClickStetes();
                            break;
                        case R.id.rl_sidebar_about:
                            clickView = rlAbout;
                            clickIndex = 4;
                            setItemClickStetes();
                            break;
                        case R.id.rl_sidebar_logout:
                            clickView = rlLogout;
                            clickIndex = 5;
                            setItemClickStetes();
                            break;
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
                // Event coordinates are local to the touched view, so a lift counts only when it
                // lands within 0 to the pressed row's width and height.
                if (clickView != null && event.getX() <= clickView.getWidth() && event.getX() >= 0
                        && event.getY() <= clickView.getHeight() && event.getY() >= 0) {
                    setItemNormalStates();
                    // The messages row opens the conversation list directly and never goes through
                    // ACTIVITY_CLASSES.
                    if (clickIndex == 0) {
                        if (RongIM.getInstance() != null) {
                            RongIM.getInstance().startConversationList(getContext());
                        }
                    } else if (clickIndex == 5) {
                        logoutRong();
                        clearUserData();
                        changeMenuByIndex(clickIndex);
                    } else {
                        changeMenuByIndex(clickIndex);
                    }
                }
                break;
            case MotionEvent.ACTION_MOVE:
                // Reset the pressed item once the finger leaves its bounds
                if (clickView != null && event.getX() <= clickView.getWidth() && event.getX() >= 0
                        && event.getY() <= clickView.getHeight() && event.getY() >= 0) {

                } else if (clickView == null) {

                } else {
                    // Once the finger leaves the row, clickView becomes null, so the later
                    // ACTION_UP does nothing and the press is cancelled.
                    setItemNormalStates();
                }
                break;
        }
        // Always consumes the event; without this the view would not receive the ACTION_MOVE and
        // ACTION_UP events that follow.
        return true;
    }

    /**
     * Restores the pressed row's normal look and clears clickView. The caller must have set
     * clickView, because a null value throws here.
     */
    public void setItemNormalStates() {
        isPress = false;
        switch (clickView.getId()) {
            case R.id.rl_sidebar_msg:
                tvMsg.setTextColor(GRAY_TEXT);
                ivMsg.setImageResource(R.drawable.person_msg_normal);
                rlMsg.setBackgroundResource(R.color.bg_left_fragment);
                // Resetting the messages row also hides the unread badge.
                showUnReadNum(0);
                break;
            case R.id.rl_sidebar_help:
                tvHelp.setTextColor(GRAY_TEXT);
                ivHelp.setImageResource(R.drawable.help_normal);
                rlHelp.setBackgroundResource(R.color.bg_left_fragment);
                break;
            case R.id.rl_sidebar_setting:
                tvSetting.setTextColor(GRAY_TEXT);
                ivSetting.setImageResource(R.drawable.setting_normal);
                rlSetting.setBackgroundResource(R.color.bg_left_fragment);
                break;
            case R.id.rl_sidebar_feedback:
                tvFeedback.setTextColor(GRAY_TEXT);
                ivFeedback.setImageResource(R.drawable.feedback_normal);
                rlFeedback.setBackgroundResource(R.color.bg_left_fragment);
                break;
            case R.id.rl_sidebar_about:
                tvAbout.setTextColor(GRAY_TEXT);
                ivAbout.setImageResource(R.drawable.about_normal);
                rlAbout.setBackgroundResource(R.color.bg_left_fragment);
                break;
            case R.id.rl_sidebar_logout:
                tvLogout.setTextColor(GRAY_TEXT);
                ivLogout.setImageResource(R.drawable.logout_normal);
                rlLogout.setBackgroundResource(R.color.bg_left_fragment);
                break;
        }
        clickView = null;
    }

    /**
     * Applies the pressed look to clickView and sets isPress. clickView must be assigned first.
     */
    public void setItemClickStetes() {
        isPress = true;
        switch (clickView.getId()) {
            case R.id.rl_sidebar_msg:
                tvMsg.setTextColor(DEEP_BLUE_TEXT);
                ivMsg.setImageResource(R.drawable.person_msg_selected);
                rlMsg.setBackgroundResource(R.color.gray_light_three);
                break;
            case R.id.rl_sidebar_help:
                tvHelp.setTextColor(DEEP_BLUE_TEXT);
                ivHelp.setImageResource(R.drawable.help_selected);
                rlHelp.setBackgroundResource(R.color.gray_light_three);
                break;
            case R.id.rl_sidebar_setting:
                tvSetting.setTextColor(DEEP_BLUE_TEXT);
                ivSetting.setImageResource(R.drawable.setting_selected);
                rlSetting.setBackgroundResource(R.color.gray_light_three);
                break;
            case R.id.rl_sidebar_feedback:
                tvFeedback.setTextColor(DEEP_BLUE_TEXT);
                ivFeedback.setImageResource(R.drawable.feedback_select);
                rlFeedback.setBackgroundResource(R.color.gray_light_three);
                break;
            case R.id.rl_sidebar_about:
                tvAbout.setTextColor(DEEP_BLUE_TEXT);
                ivAbout.setImageResource(R.drawable.about_selected);
                rlAbout.setBackgroundResource(R.color.gray_light_three);
                break;
            case R.id.rl_sidebar_logout:
                tvLogout.setTextColor(DEEP_BLUE_TEXT);
                ivLogout.setImageResource(R.drawable.logout_selected);
                rlLogout.setBackgroundResource(R.color.gray_light_three);
                break;
        }
    }

    /**
     * Blanks the saved login fields, the password included, and nulls the in-memory session
     * fields, so the next start has no user.
     */
    public void clearUserData() {
        SharedPreferenceUtil.setPref(getActivity(), AppConstant.USERID, "");
        SharedPreferenceUtil.setPref(getActivity(), AppConstant.USERNAME, "");
        SharedPreferenceUtil.setPref(getActivity(), AppConstant.USERICON, "");
        SharedPreferenceUtil.setPref(getActivity(), AppConstant.ACCOUNT, "");
        SharedPreferenceUtil.setPref(getActivity(), AppConstant.PWD, "");
        VBaseApplication.userId = null;
        VBaseApplication.iconName = null;
        VBaseApplication.userName = null;
        VBaseApplication.rongToken = null;
    }

    /**
     * Assumes the IM client instance exists; unlike the messages branch in onTouch, it does no
     * null check.
     */
    public static void logoutRong() {
        RongIM.getInstance().logout();
    }

    @Override
    public void onClick(View v) {
        // The personal header uses an ordinary click, not the pressed-state touch handling, and
        // opens entry 6 of ACTIVITY_CLASSES.
        if (v == llPersonal) {
            changeMenuByIndex(6);
        }
    }

}
