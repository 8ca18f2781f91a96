/*
 * Edits the user's WeChat field. The box is prefilled from the "VALUE" extra. On commit, trimmed
 * text of at most 24 characters is passed to infoEngine.a with the key "WECHAT" and the stored
 * userId. The outcome arrives as an EventBus event in onEventMainThread, which shows its message
 * and, on success, hands the trimmed text back as "edit_result" under the caller's result code
 * before finishing. The activity listens on the default bus from onCreate until onDestroy.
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
import com.galvivel.galvivel.presenter.i.d.a.p;
import com.galvivel.galvivel.presenter.i.d.b.i;
import com.galvivel.galvivel.view.base.VBaseActivity;

import io.rong.eventbus.EventBus;

/**
 * EditUserPageWeChatActivity
 * 微信信息编辑页面
 */
public class EditUserPageWeChatActivity extends VBaseActivity {

    /**
     * 修改个人资料中关于WeChat的方案类
     */
    p infoEngine;

    //顶部控件
    private EditText et_user_page_wechat;
    private TextView tv_commit_wechat;
    private Toolbar toolbar;

    /**
     * 接收页面返回码
     */
    private int result_code;

    private String etStr;

    /**
     * 取编辑框的内容，为空时返回空串
     */

    public String checkEditText() {
        // The trimmed text is saved in etStr so the success callback can return the value that was
        // last submitted. An empty box returns "" and is sent as is.
        etStr = et_user_page_wechat.getText().toString().trim();
        if (etStr != null) {
            if (!etStr.equals("")) {
                return etStr;
            }
        }
        return "";
    }

    /**
     * 注册eventBus并关联回调函数
     */
    private EventBus eventBus;

    @Override

    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_page_wechat);

        eventBus = EventBus.getDefault();
        eventBus.register(this);
        infoEngine = new p(this, eventBus);

        // The caller's "result_code" defaults to 0 and is echoed back in setResult.
        this.result_code = getIntent().getIntExtra("result_code", 0);

        et_user_page_wechat = (EditText) findViewById(R.id.et_user_page_wechat);
        tv_commit_wechat = (TextView) findViewById(R.id.tv_page_user_commit_wechat);

        tv_commit_wechat.setText("完成");
        // A missing "VALUE" extra makes getStringExtra return null, leaving the box empty.
        et_user_page_wechat.setText(getIntent().getStringExtra("VALUE"));

        tv_commit_wechat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // A 25-character entry triggers the toast, while 24 is accepted. Calling
                // checkEditText twice reads the same box both times, so the checked and sent text
                // match.
                if (
                        checkEditText().length() > 24) {
                    showToast("微信不能超过24字");
                } else {
                    // The userId comes from h.b with key "userId" and default "", converted with
                    // String.valueOf.
                    infoEngine.a("WECHAT", String.valueOf(
                            h.b(
                                    EditUserPageWeChatActivity.this,
                                    "userId",
                                    "")
                    ), checkEditText());
                }
            }
        });


        //设置导航栏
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

    @Override
    protected void onDestroy() {
        super.onDestroy();
        eventBus.unregister(this);
    }


    /**
     * 修改结果回调
     */

    public void onEventMainThread(i result) {
        showToast(result.b());
        // When result.a() is false, the activity stays open and sets no result.
        if (result.a()) {
            Intent itt = new Intent();
            itt.putExtra("edit_result", etStr);
            setResult(result_code, itt);
            finish();
        }
    }
}
