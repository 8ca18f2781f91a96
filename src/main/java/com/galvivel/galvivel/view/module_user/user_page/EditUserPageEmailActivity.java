/*
 * Edits the user's email address in a text field and saves it when the done label is tapped, then
 * returns it to the caller. The click handler validates the trimmed text and passes it to
 * infoEngine.a with the key EMAIL. The reply reaches onEventMainThread, which returns etStr as
 * edit_result and closes only on success.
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
import com.galvivel.galvivel.c.a_2;
import com.galvivel.galvivel.presenter.i.d.a.e;
import com.galvivel.galvivel.presenter.i.d.b.c;
import com.galvivel.galvivel.view.base.VBaseActivity;

import io.rong.eventbus.EventBus;

public class EditUserPageEmailActivity extends VBaseActivity {
    private Toolbar toolbar;
    private EditText et_user_page_email;
    private TextView tv_commit_email;
    private EventBus eventBus;
    private int result_code;
    e infoEngine;
    String etStr;
    /**
     * Trims the field into etStr as a side effect and returns it; after trim the text is never
     * null, so only the empty case returns an empty string. Each call re-reads the field, and the
     * result handler relies on the value left by the last call.
     */
    public String checkEditText(){
        etStr = et_user_page_email.getText().toString().trim();
        if (etStr != null && !etStr.equals("")){
            return etStr;
        }else {
            return "";
        }
    }
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_page_email);
        eventBus = EventBus.getDefault();
        eventBus.register(this);
        infoEngine = new e(this,eventBus);
        result_code = getIntent().getIntExtra("result_code",0);
        et_user_page_email = (EditText) findViewById(R.id.et_user_page_email);
        tv_commit_email = (TextView) findViewById(R.id.tv_page_user_commit_email);
        et_user_page_email.setText(getIntent().getStringExtra("VALUE"));
        tv_commit_email.setText("完成");
        tv_commit_email.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty entry is sent straight away without the length or a_2.b checks, so the
                // stored email can be cleared.
                if (checkEditText().equals("")){
                    //进行网络请求更新数据
                    infoEngine.a("EMAIL",h.b(EditUserPageEmailActivity.this,"userId","")+"", checkEditText());
                }else {
                    // Length is checked before a_2.b, so a 65-character entry gets the length
                    // message whatever its form.
                    if (checkEditText().length() > 64){
                        showToast("邮箱账号不能大于64字");
                    }else {
                        if (a_2.b(etStr)){
                            //进行网络请求更新数据
                            infoEngine.a("EMAIL",h.b(EditUserPageEmailActivity.this,"userId","")+"", checkEditText());
                        }else{
                            showToast("输入内容不是邮箱账号");
                        }
                    }

                }
            }
        });
        toolbar = (Toolbar) findViewById(R.id.tb_custom_title);
        toolbar.setNavigationIcon(R.mipmap.back);
        toolbar.setTitle("邮箱");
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
     * Nothing happens on failure besides the toast; the screen stays open with the text as
     * entered.
     */
    public void onEventMainThread(c event){
        showToast(event.b());
        if (event.a()){
            Intent intent = new Intent();
            intent.putExtra("edit_result",etStr);
            setResult(result_code,intent);
            finish();
        }
    }
}
