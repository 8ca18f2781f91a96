/*
 * Shows two buttons. Either click opens the login-or-register screen in the matching mode and
 * finishes this screen, so going back does not return here.
 */
package com.galvivel.galvivel.user_interface.module.login.ui;

import android.os.Bundle;
import android.view.View;

import com.galvivel.galvivel.R;
import com.galvivel.galvivel.user_interface.VBaseApplication;
import com.galvivel.galvivel.user_interface.base.VBaseActivity;

/**
 * 引导页：进入登录或注册
 */
public class GuidePagerActivity extends VBaseActivity implements View.OnClickListener {

    private View btLogin, btRegister;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        VBaseApplication.getInstance().addActivity(this);
        setContentView(R.layout.activity_guide_pager);
        btLogin = findViewById(R.id.bt_guide_login);
        btRegister = findViewById(R.id.bt_guide_register);
        btLogin.setOnClickListener(this);
        btRegister.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // 0 打开登录，1 打开注册
        LoginOrRegisterActivity.actionActivity(this, v == btLogin ? 0 : 1);
        finish();
    }
}
