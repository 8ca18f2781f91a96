/*
 * Lets the user edit one project member's WeChat text and submit it. onCreate reads phone,
 * projectId, result_code and the prefilled VALUE from the launching Intent. The commit button
 * trims the input, refuses more than 24 characters, and otherwise passes phone, projectId, the key
 * "WECHAT" and the text to infoEngine.a. The reply comes back as a g.c event on the default
 * EventBus. When event.a() is true, the trimmed text goes back to the caller under "edit_result"
 * and the screen closes; otherwise event.b() is shown in a Snackbar.
 */
package com.galvivel.galvivel.view.module_project.edit_project_member;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.galvivel.galvivel.R;
import com.galvivel.galvivel.presenter.g.b.h;
import com.galvivel.galvivel.presenter.g.c.g;
import com.galvivel.galvivel.view.base.VBaseActivity;

import io.rong.eventbus.EventBus;

public class EditProjectMemberWeChatActivity extends VBaseActivity {

    private EditText et_user_page_wechat;
    private TextView tv_commit_wechat;
    String phone;
    String projectId;
    h infoEngine;
    private EventBus eventBus;
    private View rootView;//MAIN主界面
    private Toolbar toolbar;//标题
    /**
     * Result code passed to setResult on success, copied from the launching Intent; it is 0 when
     * that extra is absent.
     */
    private int result_code;

    /**
     * Last trimmed input, and the value the success handler returns, so checkEditText must set it
     * before the request is sent.
     */
    private String etStr;

    /**
     * 判断EditText内容是否为空
     */
    public String checkEditText() {
        // Trimming runs before both the length check and the submit, so surrounding spaces neither
        // count toward the limit nor get saved.
        etStr = et_user_page_wechat.getText().toString().trim();
        if (etStr == null || etStr.equals("")) {
            return "";
        } else {
            return etStr;
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        rootView = LayoutInflater.from(this).inflate(R.layout.activity_user_page_wechat, null);
        setContentView(rootView);
        //注册Eventbus
        eventBus = EventBus.getDefault();
        // Pairs with unregister in onDestroy; without this registration onEventMainThread never
        // receives the reply.
        eventBus.register(this);
        infoEngine = new h(this, eventBus);
        Intent intent = getIntent();
        result_code = intent.getIntExtra("result_code", 0);
        phone = getIntent().getStringExtra("phone");
        projectId = getIntent().getStringExtra("projectId");
        et_user_page_wechat = (EditText) findViewById(R.id.et_user_page_wechat);
        tv_commit_wechat = (TextView) findViewById(R.id.tv_page_user_commit_wechat);
        et_user_page_wechat.setText(getIntent().getStringExtra("VALUE"));
        tv_commit_wechat.setText("完成");
        tv_commit_wechat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The limit is checked on trimmed text: 24 characters are sent, while 25 only show
                // the toast and send nothing.
                if (checkEditText().length() > 24) {
                    showToast("微信不能超过24字");
                } else {
                    infoEngine.a(phone, projectId, "WECHAT", checkEditText());
                }
            }
        });
        toolbar = (Toolbar) findViewById(R.id.tb_custom_title);
        toolbar.setNavigationIcon(R.mipmap.back);
        toolbar.setTitle("微信");
        setSupportActionBar(toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    //取消注册Eventbus
    @Override
    protected void onDestroy() {
        super.onDestroy();
        eventBus.unregister(this);
    }

    public void onEventMainThread(g.c event) {
        if (event.a()) {
            Intent it = new Intent();
            it.putExtra("edit_result", etStr);
            setResult(result_code, it);
            finish();
        } else {

            Snackbar.make(rootView, event.b(), Snackbar.LENGTH_SHORT).show();
        }
    }
}
