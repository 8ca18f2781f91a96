/*
 * Edits a project member's introduction text, starting from the Intent's VALUE extra. The commit
 * tap accepts 1 to 24 characters after trimming and passes them to infoEngine.a with the "INTRO"
 * key, the phone and the projectId. The default EventBus then delivers a g.c event. A success
 * sends the trimmed text back to the caller under edit_result with result_code and finishes, while
 * a failure shows event.b() in a Snackbar and leaves the editor open.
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

public class EditProjectMemberIntroActivity extends VBaseActivity {

    private Toolbar toolbar;
    private EditText et_user_page_remark;
    private TextView tv_commit_remark;
    private String etStr;
    h infoEngine;

    private View rootView;

    private EventBus eventBus;

    String phone;
    String projectId;
    private int result_code;

    /**
     * Each call re-reads and trims the field into etStr, which is the text returned to the caller
     * after a successful save; blank input yields "".
     */
    public String checkEditText() {
        etStr = et_user_page_remark.getText().toString().trim();
        if (etStr != null && !etStr.equals("")) {
            return etStr;
        }
        return "";
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        rootView = LayoutInflater.from(this).inflate(R.layout.activity_user_page_intro, null);

        setContentView(rootView);

        eventBus = EventBus.getDefault();

        // Needed so onEventMainThread receives the reply to infoEngine.a; it is balanced by the
        // unregister call in onDestroy.
        eventBus.register(this);

        infoEngine = new h(this, eventBus);

        result_code = getIntent().getIntExtra("result_code", 0);

        phone = getIntent().getStringExtra("phone");

        projectId = getIntent().getStringExtra("projectId");

        et_user_page_remark = (EditText) findViewById(R.id.et_user_page_remark);
        tv_commit_remark = (TextView) findViewById(R.id.tv_page_user_commit_remark);

        tv_commit_remark.setText("完成");
        et_user_page_remark.setText(getIntent().getStringExtra("VALUE"));

        tv_commit_remark.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Length is counted after trimming, so "   " becomes "" with length 0 and is
                // refused; 24 characters pass and 25 do not.
                if (checkEditText().length() > 24 ||checkEditText().length() < 1) {
                    showToast("简介在1-24字之间");
                } else {
                    infoEngine.a(phone, projectId, "INTRO",checkEditText());
                }
            }
        });


        toolbar = (Toolbar) findViewById(R.id.tb_custom_title);
        toolbar.setNavigationIcon(R.mipmap.back);
        toolbar.setTitle("简介");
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
     * Invoked on the main thread for every g.c event. event.a() picks between returning etStr and
     * showing event.b() as the error text.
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
