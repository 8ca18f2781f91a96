/*
 * Collects a username and password to finish registration, using CompleteRegisterEngine and
 * handling its replies as EventBus events. Tapping complete calls register. A successful
 * CheckEvent then calls completeRegister with the phone, USERID, SIGN and the current password. A
 * successful LoginEvent saves the user id, turns on auto-login and opens MainActivity. The
 * activity registers on the default bus in onCreate and unregisters in onDestroy.
 */
package com.galvivel.galvivel.view.module_startup;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.galvivel.galvivel.R;
import com.galvivel.galvivel.c.a.ActivityCollector;
import com.galvivel.galvivel.c.a.PrefUtils;
import com.galvivel.galvivel.presenter.module_startup.a.CompleteRegisterEngine;
import com.galvivel.galvivel.presenter.module_startup.b.AccountEvents;
import com.galvivel.galvivel.presenter.module_startup.b.CheckEvent;
import com.galvivel.galvivel.view.base.VBaseActivity;
import com.galvivel.galvivel.view.module_main.MainActivity;

import io.rong.eventbus.EventBus;

/**
 * 完善个人信息
 */
public class CompleteRegisterActivity extends VBaseActivity implements View.OnClickListener {

    private String phone, userId,sign;
    private EditText et_user_username, et_user_password;
    private TextView tv_user_complete;

    private EventBus eventBus;
    private CompleteRegisterEngine completeRegisterEngine;

    private void initAction() {
        eventBus=EventBus.getDefault();
        eventBus.register(this);
        // PHONE, USERID and SIGN are read once here. Any extra missing from the launching intent
        // is null.
        phone = getIntent().getStringExtra("PHONE");
        userId=getIntent().getStringExtra("USERID");
        sign=getIntent().getStringExtra("SIGN");
        completeRegisterEngine = new CompleteRegisterEngine(this, eventBus);
        tv_user_complete.setOnClickListener(this);
    }

    private void initView() {
        et_user_username = (EditText) findViewById(R.id.et_user_username);
        et_user_password = (EditText) findViewById(R.id.et_user_password);
        tv_user_complete = (TextView) findViewById(R.id.tv_user_complete);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_user_complete:
                // The network check comes first, so with no network the fields are not checked and
                // no message about them is shown.
                if (checkNetWork()) {
                    String password = et_user_password.getText().toString();
                    String username = et_user_username.getText().toString();
                    // The username is trimmed only for the emptiness test; the untrimmed text is
                    // what gets sent. The password is not trimmed: "12345" is rejected and
                    // "123456" is accepted.
                    if (!TextUtils.isEmpty(username.trim())) {
                        if (password.length() >= 6) {
                            completeRegisterEngine.register(phone, username, password);
                        } else {
                            showToast("密码长度最小为6位");
                        }
                    } else {
                        showToast("姓名长度最少为1个字符");
                    }

                }
                break;
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_complete_register);
        ActivityCollector.add(this);
        // initView must run first, because initAction sets the click listener on tv_user_complete.
        initView();
        initAction();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        eventBus.unregister(this);
    }

    public void onEventMainThread(AccountEvents.LoginEvent event) {
        if (event.isSuccess()) {
            PrefUtils.put(this, "userId", userId);
            PrefUtils.put(this,"autoLogin","true");
            startActivity(this, MainActivity.class, null);
            ActivityCollector.finishAll();
        } else {
            showToast(event.getMessage());
        }
    }

    /**
     * The password is read from the field again at this point, so whatever the field holds when
     * the CheckEvent arrives is what completeRegister receives.
     */
    public void onEventMainThread(CheckEvent event) {
        if (event.isSuccess())
        completeRegisterEngine.completeRegister(phone, userId, sign, et_user_password.getText().toString());
        else {
        showToast(event.getMessage());
        }
    }
}
