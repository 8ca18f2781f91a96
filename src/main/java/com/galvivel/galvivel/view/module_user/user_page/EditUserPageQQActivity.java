/*
 * Edits the user's QQ field. The box is prefilled from the "VALUE" extra. On commit, text of 24
 * characters or fewer after trimming is sent to infoEngine.a together with the key "QQ" and the
 * stored userId. The reply arrives as an EventBus event in onEventMainThread, which shows its
 * message and, on success, returns the trimmed text as "edit_result" with the caller's result
 * code, then closes. Registration with the default bus spans onCreate to onDestroy.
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
import com.galvivel.galvivel.presenter.i.d.a.n;
import com.galvivel.galvivel.presenter.i.d.b.h;
import com.galvivel.galvivel.view.base.VBaseActivity;

import io.rong.eventbus.EventBus;

/**
 * EditUserPageQQActivity
 * QQ信息编辑页面
 */

public class EditUserPageQQActivity extends VBaseActivity {
    /**
     * 修改个人资料中关于QQ号的方案类
     */
    n infoEngine;

    //顶部控件
    private EditText et_user_page_qq;
    private TextView tv_commit_qq;
    private Toolbar toolbar;

    private String etStr;

    /**
     * 接收页面返回码
     */
    private int result_code;

    /**
     * 取编辑框的内容，为空时返回空串
     */

    public String checkEditText() {
        // As a side effect this stores the trimmed text in etStr, which the success callback later
        // returns. An empty box yields "" and is still submitted.
        etStr = et_user_page_qq.getText().toString().trim();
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
        setContentView(R.layout.activity_user_page_qq);
        eventBus = EventBus.getDefault();
        eventBus.register(this);
        infoEngine = new n(this, eventBus);
        // This is 0 when no "result_code" extra is present, and it is handed back unchanged in
        // setResult.
        this.result_code = getIntent().getIntExtra("result_code", 0);

        et_user_page_qq = (EditText) findViewById(R.id.et_user_page_qq);
        tv_commit_qq = (TextView) findViewById(R.id.tv_page_user_commit_qq);
        // When "VALUE" is absent, getStringExtra gives null and the box starts empty.
        et_user_page_qq.setText(getIntent().getStringExtra("VALUE"));

        tv_commit_qq.setText("完成");
        tv_commit_qq.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // checkEditText runs here and again in the submit call. Both read the same box, so
                // they agree: a 25-character entry is rejected, while 24 passes.
                if (
                        checkEditText().length() > 24) {
                    showToast("QQ不能超过24字");
                } else {
                    infoEngine.a("QQ", String.valueOf(
                            com.galvivel.galvivel.c.a.h.b(EditUserPageQQActivity.this, "userId", "")
                    ), checkEditText());
                }
            }
        });


        //设置导航栏
        toolbar = (Toolbar) findViewById(R.id.tb_custom_title);
        toolbar.setNavigationIcon(R.mipmap.back);
        toolbar.setTitle("QQ");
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

    public void onEventMainThread(h result) {
        showToast(result.b());
        // When result.a() is false, nothing is returned and the page stays open.
        if (result.a()) {
            Intent itt = new Intent();
            itt.putExtra("edit_result", etStr);
            setResult(result_code, itt);
            finish();
        }
    }
}
