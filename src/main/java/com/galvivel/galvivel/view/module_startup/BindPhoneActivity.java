/*
 * Lets a user enter a phone number, request an SMS code and verify it. BindPhoneEngine does the
 * calls and answers through EventBus events handled on the main thread. USERID and SIGN come from
 * the launching intent and are passed on unchanged. A successful verification opens
 * CompleteRegisterActivity. A verify event carrying a token instead calls bindPhone, and a
 * successful LoginEvent after that saves the user id and the auto-login flag, then opens
 * MainActivity. onCreate must call initView before initAction, because initAction attaches
 * listeners to the views initView looks up.
 */
package com.galvivel.galvivel.view.module_startup;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.galvivel.galvivel.R;
import com.galvivel.galvivel.c.Validator;
import com.galvivel.galvivel.c.a.ActivityCollector;
import com.galvivel.galvivel.c.a.PrefUtils;
import com.galvivel.galvivel.presenter.module_startup.a.BindPhoneEngine;
import com.galvivel.galvivel.presenter.module_startup.b.AccountEvents;
import com.galvivel.galvivel.view.base.VBaseActivity;
import com.galvivel.galvivel.view.module_main.MainActivity;
import com.galvivel.galvivel.view.module_startup.widget.TimerTextView;

import io.rong.eventbus.EventBus;

public class BindPhoneActivity extends VBaseActivity implements View.OnClickListener {

    private String userId, sign, username;
    private TimerTextView ttv_user_get_code;
    private TextView tv_user_next;
    private EditText et_user_phone, et_user_get_code;
    private EventBus eventBus;
    private BindPhoneEngine bindPhoneEngine;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bind_phone);
        ActivityCollector.add(this);
        initView();
        initAction();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        bindPhoneEngine.release();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        if (!eventBus.isRegistered(this)) eventBus.register(this);
    }

    private void initAction() {
        eventBus = EventBus.getDefault();
        eventBus.register(this);
        // The engine gets the same default bus this activity registered on, which is how its
        // results reach the onEventMainThread handlers.
        bindPhoneEngine = new BindPhoneEngine(this, eventBus);

        userId = getIntent().getStringExtra("USERID");
        sign = getIntent().getStringExtra("SIGN");

        // USERNAME is optional. Without it, username stays null and MainActivity receives a null
        // USERNAME.
        if (getIntent().hasExtra("USERNAME"))
            username = getIntent().getStringExtra("USERNAME");

        // Sets the countdown length the TimerTextView runs from once beginRun is called.
        ttv_user_get_code.setTimes(60L);

        ttv_user_get_code.setOnClickListener(this);
        tv_user_next.setOnClickListener(this);
    }

    private void initView() {
        ttv_user_get_code = (TimerTextView) findViewById(R.id.ttv_user_get_code);
        tv_user_next = (TextView) findViewById(R.id.tv_user_next);
        et_user_phone = (EditText) findViewById(R.id.et_user_phone);
        et_user_get_code = (EditText) findViewById(R.id.et_user_get_code);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ttv_user_get_code:
                if (!TextUtils.isEmpty(et_user_phone.getText())) {
                    if (Validator.isPhone(et_user_phone.getText().toString())) {
                        // The button is disabled and the countdown starts before the network
                        // check. sendCode itself runs only when checkNetWork returns true.
                        ttv_user_get_code.setClickable(false);
                        ttv_user_get_code.beginRun();
                        if (checkNetWork())
                            bindPhoneEngine.sendCode(et_user_phone.getText().toString(), "BI");
                    } else showToast("请输入正确的手机号码");
                } else showToast("请输入手机号");
                break;
            case R.id.tv_user_next:
                if (!TextUtils.isEmpty(et_user_get_code.getText())) {
                    if (checkNetWork()) {
                        bindPhoneEngine.verifyCode(et_user_phone.getText().toString(), et_user_get_code.getText().toString(), "BI");
                    }
                } else showToast("请输入验证码");
                break;
        }
    }

    /**
     * Code "0" stops the countdown. Every code, including "1" and any unknown value, ends by
     * showing the event's message.
     */
    public void onEventMainThread(AccountEvents.SmsEvent event) {
        switch (event.getCode()) {
            case "0":
                ttv_user_get_code.stopRun();
                break;
            case "1":
                break;
        }
        showToast(event.getMessage());
    }

    public void onEventMainThread(AccountEvents.VerifyEvent event) {
        // The first branch depends on the exact message text. Failing that, a non-empty token
        // leads to bindPhone with the entered phone and the intent's userId and sign.
        if (event.getMessage().equals("验证成功")) {
            Bundle bundle = new Bundle();
            bundle.putString("USERID", userId);
            bundle.putString("SIGN", sign);
            // CompleteRegisterActivity alone answers its registration's LoginEvent; onRestart
            // registers this screen again when the user comes back to it.
            eventBus.unregister(this);
            startActivity(this, CompleteRegisterActivity.class, bundle);
        } else if (!TextUtils.isEmpty(event.getToken())) {  //绑定手机
            bindPhoneEngine.bindPhone(et_user_phone.getText().toString(), userId, sign, null);
        } else {
            showToast(event.getMessage());
        }
    }

    public void onEventMainThread(AccountEvents.LoginEvent event) {
        if (event.isSuccess()) {
            // The saved userId is the one from the intent. finishAll closes every activity added
            // to ActivityCollector, this one included, after MainActivity is started.
            PrefUtils.put(this, "userId", userId);
            PrefUtils.put(this, "autoLogin", "true");
            Bundle bundle = new Bundle();
            bundle.putString("USERNAME", username);
            startActivity(this, MainActivity.class, bundle);
            ActivityCollector.finishAll();
        } else {
            showToast(event.getMessage());
        }
    }
}
