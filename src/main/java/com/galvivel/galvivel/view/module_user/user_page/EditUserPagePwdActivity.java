/*
 * Lets the user change their password. On commit it reads and trims both boxes, requires a new
 * password of 6 to 18 characters, and hands the stored userId and both strings to pwdEngine.a. The
 * outcome comes back as an EventBus event handled in onEventMainThread, which shows its message
 * and, on success, returns the new password to the caller under "edit_result" with the result code
 * the caller supplied. The activity is registered with the default bus from onCreate until
 * onDestroy, so events reach it only during that span.
 */
package com.galvivel.galvivel.view.module_user.user_page;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.galvivel.galvivel.R;
import com.galvivel.galvivel.c.a.h;
import com.galvivel.galvivel.presenter.i.d.a.l;
import com.galvivel.galvivel.presenter.i.d.b.g;
import com.galvivel.galvivel.view.base.VBaseActivity;

import io.rong.eventbus.EventBus;

/**
 * EditUserPagePwdActivity
 * 修改密码页面
 */


public class EditUserPagePwdActivity extends VBaseActivity {


    /**
     * 修改密码的方案类
     */
    l pwdEngine;

    /**
     * 页面回传码
     */
    private int result_code;


    /**
     * 顶部控件
     */
    private EditText etv_user_page_old_pwd;//旧密码编辑
    private EditText etv_user_page_new_pwd;//新密码编辑
    private TextView tv_commit_pwd;//完成修改按钮
    private Toolbar toolbar;

    /**
     * 处理返回内容的字符串
     */
    String etOldStr, etNewStr;

    /**
     * 检查编辑框的内容是否为空，长度是否满足
     */
    public boolean checkEditText() {
        // Returns false unless both trimmed strings are non-empty and the new one is 6 to 18
        // characters inclusive. For example, "abc12" (5 characters) shows the too-short toast and
        // returns false, while "abc123" (6) passes. The old password's length is never checked.
        boolean flag = false;
        // The trimmed values are kept in fields because the click handler sends them and
        // onEventMainThread later returns etNewStr.
        etOldStr = etv_user_page_old_pwd.getText().toString().trim();
        etNewStr = etv_user_page_new_pwd.getText().toString().trim();

        if (etOldStr != null && etNewStr != null) {
            if (!etOldStr.equals("") && !etNewStr.equals("")) {
                if (etNewStr.length() < 6) {
                    showToast("密码长度不能小于6");
                } else if (etNewStr.length() > 18) {
                    showToast("密码长度不能超过18字");
                } else {
                    flag = true;
                }
            }
        }
        return flag;
    }


    /**
     * 注册eventBus并关联回调函数
     */
    private EventBus eventBus;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_page_pwd);
        eventBus = EventBus.getDefault();
        eventBus.register(this);
        pwdEngine = new l(this, eventBus);
        // This is 0 when the starting intent has no "result_code" extra, and the same number is
        // passed back through setResult.
        this.result_code = getIntent().getIntExtra("result_code", 0);

        //连接控件
        etv_user_page_old_pwd = (EditText) findViewById(R.id.etv_user_page_old_pwd);
        etv_user_page_new_pwd = (EditText) findViewById(R.id.etv_user_page_new_pwd);

        tv_commit_pwd = (TextView) findViewById(R.id.tv_page_user_commit_pwd);
        tv_commit_pwd.setText("完成");
        tv_commit_pwd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (checkEditText()) {
                    // String.valueOf turns whatever h.b gives for key "userId" (default "") into
                    // the id argument, followed by the old and new password captured by
                    // checkEditText.
                    pwdEngine.a(
                            String.valueOf(h.b(
                                    EditUserPagePwdActivity.this,
                                    "userId",
                                    "")),
                            etOldStr,
                            etNewStr);

                } else if (etOldStr.equals("") || etNewStr.equals("")) {
                    showToast("输入内容不能为空");

                }
            }
        });


        //设置导航栏
        toolbar = (Toolbar) findViewById(R.id.tb_custom_title);
        toolbar.setNavigationIcon(R.mipmap.back);
        toolbar.setTitle("密码");
        setSupportActionBar(toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Balances the register call in onCreate so the default bus no longer delivers events to
        // this activity.
        eventBus.unregister(this);
    }


    /**
     * 修改密码结果回调
     */

    public void onEventMainThread(g result) {
        // The message is shown for every outcome. Only when result.a() is true is etNewStr, the
        // value captured at commit, sent back and the page closed. Otherwise the page stays open
        // for another try.
        showToast(result.b());
        if (result.a()) {
            Intent itt = new Intent();
            itt.putExtra("edit_result", etNewStr);
            setResult(result_code, itt);
            finish();
        }
    }
}
