/*
 * Edits a project member's email address in a form prefilled from the Intent's VALUE extra.
 * Tapping the commit text trims the input, checks it and sends it with infoEngine.a under the
 * "EMAIL" key, together with the phone and projectId extras. The reply comes back over the default
 * EventBus as a g.c event. On success the trimmed text goes back to the caller as edit_result and
 * the screen closes. On failure event.b() is shown and the form stays open for another try.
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
import com.galvivel.galvivel.c.a_2;
import com.galvivel.galvivel.presenter.g.b.h;
import com.galvivel.galvivel.presenter.g.c.g;
import com.galvivel.galvivel.view.base.VBaseActivity;

import io.rong.eventbus.EventBus;

public class EditProjectMemberEmailActivity extends VBaseActivity {
    private Toolbar toolbar;
    private EditText et_user_page_email;
    private TextView tv_commit_email;

    String etStr;
    h infoEngine;

    private View rootView;

    private EventBus eventBus;

    String projectId;
    String phone;
    private int result_code;

    /**
     * Trims the field and stores the result in etStr as a side effect, and etStr is the value
     * onEventMainThread later returns; an all-blank entry gives "".
     */
    public String checkEditText() {
        etStr = et_user_page_email.getText().toString().trim();
        if (etStr != null && !etStr.equals("")) {
            return etStr;
        }
        return "";
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        rootView = LayoutInflater.from(this).inflate(R.layout.activity_user_page_email, null);

        setContentView(rootView);

        eventBus = EventBus.getDefault();

        // Must happen before any save so the g.c reply is delivered; onDestroy removes the
        // registration.
        eventBus.register(this);

        infoEngine = new h(this, eventBus);

        result_code = getIntent().getIntExtra("result_code", 0);

        phone = getIntent().getStringExtra("phone");

        projectId = getIntent().getStringExtra("projectId");

        et_user_page_email = (EditText) findViewById(R.id.et_user_page_email);
        tv_commit_email = (TextView) findViewById(R.id.tv_page_user_commit_email);

        tv_commit_email.setText("完成");
        et_user_page_email.setText(getIntent().getStringExtra("VALUE"));

        tv_commit_email.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Anything over 64 characters is refused first. An empty entry is then sent
                // without the a_2.b check, while any other entry is sent only if a_2.b accepts it;
                // "  " trims to "" and is sent, but "abc" depends on a_2.b.
                if (checkEditText().length() > 64) {
                    showToast("邮箱账号不能超过64字");
                } else {
                    if (checkEditText().equals("")) {
                        infoEngine.a(phone, projectId, "EMAIL", checkEditText());
                    } else if (a_2.b(etStr)) {
                        infoEngine.a(phone, projectId, "EMAIL", checkEditText());
                    } else {
                        showToast("输入内容不是邮箱账号");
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

    public void onEventMainThread(g.c event) {
        if (event.a()) {
            Intent intent = new Intent();
            intent.putExtra("edit_result", etStr);
            setResult(result_code, intent);
            finish();
        } else {
            // The form stays open on failure so the user can correct the entry and commit again.
            Snackbar.make(rootView, event.b(), Snackbar.LENGTH_SHORT).show();
        }
    }
}
