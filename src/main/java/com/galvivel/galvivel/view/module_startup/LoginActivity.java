/*
 * Acts as the entry screen. It routes taps to self-login, registration or password reset, and
 * reacts to LoginEngine results on the default EventBus. A successful LoginResult of type "1"
 * opens MainActivity and finishes every collected activity. Any other type fetches user info and
 * opens BindPhoneActivity with the user id and sign "Q". Avatar and token events log on success
 * and show a toast on failure. WechatIconEvent is handled on a background thread to upload an
 * avatar. initView must run before initAction.
 */
package com.galvivel.galvivel.view.module_startup;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.galvivel.galvivel.R;
import com.galvivel.galvivel.c.a.ActivityCollector;
import com.galvivel.galvivel.c.b.Config;
import com.galvivel.galvivel.presenter.module_startup.a.LoginEngine;
import com.galvivel.galvivel.presenter.module_startup.b.LoginEvents;
import com.galvivel.galvivel.view.base.VBaseActivity;
import com.galvivel.galvivel.view.module_main.MainActivity;
import com.galvivel.galvivel.view.module_startup.lmp.QQLogin;
import com.galvivel.galvivel.view.module_startup.lnterface.UserLogin;

import io.rong.eventbus.EventBus;

/**
 * 网络登录 页面
 */
public class LoginActivity extends VBaseActivity implements View.OnClickListener {
    /**
     * onActivityResult passes results on to this only while it is non-null.
     */
    private UserLogin login = null;
    private QQLogin qqLogin;


    private ImageView iv_user_qq_login, iv_user_wechat_login;
    private TextView tv_user_forget_password;
    private Button btn_user_login, btn_user_register;

    private LoginEngine loginEngine;
    private EventBus eventBus;
    private String userId;


    private void initAction(){
        iv_user_qq_login.setOnClickListener(this);
        iv_user_wechat_login.setOnClickListener(this);
        tv_user_forget_password.setOnClickListener(this);
        btn_user_login.setOnClickListener(this);
        btn_user_register.setOnClickListener(this);
        eventBus=EventBus.getDefault();
        eventBus.register(this);
        // The engine gets the same bus this activity listens on, so its results reach the handlers
        // below.
        loginEngine=new LoginEngine(this,eventBus);
    }

    private void initView(){
        iv_user_qq_login = (ImageView) findViewById(R.id.iv_user_qq_login);
        iv_user_wechat_login = (ImageView) findViewById(R.id.iv_user_wechat_login);
        tv_user_forget_password =(TextView) findViewById(R.id.tv_user_forget_password);
        btn_user_login = (Button) findViewById(R.id.btn_user_login);
        btn_user_register = (Button)findViewById(R.id.btn_user_register);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (login != null) {
            login.onComplete(requestCode, resultCode, data);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Both social icons only show a not-available toast; neither one starts a login.
            case R.id.iv_user_qq_login:
                showToast("该功能未开放");
                break;
            case R.id.iv_user_wechat_login:
                showToast("该功能未开放");
                break;

            case R.id.tv_user_forget_password:
                startActivity(this,ForgetPasswordActivity.class,null);
                break;

            case R.id.btn_user_login:
                startActivity(this, SelfLoginActivity.class, null);
                break;

            case R.id.btn_user_register:
                startActivity(this,RegisterActivity.class,null);
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        ActivityCollector.add(this);
        initView();
        initAction();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the engine when the screen is destroyed.
        loginEngine.release();
    }


    public void onEventMainThread(LoginEvents.AvatarEvent event) {
        if (event.isSuccess()) {
            Log.d("上传头像", "上传成功");
        } else {
            showToast(event.getMessage());
        }
    }

    public void onEventMainThread(LoginEvents.TokenEvent event) {
        if (event.isSuccess()) {
            Log.d("获取七牛token", "获取成功");
        }else {
            showToast(event.getMessage());
        }
    }


    public void onEventMainThread(LoginEvents.LoginResult event) {
        if (event.isSuccess()) {
            // userId is kept in a field and also passed on to BindPhoneActivity.
            userId=event.getUserId();
            //已经注册，直接默认登陆
            if(event.getType().equals("1")){
                startActivity(this,MainActivity.class,null);
                ActivityCollector.finishAll();
            }else{
                //第一次登陆，需要绑定手机号码
                Bundle bundle=new Bundle();
                bundle.putString("USERID",userId);
                // "Q" becomes SIGN, which BindPhoneActivity passes on to bindPhone or
                // CompleteRegisterActivity.
                bundle.putString("SIGN","Q");
                // fetchUserInfo is called before BindPhoneActivity starts. This branch never calls
                // finishAll, so the login screen stays in the back stack.
                loginEngine.fetchUserInfo(userId);
                startActivity(this,BindPhoneActivity.class,bundle);
            }
        } else showToast(event.getMessage());
    }

    /**
     * Runs off the main thread, so it touches no views. On success it builds a Uri from
     * Config.BASE_URL plus a set file name and passes it to uploadAvatar.
     */
    public void onEventBackgroundThread(LoginEvents.WechatIconEvent event) {
        if (event.isSuccess()) {
            Uri wechatIcon = Uri.parse(Config.BASE_URL + "wechatIcon.jpg");
            loginEngine.uploadAvatar(wechatIcon);
        }
    }
}
