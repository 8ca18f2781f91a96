/*
 * Edits the user's short introduction and saves it on tapping done, returning it to the caller on
 * success. The click handler checks the trimmed length and sends it through introEngine.a with the
 * key INTRO. onEventMainThread returns etStr as edit_result and closes only when the reply reports
 * success.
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
import com.galvivel.galvivel.presenter.i.d.a.g;
import com.galvivel.galvivel.presenter.i.d.b.e;
import com.galvivel.galvivel.view.base.VBaseActivity;

import io.rong.eventbus.EventBus;

public class EditUserPageIntroActivity extends VBaseActivity {
    private Toolbar toolbar;
    private EditText et_user_page_remark;
    private TextView tv_commit_remark;
    private EventBus eventBus;
    private int result_code;
    g introEngine;
    private String etStr;
    /**
     * Side effect: stores the trimmed text in etStr, which the result handler later returns; trim
     * means the value is never null, so the check reduces to empty versus not.
     */
    public String checkEditText(){
        etStr = et_user_page_remark.getText().toString().trim();
        if (etStr != null && !etStr.equals("")){
            return etStr;
        }else {
            return "";
        }
    }
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_page_intro);
        eventBus = EventBus.getDefault();
        eventBus.register(this);
        introEngine = new g(this,eventBus);
        result_code = getIntent().getIntExtra("result_code",0);
        et_user_page_remark = (EditText) findViewById(R.id.et_user_page_remark);
        tv_commit_remark = (TextView) findViewById(R.id.tv_page_user_commit_remark);
        et_user_page_remark.setText(getIntent().getStringExtra("VALUE"));
        tv_commit_remark.setText("完成");
        tv_commit_remark.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Accepted range is 1 to 24 characters after trimming; e.g. "  hi  " becomes hi,
                // length 2, and is sent, while a field of only spaces gives length 0 and is
                // rejected.
                if (checkEditText().length() > 24 || checkEditText().length() < 1){
                    showToast("简介指数在1-24之间");
                }else {
                    //发送网络请求返回数据
                    introEngine.a("INTRO",h.b(EditUserPageIntroActivity.this,"userId","")+"", checkEditText());
                }
            }
        });
        toolbar = (Toolbar) findViewById(R.id.tb_custom_title);
        toolbar.setNavigationIcon(R.mipmap.back);
        toolbar.setTitle("简介");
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
     * A failed reply only shows its message; the screen stays open for another try.
     */
    public void onEventMainThread(e event){
        showToast(event.b());
        if (event.a()){
            Intent intent = new Intent();
            intent.putExtra("edit_result",etStr);
            setResult(result_code,intent);
            finish();
        }
    }
}
