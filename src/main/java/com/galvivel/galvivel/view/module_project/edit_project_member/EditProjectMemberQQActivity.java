/*
 * Edits a project member's QQ field, showing the current value from the Intent's VALUE extra. A
 * tap on the commit text sends the trimmed entry to infoEngine.a under the "QQ" key with phone and
 * projectId, as long as it has at most 24 characters. The reply arrives as a g.c event on the
 * default EventBus, where success returns the entry as edit_result and finishes and failure only
 * shows event.b().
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

public class EditProjectMemberQQActivity extends VBaseActivity {


    private Toolbar toolbar;
    private EditText et_user_page_qq;
    private TextView tv_commit_qq;
    private String etStr;
    com.galvivel.galvivel.presenter.g.b.h infoEngine;

    private View rootView;

    private EventBus eventBus;

    String phone;
    String projectId;

    private int result_code;

    /**
     * Reads and trims the field, caching it in etStr for onEventMainThread; returns "" for blank
     * input.
     */
    public String checkEditText() {
        etStr = et_user_page_qq.getText().toString().trim();
        if (etStr != null && !etStr.equals("")) {
            return etStr;
        }
        return "";
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        rootView = LayoutInflater.from(this).inflate(R.layout.activity_user_page_qq, null);

        setContentView(rootView);

        eventBus = EventBus.getDefault();

        // Registers before any save is possible, so the reply to infoEngine.a is not missed;
        // unregistered in onDestroy.
        eventBus.register(this);

        infoEngine = new h(this, eventBus);

        result_code = getIntent().getIntExtra("result_code", 0);

        phone = getIntent().getStringExtra("phone");

        projectId = getIntent().getStringExtra("projectId");

        et_user_page_qq = (EditText) findViewById(R.id.et_user_page_qq);
        tv_commit_qq = (TextView) findViewById(R.id.tv_page_user_commit_qq);

        et_user_page_qq.setText(getIntent().getStringExtra("VALUE"));
        tv_commit_qq.setText("完成");

        tv_commit_qq.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only an upper limit applies, so an empty entry is sent as "", and 24 characters
                // pass while 25 are refused.
                if (checkEditText().length() > 24) {
                    showToast("QQ不能超过24字");
                } else {
                    infoEngine.a(phone, projectId, "QQ", checkEditText());
                }
            }
        });

        toolbar = (Toolbar) findViewById(R.id.tb_custom_title);
        toolbar.setNavigationIcon(R.mipmap.back);
        toolbar.setTitle("QQ");
        setSupportActionBar(toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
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
     * Main-thread handler for the save reply: event.a() decides whether etStr goes back under
     * result_code or event.b() is shown while the screen stays open.
     */
    public void onEventMainThread(g.c event) {
        if (event.a()) {
            Intent intent = new Intent();
            intent.putExtra("edit_result", etStr);
            setResult(result_code, intent);
            finish();
        } else {
            Snackbar.make(rootView, event.b(), Snackbar.LENGTH_SHORT).show();
        }
    }
}
