/*
 * Runs one screen for phone-number login, registration and password reset. It switches modes by
 * showing, hiding, fading and sliding the same set of fields rather than opening new screens.
 * Three int fields hold the state: mStatus names the flow, mButtonStatus names what the main
 * button does next, and mTextStatus names what the register/existing-account link does. Clicks
 * check the input and call LoginEngine, whose results come back as LoginEvent objects over
 * EventBus to the onEventMainThread handlers, which hide the progress bar and move the state on. A
 * Timer-driven CustomTimerTask counts down before a new code can be asked for.
 */
package com.galvivel.galvivel.user_interface.module.login.ui;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.galvivel.galvivel.R;
import com.galvivel.galvivel.engine.login.LoginEngine;
import com.galvivel.galvivel.engine.login.LoginEvent;
import com.galvivel.galvivel.user_interface.VBaseApplication;
import com.galvivel.galvivel.user_interface.base.VBaseActivity;
import com.galvivel.galvivel.user_interface.module.login.CustomTimerTask;
import com.galvivel.galvivel.user_interface.module.login.TimerRefrashCallBack;
import com.galvivel.galvivel.user_interface.module.main.MainActivity;
import com.galvivel.galvivel.util.CheckUtil;
import com.galvivel.galvivel.util.SharedPreferenceUtil;

import de.greenrobot.event.EventBus;

import java.util.Timer;

/**
 * Implements View.OnClickListener itself only for the back icon and the countdown text; the main
 * button and the two links get their own inner listener classes.
 */
public class LoginOrRegisterActivity extends VBaseActivity implements View.OnClickListener {

    /**
     * The STATUS_ values are shared by three state fields: in mStatus, LOGIN, GET_CAPTCHA and
     * VERIFY mean the login, registration and reset flows, while in mButtonStatus the same numbers
     * mean the next button action.
     */
    private static final int STATUS_LOGIN = 0;
    private static final int STATUS_GET_CAPTCHA = 1;
    private static final int STATUS_VERIFY = 2;
    private static final int STATUS_REGISTER_INFOR = 3;
    private static final int STATUS_SET_NEW_PASSWORD = 4;//设置新密码
    private static final int STATUS_GO_REGISTER = 5;
    private static final int STATUS_EXISTING = 6;//判断手机号注册历史
    private static final String FO_CODE = "FO";//找回密码的验证
    private static final String RE_CODE = "RE";//注册时的验证
    private static final String FLAG_CODE = "CODE";
    private static final String FLAG_INFO = "INFO";
    private static final String FLAG_SUCCESS = "SUCCESS";

    /**
     * mPhoneNote is set to the phone number when verification succeeds; mUserId is the id returned
     * by that verification and is what setNewPas sends instead of the phone.
     */
    private String mPhoneNote = "";
    private String mUserId = "";

    private EditText mPhoneNum;//账号、注册手机号、找回密码手机号
    private EditText mRelName;//注册时输入真实姓名
    private EditText mPhoneCaptcha;//注册时输入的验证码
    private EditText mPassWord;//账号、注册、找回密码的密码输入
    private TextView mGoToRegister;//去注册、已有账号的转换
    private TextView mRefrashTime;//右下角刷新验证码的时间
    private TextView mForgetPas;//忘记密码
    private Button mButton;//登录或者注册，点击开启验证码发放
    private LinearLayout mCaptchaLayout;

    private View mContentView;
    private ImageView ivBack;
    private TextView tvPageTitle;
    private ProgressBar progressBar;
    /**
     * Keeps the layout's own password hint so turnToLogin can put it back after the reset flow
     * swaps in the new-password hint.
     */
    private CharSequence mPassWordHint;

    /**
     * Each height includes the view's top and bottom margins and is the distance the button slides
     * when a field appears or disappears above it.
     */
    private float mCaptchaLayoutHeight;
    private float mPhoneNumHeight;
    private float mRelNameHeight;
    private float mPassWordHeight;

    /**
     * mTimer and mTimerTask are created together in beginRefrash and cleared together in
     * endRefrash, so both being null means no countdown is running.
     */
    private Timer mTimer;
    private CustomTimerTask mTimerTask;

    private EventBus eventBus;
    private LoginEngine loginEngine;

    private int mStatus = STATUS_LOGIN;
    private int mButtonStatus = 0;    //0：登录状态   1：注册背景获取验证码
    private int mTextStatus = STATUS_GO_REGISTER;//去注册状态反转

    /**
     * True when tapping the countdown text may request a new code; beginRefrash sets it false and
     * endRefrash sets it true again.
     */
    private boolean mRefrashStatus = true;
    private long mFirstTime = 0;

    private String TAG = "LoginOrRegister";

    /**
     * EventBus is registered before LoginEngine is built with the same bus, so every result the
     * engine posts reaches the onEventMainThread handlers below.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        VBaseApplication.getInstance().addActivity(this);
        eventBus = EventBus.getDefault();
        eventBus.register(this);
        loginEngine = new LoginEngine(this, eventBus);
        // Must run before initUI, which finds every view with findViewById on this activity's
        // content.
        setContentView(R.layout.activity_login_or_register);

        initUI();
    }

    /**
     * 初始化UI
     */
    private void initUI() {

        mContentView = LayoutInflater.from(this).inflate(R.layout.activity_login_or_register, null);

        ivBack = (ImageView) this.findViewById(R.id.iv_back_icon);
        tvPageTitle = (TextView) this.findViewById(R.id.tv_page_name);
        progressBar = (ProgressBar) this.findViewById(R.id.tv_page_progress);
        mCaptchaLayout = (LinearLayout) this.findViewById(R.id.ll_captcha_area);
        mPhoneNum = (EditText) this.findViewById(R.id.et_input_phonenum);
        mRelName = (EditText) this.findViewById(R.id.et_input_rel_name);
        mPhoneCaptcha = (EditText) this.findViewById(R.id.et_input_captcha);
        mRefrashTime = (TextView) this.findViewById(R.id.tv_refrash_time);
        mPassWord = (EditText) this.findViewById(R.id.et_input_password);
        // Saved before any mode change so it is the layout's hint and not the reset flow's
        // new-password hint.
        mPassWordHint = mPassWord.getHint();
        mButton = (Button) this.findViewById(R.id.bt_login_or_register);
        mForgetPas = (TextView) this.findViewById(R.id.tv_forget_password);
        mGoToRegister = (TextView) this.findViewById(R.id.tv_go_to_register);

        // Heights are measured before initStatus hides the name and captcha fields.
        initHeight();
        initStatus();

        // Each listener reads the state fields at click time, so one listener per view serves
        // every mode.
        mButton.setOnClickListener(new ButtonClickListener());
        mGoToRegister.setOnClickListener(new GoToRegisterClickListener());
        mForgetPas.setOnClickListener(new ForgetPasClickListener());
        ivBack.setOnClickListener(this);
        mRefrashTime.setOnClickListener(this);

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Starts the analytics session for this screen; onPause ends it.
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    //初始化布局的高度信息
    private void initHeight() {
        // Example: a captcha row that measures 120 px with 16 px top and 8 px bottom margins gives
        // 120 + 16 + 8 = 144, so the button later slides 144 px.
        mCaptchaLayoutHeight = initMeasureHeight(mCaptchaLayout) + getMarginHeight(mCaptchaLayout);
        mPhoneNumHeight = initMeasureHeight(mPhoneNum) + getMarginHeight(mPhoneNum);
        mRelNameHeight = initMeasureHeight(mRelName) + getMarginHeight(mRelName);
        mPassWordHeight = initMeasureHeight(mPassWord) + getMarginHeight(mPassWord);
    }

    /**
     * 获取view的宽高 --》 需要进行宽高测量模式设定
     *
     * @param view
     * @return
     */
    private int initMeasureHeight(View view) {
        // An UNSPECIFIED spec of size 0 lets the view report its natural height without a parent
        // limit; this works during onCreate, when getHeight would still return 0 because no layout
        // pass has run.
        int w = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        int h = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        view.measure(w, h);
        return view.getMeasuredHeight();
    }

    /**
     * 获取view的margin高度
     *
     * @param view
     * @return
     */
    private int getMarginHeight(View view) {
        // The cast requires the view's layout params to be MarginLayoutParams; any other type
        // throws ClassCastException.
        ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
        return lp.topMargin + lp.bottomMargin;

    }

    //初始化页面元素状态
    private void initStatus() {
        // The name and captcha fields start hidden in every mode; they only appear through the
        // animations.
        mRelName.setVisibility(View.GONE);
        mCaptchaLayout.setVisibility(View.GONE);

        // The extra defaults to 0 (login) when absent. Any non-zero value shows the registration
        // layout and is stored unchanged, and the button listener only acts when mStatus is 1
        // (registration) or 2 (reset).
        mStatus = getIntent().getIntExtra("activity of login", 0);
        if (mStatus == 0) {
            tvPageTitle.setText(getResourceString(R.string.login_title));
            mButton.setText(getResourceString(R.string.bt_complete));
            mButtonStatus = STATUS_LOGIN;
            mTextStatus = STATUS_GO_REGISTER;
        } else {
            tvPageTitle.setText(getResourceString(R.string.register_title));
            mButton.setText(getResourceString(R.string.bt_get_captcha));
            mPassWord.setVisibility(View.GONE);
            mForgetPas.setVisibility(View.GONE);
            mButtonStatus = STATUS_GET_CAPTCHA;//获取验证码状态
            mTextStatus = STATUS_EXISTING;
            mGoToRegister.setText("已有帐号");
        }
    }

    //外部调用启动
    public static void actionActivity(Context context, int which) {
        // The which value becomes the extra read by initStatus: 0 opens the login layout, and 1,
        // the value of STATUS_GET_CAPTCHA, opens registration. Callers pass raw ints because the
        // constants are private.
        Intent intent = new Intent(context, LoginOrRegisterActivity.class);
        intent.putExtra("activity of login", which);
        context.startActivity(intent);
    }

    /**
     * 获取资源文件
     */
    private String getResourceString(int resourceId) {
        return getResources().getString(resourceId);
    }

    /**
     * 获取验证码控件输入内容
     *
     * @return
     */
    private String getPhoneCode() {
        // Returns the trimmed text, or "" after showing a toast when it is empty; callers test for
        // "" to stop. The other three field getters below follow the same pattern.
        String phoneCode = mPhoneCaptcha.getText().toString().trim();
        if (TextUtils.isEmpty(phoneCode)) {
            showToast(getResourceString(R.string.hint_captcha));
            phoneCode = "";
        }
        return phoneCode;
    }

    /**
     * 获取手机控件输入内容
     */
    private String getPhone() {
        String phoneNum = mPhoneNum.getText().toString().trim();
        if (TextUtils.isEmpty(phoneNum)) {
            showToast(getResourceString(R.string.right_phone));
            phoneNum = "";
        }
        return phoneNum;
    }

    /**
     * 获取密码控件输入内容
     */
    private String getPwd() {
        String passWord = mPassWord.getText().toString().trim();
        if (TextUtils.isEmpty(passWord)) {
            showToast(getResourceString(R.string.password_no_empty));
            passWord = "";
        }
        return passWord;
    }

    /**
     * 获取真实姓名控件信息
     */
    private String geRelName() {
        String relName = mRelName.getText().toString().trim();
        if (TextUtils.isEmpty(relName)) {
            showToast(getResourceString(R.string.input_rel_name));
            relName = "";
        }
        return relName;
    }

    /**
     * 登录逻辑判断
     */
    private void login() {
        // Both getters run before the check, so each empty field shows its own toast. A non-empty
        // number that fails isMobileNO, or a missing network, just hides the progress again with
        // no toast here. On success the result arrives in onEventMainThread(LoginEvent.Login).
        String phoneNum = getPhone();
        String password = getPwd();
        showProgress();
        if (CheckUtil.isMobileNO(phoneNum) && !phoneNum.equals("") && !password.equals("")
                && CheckUtil.isNetworkAvailable(LoginOrRegisterActivity.this)) {
            loginEngine.login(phoneNum, password);
        } else {
            hideProgress();
        }
    }

    //显示网络通讯进度条
    public void showProgress() {
        // Disabling the button stops a second request while one is in flight; every event handler
        // calls hideProgress first to enable it again.
        mButton.setEnabled(false);
        progressBar.setVisibility(View.VISIBLE);
    }

    //隐藏网络通讯进度条
    public void hideProgress() {
        mButton.setEnabled(true);
        progressBar.setVisibility(View.GONE);
    }

    /**
     * 验证码刷新时间，可点击刷新
     */
    private void beginRefrash() {
        // Blocks refresh taps at once. A timer is only created when none exists, so a second
        // successful code request during a countdown does not start a second one.
        mRefrashStatus = false;
        mRefrashTime.setBackgroundColor(this.getResources().getColor(R.color.light_gray));
        if (mTimer == null && mTimerTask == null) {
            mTimer = new Timer();
            // CustomTimerTask gets the timer, the countdown text view and a callback; when timeEnd
            // fires, endRefrash tears the pair down so a new countdown can start later.
            mTimerTask = new CustomTimerTask(this, mTimer, mRefrashTime, new TimerRefrashCallBack() {
                @Override
                public void timeEnd() {
                    mRefrashStatus = true;
                    endRefrash();
                }
            });
            // The first tick is 1 s after scheduling, then one tick each second.
            mTimer.schedule(mTimerTask, 1000, 1000);//1000ms后开始执行，每次执行间隔1000ms
        }
    }

    /**
     * 通知timer清除定时器计数
     */
    private void endRefrash() {
        // Only mTimer is tested because the two fields are always set and cleared together.
        // Nulling both lets beginRefrash build a fresh pair, and when no countdown runs the call
        // only resets mRefrashStatus.
        if (mTimer != null) {
            mTimerTask.cancel();
            mTimer.cancel();
            mTimer = null;
            mTimerTask = null;
        }
        mRefrashStatus = true;
    }

    /**
     * login界面返回
     */
    private void back() {
        // In the reset flow, back stops the countdown, resets its text to 60 and returns to the
        // login layout on this screen. From registration or login it opens GuidePagerActivity and
        // finishes.
        if (mStatus == STATUS_VERIFY) {
            endRefrash();
            mRefrashTime.setText(String.valueOf(60));
            turnToLogin();
        } else if (mStatus == STATUS_GET_CAPTCHA) {
            startActivity(new Intent(LoginOrRegisterActivity.this, GuidePagerActivity.class));
            finish();
        } else {
            startActivity(new Intent(LoginOrRegisterActivity.this, GuidePagerActivity.class));
            finish();
        }

    }

    @Override
    public void onBackPressed() {
        back();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Closes the engine and stops any countdown so no timer keeps ticking against this
        // destroyed activity.
        loginEngine.closeEngine();
        endRefrash();
    }

    @Override
    public void onClick(View v) {
        // The countdown text asks for a new code only when no countdown runs; mStatus is passed as
        // it is, so getCheckCode picks the registration or reset purpose from the current flow.
        if (v == ivBack) {
            back();
        } else if (v == mRefrashTime) {
            if (mRefrashStatus){
                getCheckCode(mStatus);//刷新验证码
            }
        }
    }

    /**
     * 属性动画实现布局淡入淡出
     *
     * @param view
     * @param start
     * @param end
     * @param duration
     * @return
     */
    private ObjectAnimator fade(View view, float start, float end, int duration) {
        // Only changes alpha and starts at once; visibility is left to callers, which set it
        // before fading in or after fading out.
        ObjectAnimator fadeobjectAnimator = ObjectAnimator.ofFloat(view, "alpha", start, end);
        fadeobjectAnimator.setDuration(duration);
        fadeobjectAnimator.start();
        return fadeobjectAnimator;
    }

    /**
     * 属性动画实现平移
     *
     * @param view
     * @param height
     * @param upORdown true表向上移动,false表向下移动
     * @param duration
     * @return
     */
    private ObjectAnimator translation(View view, Float height, boolean upORdown, int duration) {
        // Always starts from 0. Callers reset translationY to 0 in onAnimationEnd in the same step
        // that shows or hides a field, so the layout shift and the reset cancel out. Example:
        // sliding down 144 px, then showing a 144 px captcha row above pushes the button down 144
        // px while its translation returns from 144 to 0, leaving it where it was.
        ObjectAnimator translationobjectAnimator = ObjectAnimator.ofFloat(view, "translationY", 0.0f, upORdown ? -height : height);
        translationobjectAnimator.setDuration(duration);
        translationobjectAnimator.start();
        return translationobjectAnimator;
    }

    /**
     * 动画实现验证码布局组显示
     *
     * @param from
     */
    private void animationShowCaptchaLayout(int from) {
        // The phone field is locked so the code is checked against the number it was sent to. from
        // is the CheckCode event's status; when it is 1 (registration) the register link fades out
        // and is hidden.
        mPhoneNum.setEnabled(false);
        if (from == 1) {
            this.fade(mGoToRegister, 1.0f, 0.0f, 50);
            mGoToRegister.setText(getResourceString(R.string.go_to_register));
            mGoToRegister.setVisibility(View.GONE);
        }

        // The button slides down by the captcha height; only then is the captcha row shown and
        // faded in, with the slide cancelled as described at translation.
        ObjectAnimator translation = this.translation(mButton, mCaptchaLayoutHeight, false, 400);
        translation.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                mCaptchaLayout.setVisibility(View.VISIBLE);
                fade(mCaptchaLayout, 0.0f, 1.0f, 300);
                mButton.setTranslationY(0);
            }
        });
        mButton.setText(getResourceString(R.string.bt_complete));
        mButtonStatus = STATUS_VERIFY;//验证
    }

    /**
     * 动画实现验证成功的布局转换，转换至找回密码界面或转换至填写注册信息界面
     *
     * @param status 区分是手机注册界面验证完毕还是找回密码界面验证完毕
     */
    private void animationCompleteVerify(int status) {
        // status is the VerifyCode event's status. VERIFY (reset) slides the button up by the
        // captcha height, hides phone and captcha, and shows the password with the new-password
        // hint. GET_CAPTCHA (registration) swaps to name and password with no slide. Other values
        // change nothing.
        if (status == STATUS_VERIFY) {//手机找回密码，确认验证码资格
            fade(mPhoneNum, 1.0f, 0.0f, 300);
            fade(mCaptchaLayout, 1.0f, 0.0f, 300);
            ObjectAnimator translation = translation(mButton, mCaptchaLayoutHeight, true, 400);
            translation.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    mPhoneNum.setVisibility(View.GONE);
                    mCaptchaLayout.setVisibility(View.GONE);
                    mPassWord.setVisibility(View.VISIBLE);
                    fade(mPassWord, 0.0f, 1.0f, 300);
                    mButton.setTranslationY(0);
                }
            });
            mPassWord.setHint(getResourceString(R.string.hint_new_password));
            mButtonStatus = STATUS_SET_NEW_PASSWORD;//设置新密码
        } else if (status == STATUS_GET_CAPTCHA) {//手机注册界面页面信息转换
            mPhoneNum.setVisibility(View.GONE);
            mCaptchaLayout.setVisibility(View.GONE);
            mRelName.setVisibility(View.VISIBLE);
            mPassWord.setVisibility(View.VISIBLE);
            fade(mRelName, 0.0f, 1.0f, 300);
            fade(mPassWord, 0.0f, 1.0f, 300);
            mButtonStatus = STATUS_REGISTER_INFOR;//填写注册信息
        }
    }

    /**
     * 不同类型界面的返回转换至登录界面
     */
    private void turnToLogin() {

        // The branch depends on which fields mButtonStatus says are on screen. GET_CAPTCHA means
        // only the phone row shows, so the button slides down by the password height before the
        // password and links return. VERIFY and REGISTER_INFOR restore fields directly and clear
        // the password. Any other value, such as SET_NEW_PASSWORD after a reset, slides down and
        // then brings back phone, password and links.
        switch (mButtonStatus) {
            case STATUS_GET_CAPTCHA:
                ObjectAnimator translation4 = this.translation(mButton, mPassWordHeight, false, 400);
                translation4.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        mButton.setTranslationY(0);
                        mPassWord.setVisibility(View.VISIBLE);
                        mGoToRegister.setVisibility(View.VISIBLE);
                        mForgetPas.setVisibility(View.VISIBLE);
                        fade(mPassWord, 0.0f, 1.0f, 300);
                        fade(mGoToRegister, 0.0f, 1.0f, 50);
                        fade(mForgetPas, 0.0f, 1.0f, 50);
                    }
                });
                break;
            case STATUS_VERIFY:
            case STATUS_REGISTER_INFOR:
                mCaptchaLayout.setVisibility(View.GONE);
                mRelName.setVisibility(View.GONE);
                mPhoneNum.setVisibility(View.VISIBLE);
                mPassWord.setVisibility(View.VISIBLE);
                mForgetPas.setVisibility(View.VISIBLE);
                mGoToRegister.setVisibility(View.VISIBLE);
                // Unlocks the phone field that animationShowCaptchaLayout disabled.
                mPhoneNum.setEnabled(true);
                mPassWord.setText("");

                fade(mPassWord, 0.0f, 1.0f, 300);
                fade(mPhoneNum, 0.0f, 1.0f, 300);
                fade(mForgetPas, 0.0f, 1.0f, 300);
                fade(mGoToRegister, 0.0f, 1.0f, 300);
                break;
            default:
                ObjectAnimator translation = this.translation(mButton, mPassWordHeight, false, 400);
                translation.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        mButton.setTranslationY(0);
                        mPhoneNum.setVisibility(View.VISIBLE);
                        mPhoneNum.setEnabled(true);
                        mPassWord.setVisibility(View.VISIBLE);
                        mGoToRegister.setVisibility(View.VISIBLE);
                        mForgetPas.setVisibility(View.VISIBLE);
                        fade(mPhoneNum, 0.0f, 1.0f, 300);
                        fade(mPassWord, 0.0f, 1.0f, 300);
                        fade(mGoToRegister, 0.0f, 1.0f, 50);
                        fade(mForgetPas, 0.0f, 1.0f, 50);
                    }
                });
                break;
        }

        // A number that fails isMobileNO is cleared; a valid one is kept so the user can log in
        // with it directly.
        if (!CheckUtil.isMobileNO(getPhone())) {
            mPhoneNum.setText("");
        }
        // All three state fields go back to login values after any branch, so the next clicks
        // behave like a fresh login screen; 0 here equals STATUS_LOGIN.
        tvPageTitle.setText("登录");
        mButton.setText("完成");
        mGoToRegister.setText("前去注册");
        mForgetPas.setText("找回密码");
        mPassWord.setHint(mPassWordHint);
        mStatus = 0;
        mButtonStatus = STATUS_LOGIN;
        mTextStatus = STATUS_GO_REGISTER;
    }

    /**
     * 发送验证码
     *
     * @param status
     */
    private void getCheckCode(int status) {
        // GET_CAPTCHA maps to the registration purpose RE and VERIFY to the reset purpose FO; any
        // other status sends an empty purpose. The result arrives in
        // onEventMainThread(LoginEvent.CheckCode).
        if (CheckUtil.isMobileNO(getPhone())) {
            String codeStatus = "";
            if (status == STATUS_GET_CAPTCHA) {
                codeStatus = RE_CODE;
            } else if (status == STATUS_VERIFY) {
                codeStatus = FO_CODE;
            }
            showProgress();
            if (CheckUtil.isNetworkAvailable(LoginOrRegisterActivity.this)) {
                loginEngine.getCheckCode(getPhone(), codeStatus);
            } else {
                hideProgress();
                showToast(getResourceString(R.string.connect_net));
            }
        } else {
            showToast("请输入正确的手机号");
        }
    }

    /**
     * 验证码验证
     *
     * @param status
     */
    private void verifyCheckCode(int status) {
        // Both getters run first so each empty field shows its toast; a non-empty number that
        // fails isMobileNO stops silently. The purpose is chosen as in getCheckCode, and the
        // result arrives in onEventMainThread(LoginEvent.VerifyCode).
        String checkCode = getPhoneCode();
        String phoneNum = getPhone();
        if (CheckUtil.isMobileNO(phoneNum) && !phoneNum.equals("") && !checkCode.equals("")) {
            String codeStatus = "";
            if (status == STATUS_GET_CAPTCHA) {
                codeStatus = RE_CODE;
            } else if (status == STATUS_VERIFY) {
                codeStatus = FO_CODE;
            }
            showProgress();
            if (CheckUtil.isNetworkAvailable(LoginOrRegisterActivity.this)) {
                loginEngine.verifyCode(phoneNum, checkCode, codeStatus);
            } else {
                showToast(getResourceString(R.string.connect_net));
                hideProgress();
            }
        }
    }

    /**
     * 填写注册信息
     */
    private void writeInfor() {
        // The phone is read from the phone field, which is hidden by now but still holds the
        // number that was locked when the code was sent, so it is not checked again here.
        String phoneNum = getPhone();
        String realName = geRelName();
        String passWord = getPwd();
        if (!realName.equals("") && !passWord.equals("")) {
            showProgress();
            if (CheckUtil.isNetworkAvailable(LoginOrRegisterActivity.this)) {
                loginEngine.writeInfo(phoneNum, passWord, realName);
            } else {
                showToast(getResourceString(R.string.connect_net));
                hideProgress();
            }
        }
    }

    /**
     * 设置新密码
     */
    private void setNewPas() {
        // Sends the user id saved from the VerifyCode event, not the phone number; the result
        // arrives in onEventMainThread(LoginEvent.FindPwd).
        String passWord = getPwd();
        if (!passWord.equals("")) {
            showProgress();
            if (CheckUtil.isNetworkAvailable(LoginOrRegisterActivity.this)) {
                loginEngine.setNewPwd(mUserId, passWord);
            } else {
                showToast(getResourceString(R.string.connect_net), true);
                hideProgress();
            }
        }
    }

    /**
     * EventBus消息接收
     *
     * @param login
     */

    public void onEventMainThread(LoginEvent.Login login) {
        // The isFirst preference defaults to true and is set false on the first successful login.
        // Then MainActivity opens with a fade, this screen finishes, and the sign-in is recorded
        // with the analytics SDK.
        hideProgress();
        if (login.isSuccess()) {
            if ((boolean) SharedPreferenceUtil.getPref(LoginOrRegisterActivity.this, "isFirst", true)) {
                //标记已经安装
                SharedPreferenceUtil.setPref(LoginOrRegisterActivity.this, "isFirst", false);
            }
            //进行页面跳转
            Intent intent = new Intent(LoginOrRegisterActivity.this, MainActivity.class);
            startActivity(intent);
            overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
            finish();
            MobclickAgent.onProfileSignIn(VBaseApplication.getUserId_2());
        } else {
            showToast(login.getToastStr());
        }
    }

    /**
     * The toast shows on success and failure. On success the countdown starts and the button moves
     * to verifying. The captcha animation runs only while the row is still hidden, so a refreshed
     * code only starts a new countdown.
     */
    public void onEventMainThread(LoginEvent.CheckCode code) {
        hideProgress();
        showToast(code.getToastStr());
        if (code.isSuccess()) {
            this.beginRefrash();
            mButtonStatus = STATUS_VERIFY;//验证
            if (mCaptchaLayout.getVisibility() == View.GONE) {
                this.animationShowCaptchaLayout(code.getStatus());
            }

        }
    }

    /**
     * The countdown stops on both outcomes, so after a failure the countdown text can be tapped at
     * once for a new code. On success the event's status becomes the button state and picks the
     * layout in animationCompleteVerify.
     */
    public void onEventMainThread(LoginEvent.VerifyCode verifyCode) {
        hideProgress();
        this.endRefrash();
        if (verifyCode.isSuccess()) {
            //验证和填写信息
            mPhoneNote = getPhone();
            mUserId = verifyCode.getUserId();
            mButtonStatus = verifyCode.getStatus();
            animationCompleteVerify(mButtonStatus);
        } else {
            showToast(verifyCode.getToastStr());
        }
    }

    /**
     * After registering, login runs at once with the number still in the hidden phone field and
     * the password just typed, and the Login handler then opens the main screen.
     */
    public void onEventMainThread(LoginEvent.WriteRegisInfo writeRegisInfo) {
        hideProgress();
        showToast(writeRegisInfo.getToastStr());
        if (writeRegisInfo.isSuccess()) {
            login();
        }
    }


    /**
     * On success the screen returns to login; mButtonStatus is SET_NEW_PASSWORD here, so
     * turnToLogin takes its default branch.
     */
    public void onEventMainThread(LoginEvent.FindPwd findPwd) {
        hideProgress();
        showToast(findPwd.getToastStr());
        if (findPwd.isSuccess()) {
            turnToLogin();
        }
    }

    /**
     * mButtonStatus picks the action. For the two code steps mStatus tells the flows apart: VERIFY
     * is password reset and GET_CAPTCHA is registration. Any other mStatus makes those steps do
     * nothing.
     */
    private class ButtonClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            switch (mButtonStatus) {
                case STATUS_LOGIN:
                    LoginOrRegisterActivity.this.login();
                    break;
                case STATUS_GET_CAPTCHA:
                    if (mStatus == STATUS_VERIFY) {
                        getCheckCode(STATUS_VERIFY);//找回密码，发送手机验证码
                    } else if (mStatus == STATUS_GET_CAPTCHA) {
                        getCheckCode(STATUS_GET_CAPTCHA);//注册，发送手机验证码
                    }
                    break;
                case STATUS_VERIFY:
                    if (mStatus == STATUS_VERIFY) {
                        verifyCheckCode(STATUS_VERIFY);//找回密码，验证手机验证码
                    } else if (mStatus == STATUS_GET_CAPTCHA) {
                        verifyCheckCode(STATUS_GET_CAPTCHA);//注册，验证手机验证码
                    }
                    break;
                case STATUS_REGISTER_INFOR:
                    writeInfor();
                    break;
                case STATUS_SET_NEW_PASSWORD:
                    setNewPas();
                    break;

            }
        }
    }

    /**
     * Toggles between login and registration. Going to register slides the button up by the
     * password height while the password and forgot-password link fade out, then hides them. The
     * existing-account case reverses this. Each case sets all three state fields.
     */
    private class GoToRegisterClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            switch (mTextStatus) {
                case STATUS_GO_REGISTER://去注册
                    mPhoneNum.setEnabled(true);
                    fade(ivBack, 0.0f, 1.0f, 50);
                    tvPageTitle.setText("注册");
                    mGoToRegister.setText("已有帐号");
                    mButton.setText("获得手机验证码");

                    fade(mGoToRegister, 1.0f, 0.0f, 50);
                    fade(mForgetPas, 1.0f, 0.0f, 50);

                    ObjectAnimator translation1 = translation(mButton, mPassWordHeight, true, 400);
                    translation1.addListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationStart(Animator animation) {
                            fade(mPassWord, 1.0f, 0.0f, 400);
                        }

                        @Override
                        public void onAnimationEnd(Animator animation) {
                            // The password typed on the login layout is cleared so it is not sent
                            // later from the registration info step.
                            mPassWord.setText("");//清空上一界面设置的密码
                            mPassWord.setVisibility(View.GONE);
                            mForgetPas.setVisibility(View.GONE);
                            mButton.setTranslationY(0);
                            fade(mGoToRegister, 0.0f, 1.0f, 50);
                        }
                    });
                    if (!CheckUtil.isMobileNO(getPhone())) {
                        mPhoneNum.setText("");
                    }
                    mStatus = STATUS_GET_CAPTCHA;//获取验证状态
                    mButtonStatus = STATUS_GET_CAPTCHA;//获取验证状态
                    mTextStatus = STATUS_EXISTING;//已有账号状态
                    break;
                case STATUS_EXISTING://已有账号
                    tvPageTitle.setText("登录");
                    mButton.setText("完成");
                    mGoToRegister.setText("前去注册");
                    mForgetPas.setText("找回密码");
                    fade(mGoToRegister, 1.0f, 0.0f, 50);
                    ObjectAnimator translation = translation(mButton, mPassWordHeight, false, 400);
                    translation.addListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            mButton.setTranslationY(0);
                            mPassWord.setVisibility(View.VISIBLE);
                            mForgetPas.setVisibility(View.VISIBLE);
                            fade(mPassWord, 0.0f, 1.0f, 300);
                            fade(mGoToRegister, 0.0f, 1.0f, 50);
                            fade(mForgetPas, 0.0f, 1.0f, 50);
                        }
                    });
                    if (!CheckUtil.isMobileNO(getPhone())) {
                        mPhoneNum.setText("");
                    }

                    mStatus = STATUS_LOGIN;//登录状态
                    mButtonStatus = STATUS_LOGIN;
                    mTextStatus = STATUS_GO_REGISTER;
                    break;
            }
        }
    }

    /**
     * Enters the reset flow. The password and both links fade out and are hidden, leaving the
     * phone row. mStatus VERIFY marks the reset flow and mButtonStatus GET_CAPTCHA makes the next
     * press request an FO code. mTextStatus is left as it is because the link is hidden.
     */
    private class ForgetPasClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {

            tvPageTitle.setText(getResourceString(R.string.find_password_title));
            mButton.setText(getResourceString(R.string.bt_get_captcha));
            fade(ivBack, 0.0f, 1.0f, 50);
            fade(mGoToRegister, 1.0f, 0.0f, 50);
            fade(mForgetPas, 1.0f, 0.0f, 50);
            fade(mPassWord, 1.0f, 0.0f, 400);

            ObjectAnimator translation = translation(mButton, mPassWordHeight, true, 400);
            translation.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    mPassWord.setVisibility(View.GONE);
                    mGoToRegister.setVisibility(View.GONE);
                    mForgetPas.setVisibility(View.GONE);
                    mButton.setTranslationY(0);
                }
            });
            // A number that fails isMobileNO is cleared; a valid one is kept for the code request.
            if (!CheckUtil.isMobileNO(getPhone())) {
                mPhoneNum.setText("");
            }
            mStatus = STATUS_VERIFY;//验证
            mButtonStatus = STATUS_GET_CAPTCHA;
        }
    }





}
