/*
 * Password login screen. Tapping login sends the username and password to the r engine when
 * checkNetWork() passes, and results come back as events on the default EventBus. A successful
 * e.e_2 event starts a team fetch, passes "userId" and "phone" to h.a, and calls r.b with the
 * returned id and the phone. Separate e.c, e.a and e.f events then report the IM login, the team
 * list and the final outcome. Only an e.f event whose a() is true sets "autoLogin" to "true" and
 * opens MainActivity.
 */
package com.galvivel.galvivel.view.module_startup;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.galvivel.galvivel.R;
import com.galvivel.galvivel.a.a.a.b;
import com.galvivel.galvivel.c.a.h;
import com.galvivel.galvivel.presenter.module_startup.a.r;
import com.galvivel.galvivel.presenter.module_startup.b.e;
import com.galvivel.galvivel.view.base.VBaseActivity;
import com.galvivel.galvivel.view.module_main.MainActivity;

import io.rong.eventbus.EventBus;

/**
 * 登录页
 */
public class SelfLoginActivity extends VBaseActivity implements View.OnClickListener{

    private EditText et_user_username, et_user_password;
    private TextView tv_user_login,tv_user_forget_password;
    //引擎
    private r selfLoginEngine;
    //EventBus;
    private EventBus eventBus;

    //DAO
    private b teamDao;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_self_login);
        com.galvivel.galvivel.c.a.b.a(this);

        initView();
        initAction();
    }

    /**
     * 事件绑定
     */
    private void initAction(){
        //EventBus
        eventBus = EventBus.getDefault();
        eventBus.register(this);

        //获取登录引擎
        selfLoginEngine = new r(this,eventBus);

        //设置点击监听
        tv_user_login.setOnClickListener(this);
        tv_user_forget_password.setOnClickListener(this);
    }

    /**
     * 初始化控件和对象
     */
    private void initView(){
        et_user_username = (EditText) findViewById(R.id.et_user_username);
        et_user_password = (EditText) findViewById(R.id.et_user_password);
        tv_user_login= (TextView) findViewById(R.id.tv_user_login);
        tv_user_forget_password= (TextView) findViewById(R.id.tv_user_forget_password);

        //数据库操作类对象
        teamDao = new b(SelfLoginActivity.this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_user_login:
                // Unlike the password-reset screen, the fields are sent untrimmed and without any
                // local checks.
                if(checkNetWork())selfLoginEngine.a(et_user_username.getText().toString(), et_user_password.getText().toString());
                break;
            case R.id.tv_user_forget_password:
                startActivity(v.getContext(), ForgetPasswordActivity.class,null);
                break;
        }
    }

    /**
     * 登录的成功监听,获取团队
     *
     * @param loginSuccessEvent
     */
    public void onEventMainThread(e.e_2 loginSuccessEvent) {

        // The network check is part of the success test, so a successful login received while
        // offline falls into the else branch and shows the event's message instead.
        if (loginSuccessEvent.a() && checkNetWork()) {
            //获取团队
            selfLoginEngine.a(loginSuccessEvent.c());
            //存USERID
            h.a(SelfLoginActivity.this, "userId", loginSuccessEvent.c());
            // The stored phone is read from the username field at the moment the event arrives,
            // and that same value goes to selfLoginEngine.b together with the returned id.
            h.a(this, "phone",et_user_username.getText().toString());
            selfLoginEngine.b(loginSuccessEvent.c(), et_user_username.getText().toString());
        } else {
            showToast(loginSuccessEvent.b());
        }
    }

    /**
     * 调用IM登录的监听
     *
     * @param callRongLoginEvent
     */
    public void onEventMainThread(e.c callRongLoginEvent) {
        if (!callRongLoginEvent.a()) {
            showToast(callRongLoginEvent.b());
        }
    }

    /**
     * 获取团队的监听
     *
     * @param getTeamEvent
     */
    public void onEventMainThread(e.a getTeamEvent) {
        if (getTeamEvent.a()) {
            // On success the team list is only logged with its size; this screen does not display
            // it.
            Log.d("TAG", "联系人列表" + getTeamEvent.c().size());
        } else showToast(getTeamEvent.b());
    }

    /**
     * 登录成功的监听,做跳转操作
     * @param loginSuccessEvent
     */
    public void onEventMainThread(e.f loginSuccessEvent) {
        // "autoLogin" is the key WelComeActivity reads to choose between LoginActivity and
        // MainActivity. The static b.a() call follows startActivity, the same pair of calls
        // WelComeActivity makes.
        if(loginSuccessEvent.a()){
            //设置是否自动登录状态为true
            h.a(SelfLoginActivity.this, "autoLogin", "true");
            //跳转MainACtivity
            startActivity(this,MainActivity.class,null);
            com.galvivel.galvivel.c.a.b.a();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        selfLoginEngine.e();
    }
}
