/*
 * Edits a project member's display name, prefilled from the VALUE extra of the launching Intent.
 * When the commit text is tapped, the trimmed name must be 1 to 16 characters long before
 * infoEngine.a receives it with phone, projectId and the "USERNAME" key. Completion is reported as
 * a g.c event on the default EventBus. If event.a() is true, the caller gets the name back as
 * edit_result and the screen finishes; otherwise event.b() appears in a Snackbar.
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

public class EditProjectMemberNameActivity extends VBaseActivity {


    private Toolbar toolbar;
    private EditText et_user_page_name;
    private TextView tv_commit_name;

    private String etStr;
    com.galvivel.galvivel.presenter.g.b.h infoEngine;

    String phone;
    String projectId;

    private View rootView;

    private EventBus eventBus;

    private int result_code;

    /**
     * Side effect: etStr is overwritten with the trimmed text on every call, so it always matches
     * what was last validated and sent.
     */
    public String checkEditText() {
        etStr = et_user_page_name.getText().toString().trim();
        if (etStr != null && !etStr.equals("")) {
            return etStr;
        }
        return "";
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        rootView = LayoutInflater.from(this).inflate(R.layout.activity_user_page_name, null);

        setContentView(rootView);

        eventBus = EventBus.getDefault();

        // The g.c reply can only reach this activity while it is registered; onDestroy takes it
        // off the bus again.
        eventBus.register(this);

        infoEngine = new com.galvivel.galvivel.presenter.g.b.h(this, eventBus);

        result_code = getIntent().getIntExtra("result_code", 0);

        phone = getIntent().getStringExtra("phone");

        projectId = getIntent().getStringExtra("projectId");

        et_user_page_name = (EditText) findViewById(R.id.et_user_page_name);
        tv_commit_name = (TextView) findViewById(R.id.tv_page_user_commit_name);

        et_user_page_name.setText(getIntent().getStringExtra("VALUE"));
        tv_commit_name.setText("完成");

        tv_commit_name.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Surrounding spaces do not count: " Li " trims to "Li", length 2, and is
                // accepted, while an empty or 17-character name shows the range message.
                if (checkEditText().length() > 16||checkEditText().length() < 1) {
                    showToast("名字在1-16字之间");
                } else {
                    infoEngine.a(phone, projectId, "USERNAME", checkEditText());
                }
            }
        });

        toolbar = (Toolbar) findViewById(R.id.tb_custom_title);
        toolbar.setNavigationIcon(R.mipmap.back);
        toolbar.setTitle("名字");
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
     * Runs on the main thread. On success, result_code and etStr go back to the caller. On
     * failure, the Snackbar shows event.b() and the user can edit and retry.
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
