/*
 * First step of registration: the user enters a phone number, requests a verification code, then
 * submits that code. Both network calls go through the o engine, and their outcomes come back as
 * d.b and d.a events on the default EventBus. initView must run before initAction, because
 * initAction attaches the listeners and the countdown to the views that initView looks up. A
 * verification event whose message is "验证成功" opens CompleteRegisterActivity with the phone under
 * "PHONE"; any other outcome is shown as a toast.
 */
package com.galvivel.galvivel.view.module_startup;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.galvivel.galvivel.R;
import com.galvivel.galvivel.c.a.b;
import com.galvivel.galvivel.c.a_2;
import com.galvivel.galvivel.presenter.module_startup.a.o;
import com.galvivel.galvivel.presenter.module_startup.b.d;
import com.galvivel.galvivel.view.base.VBaseActivity;
import com.galvivel.galvivel.view.module_startup.widget.TimerTextView;

import io.rong.eventbus.EventBus;

/**
 * 注册页
 */
public class RegisterActivity extends VBaseActivity implements View.OnClickListener {

    private TimerTextView ttv_user_get_code;
    private TextView tv_user_register;
    private EditText et_user_username, et_user_get_code;

    //引擎
    private o registerEngine;
    //EventBus;
    private EventBus eventBus;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        b.a(this);

        initView();
        initAction();
    }

    /**
     * 事件绑定
     */
    private void initAction() {
        //EventBus
        eventBus = EventBus.getDefault();
        eventBus.register(this);

        //获取注册引擎
        registerEngine = new o(this, eventBus);

        //设置获取验证码的倒计时时间
        ttv_user_get_code.setTimes(5L);

        //设置点击监听
        ttv_user_get_code.setOnClickListener(this);
        tv_user_register.setOnClickListener(this);

    }

    /**
     * 初始化控件
     */
    private void initView() {
        ttv_user_get_code = (TimerTextView) findViewById(R.id.ttv_user_get_code);
        tv_user_register = (TextView) findViewById(R.id.tv_user_register);
        et_user_username = (EditText) findViewById(R.id.et_user_username);
        et_user_get_code = (EditText) findViewById(R.id.et_user_get_code);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ttv_user_get_code:
                //判断用户名是否为空,不为空判断是否符合规范
                if (!TextUtils.isEmpty(et_user_username.getText())) {
                    // An empty field gets "请输入手机号"; a non-empty number that a_2.a rejects gets
                    // "请输入正确的手机号码"; only a number that passes both checks starts a request.
                    if (a_2.a(et_user_username.getText().toString())) {
                        // The button is locked and the countdown started before the network check.
                        // So when checkNetWork() fails, no code is requested but the countdown
                        // still runs.
                        ttv_user_get_code.setClickable(false);
                        ttv_user_get_code.beginRun();
                        //检测网络并获取验证码
                        if (checkNetWork()) registerEngine.a(et_user_username.getText().toString());
                    } else {
                        showToast("请输入正确的手机号码");
                    }
                } else {
                    showToast("请输入手机号");
                }
                break;
            case R.id.tv_user_register:
                //判断验证码输入框是否为空,不为空开始验证
                if (!TextUtils.isEmpty(et_user_get_code.getText())) {
                    if (checkNetWork()) {
                        // The phone field is read again at submit time, so if it was edited after
                        // the code was requested, the edited number is the one sent with the code.
                        registerEngine.a(et_user_username.getText().toString(), et_user_get_code.getText().toString());
                    }
                }else showToast("请输入验证码");
                break;
        }
    }

    /**
     * 验证码验证结果的监听
     *
     * @param verifyCodeEvent
     */
    public void onEventMainThread(d.a verifyCodeEvent) {
        // Success is decided by comparing the message text, so the message from d.a must equal
        // "验证成功" exactly for the next screen to open.
        if (verifyCodeEvent.b().equals("验证成功")) {
            Bundle bundle = new Bundle();
            bundle.putString("PHONE", et_user_username.getText().toString());
            // Only the phone number is forwarded to the next screen; the verification code is not
            // put in the bundle.
            startActivity(this, CompleteRegisterActivity.class, bundle);
        } else {
            showToast(verifyCodeEvent.b());
        }
    }

    /**
     * 获取验证码的监听
     *
     * @param getCodeEvent
     */
    public void onEventMainThread(d.b getCodeEvent) {
        // Code "1" leaves the countdown running, "-1" and "0" stop it, and any other value leaves
        // it untouched. The message from b() is shown as a toast in every case, including success.
        switch (getCodeEvent.c()) {
            case "1":
                break;
            case "-1":
                ttv_user_get_code.stopRun();
                break;
            case "0":
                ttv_user_get_code.stopRun();
                break;
            default:

        }
        showToast(getCodeEvent.b());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        registerEngine.d();
    }
}
