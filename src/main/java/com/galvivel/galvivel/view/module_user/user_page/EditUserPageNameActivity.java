/*
 * Edits the user's display name and saves it on tapping done, returning it to the caller on
 * success. The click handler rejects an empty or over-long trimmed name and otherwise sends it
 * through infoEngine.a with the key USERNAME. onEventMainThread returns etStr as edit_result and
 * closes when the reply reports success.
 */
package com.galvivel.galvivel.view.module_user.user_page;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.galvivel.galvivel.R;
import com.galvivel.galvivel.c.a.h;
import com.galvivel.galvivel.presenter.i.d.a.i;
import com.galvivel.galvivel.presenter.i.d.b.f;
import com.galvivel.galvivel.view.base.VBaseActivity;

import io.rong.eventbus.EventBus;

public class EditUserPageNameActivity extends VBaseActivity {
    private Toolbar toolbar;
    private EditText et_user_page_name;
    private TextView tv_commit_name;
    private EventBus eventBus;
    private int result_code;
    i infoEngine;
    private String etStr;
    /**
     * Stores the trimmed text in etStr as a side effect; every call re-reads the field, and the
     * result handler returns whatever the last call stored.
     */
    public String checkEditText(){
        etStr = et_user_page_name.getText().toString().trim();
        if (etStr != null && !etStr.equals("")){
            return etStr;
        }else {
            return "";
        }
    }
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_page_name);
        eventBus = EventBus.getDefault();
        eventBus.register(this);
        infoEngine = new i(this,eventBus);
        // Passed back through setResult; without the extra it is 0, the same value as
        // RESULT_CANCELED.
        result_code = getIntent().getIntExtra("result_code",0);
        et_user_page_name = (EditText) findViewById(R.id.et_user_page_name);
        tv_commit_name = (TextView) findViewById(R.id.tv_page_user_commit_name);
        tv_commit_name.setText("完成");
        et_user_page_name.setText(getIntent().getStringExtra("VALUE"));
        tv_commit_name.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!TextUtils.isEmpty(checkEditText())){
                    // A non-empty trimmed name of up to 16 characters is sent; 17 or more shows
                    // the range message.
                    if (checkEditText().length() > 16 || checkEditText().length() < 1){
                        showToast("名字在1-16字之间");
                        return;
                    }else {
                        //进行网络请求更新数据
                        infoEngine.a("USERNAME",h.b(EditUserPageNameActivity.this,"userId","")+"", checkEditText());
                        // Each branch returns, so the empty-name message below is reached only
                        // when the trimmed text is empty, e.g. a field holding only spaces.
                        return;
                    }
                }
                showToast("姓名不能为空");
            }
        });
        toolbar = (Toolbar) findViewById(R.id.tb_custom_title);
        toolbar.setNavigationIcon(R.mipmap.back);
        toolbar.setTitle("名字");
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
     * On failure only the message is shown and the screen stays open.
     */
    public void onEventMainThread(f infoResultEvent){
        showToast(infoResultEvent.b());
        if (infoResultEvent.a()){
            Intent intent = new Intent();
            intent.putExtra("edit_result",etStr);
            setResult(result_code,intent);
            finish();
        }
    }

}
