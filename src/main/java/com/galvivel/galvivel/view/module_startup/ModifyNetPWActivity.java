/*
 * Password-reset screen: it reads a phone value and a user id from the launching Intent and checks
 * the typed password locally. It then hands the phone and the password to the h engine and waits
 * on the default EventBus for an f.a result. The next button stays disabled from submission until
 * that event arrives. On success the activity returns result code 1 to its caller and closes; on
 * failure it shows the event's message in a Snackbar.
 */
package com.galvivel.galvivel.view.module_startup;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.galvivel.galvivel.R;
import com.galvivel.galvivel.presenter.module_startup.a.h;
import com.galvivel.galvivel.presenter.module_startup.b.f;
import com.galvivel.galvivel.view.base.VBaseActivity;

import io.rong.eventbus.EventBus;

public class ModifyNetPWActivity extends VBaseActivity {
    private ImageView iv_new_password_back;
    EditText et_new_password;
    TextView tv_new_password_next;
    private View rootView;
    h forgetPasswordEngine;
    String phone;
    private EventBus eventBus;
    private String userId;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The bus instance is kept in a field so that onDestroy unregisters the same bus that was
        // registered here and passed into h.
        eventBus = EventBus.getDefault();
        eventBus.register(this);
        forgetPasswordEngine = new h(this, eventBus);
        phone = getIntent().getStringExtra("PHONE");
        userId = getIntent().getStringExtra("USERID");
        rootView = LayoutInflater.from(this).inflate(R.layout.activity_new_password, null);
        setContentView(rootView);
        iv_new_password_back = (ImageView) findViewById(R.id.iv_new_password_back);
        et_new_password = (EditText) findViewById(R.id.et_new_password);
        tv_new_password_next = (TextView) findViewById(R.id.tv_new_password_next);
        tv_new_password_next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isRightful()) {
                    // The trimmed text is sent, so spaces typed at either end are not part of the
                    // password. The button is made unclickable right after this to block repeat
                    // submissions until onEventMainThread restores it.
                    forgetPasswordEngine.a(phone, et_new_password.getText().toString().trim());
                    tv_new_password_next.setClickable(false);
                }
            }
        });
        iv_new_password_back.setOnClickListener(new View.OnClickListener() {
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

    public void onEventMainThread(f.a event) {
        // Clickability is restored on both outcomes, so a failed attempt can be retried.
        tv_new_password_next.setClickable(true);
        if (event.a()) {
            // Result code 1 with an empty Intent is what the caller receives on success; the back
            // button finishes without setting a result.
            setResult(1, new Intent());
            finish();
        } else {
            Snackbar.make(rootView, event.b(), Snackbar.LENGTH_SHORT).show();
        }
    }

    final boolean isRightful() { //数据合法性检验

        boolean isRightful = false;
        // Checks run in order and stop at the first failure, showing one Snackbar. First the input
        // must not be empty after trimming. Then its trimmed length must be 6 to 18 inclusive: "
        // abc12  " counts as 5 characters and is rejected, while a 6-character password passes.
        if (et_new_password.getText().toString().trim() == null || et_new_password.getText().toString().trim().equals("")) {
            Snackbar.make(rootView, "请输入新密码", Snackbar.LENGTH_SHORT).show();
        } else if (et_new_password.getText().toString().trim().length() < 6 || et_new_password.getText().toString().trim().length() > 18) {
            Snackbar.make(rootView, "密码长度在6-18位之间", Snackbar.LENGTH_SHORT).show();
        } else {
            isRightful = true;
        }
        return isRightful;
    }
}
