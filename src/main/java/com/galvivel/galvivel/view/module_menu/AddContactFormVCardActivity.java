/*
 * A screen for confirming a new contact whose fields arrive prefilled through the intent extras
 * NAME, INTRO, PHONE, EMAIL and ADDR. On commit, the name and phone checks run, and only when both
 * pass are the five values handed to the j instance built in onCreate. The outcome comes back as
 * an i.a event on the shared EventBus, which this activity listens to from onCreate until
 * onDestroy.
 */
package com.galvivel.galvivel.view.module_menu;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.galvivel.galvivel.R;
import com.galvivel.galvivel.c.a_2;
import com.galvivel.galvivel.presenter.e.i;
import com.galvivel.galvivel.presenter.e.j;
import com.galvivel.galvivel.view.base.VBaseActivity;

import io.rong.eventbus.EventBus;

public class AddContactFormVCardActivity extends VBaseActivity {
    private Toolbar toolbar;
    private Button btn_add_contact_commit;
    private EventBus eventBus;
    j vCardIdentifyEngine;
    EditText et_add_constact_name;
    EditText et_add_constact_intro;
    EditText et_add_constact_phone;
    EditText et_add_constact_email;
    EditText et_add_constact_addr;

    public boolean isNameRightful() {
        // Null and empty text count as missing, but whitespace-only text passes.
        if (et_add_constact_name.getText() != null && !et_add_constact_name.getText().toString().equals("")) {
            return true;
        } else {
            showToast("姓名不能为空");
        }
        return false;
    }

    public boolean isPhoneRightful() {
        if (et_add_constact_phone.getText() != null && !et_add_constact_phone.getText().toString().equals("")) {
            // A non-empty number is accepted only when a_2.a returns true for it; otherwise the
            // format message replaces the empty-field message.
            if (a_2.a(et_add_constact_phone.getText().toString())) {
                return true;
            } else {
                showToast("请输入正确的手机号码");
            }
        } else {
            showToast("号码不能为空");
        }
        return false;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        eventBus = EventBus.getDefault();
        // The activity registers before j is created with the same bus, so results j posts reach
        // onEventMainThread.
        eventBus.register(this);
        vCardIdentifyEngine = new j(this, eventBus);
        setContentView(R.layout.activity_add_contact_from_vcard);
        toolbar = (Toolbar) findViewById(R.id.custom_title);
        toolbar.setTitle("添加联系人");
        toolbar.setNavigationIcon(R.mipmap.back);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        et_add_constact_name = (EditText) findViewById(R.id.et_add_constact_name);
        et_add_constact_intro = (EditText) findViewById(R.id.et_add_constact_intro);
        et_add_constact_phone = (EditText) findViewById(R.id.et_add_constact_phone);
        et_add_constact_email = (EditText) findViewById(R.id.et_add_constact_email);
        et_add_constact_addr = (EditText) findViewById(R.id.et_add_constact_addr);

        //初始数据
        et_add_constact_addr.setText(getIntent().getStringExtra("ADDR"));
        et_add_constact_name.setText(getIntent().getStringExtra("NAME"));
        et_add_constact_email.setText(getIntent().getStringExtra("EMAIL"));
        et_add_constact_phone.setText(getIntent().getStringExtra("PHONE"));
        et_add_constact_intro.setText(getIntent().getStringExtra("INTRO"));

        btn_add_contact_commit = (Button) findViewById(R.id.btn_add_contact_commit);
        btn_add_contact_commit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // && short-circuits, so only one toast appears: a missing name is reported before
                // the phone is checked.
                if (isNameRightful() && isPhoneRightful()) {
                    // Arguments go in the order name, intro, address, email, phone, which is not
                    // the order the fields were looked up above.
                    vCardIdentifyEngine.a(et_add_constact_name.getText().toString(), et_add_constact_intro.getText().toString(), et_add_constact_addr.getText().toString(), et_add_constact_email.getText().toString(), et_add_constact_phone.getText().toString());
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        eventBus.unregister(this);
    }

    /**
     * EventBus calls this on the main thread. When a() is true, the caller gets result code 2 and
     * the screen closes; otherwise the text from b() is toasted and the screen stays open.
     */
    public void onEventMainThread(i.a people) {
        if (people.a()) {
            setResult(2, new Intent());
            finish();
        } else {
            showToast(people.b());
        }
    }
}
