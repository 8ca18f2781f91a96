/*
 * Runs the password-reset flow: the user enters a phone number, requests a code, then submits it.
 * ForgetPasswordPresenter does the calls and answers through EventBus events on the main thread.
 * getCode sends the code and drives a one-second Timer countdown on the text button, then swaps it
 * back for the image button when the count runs out. A successful SendCodeEvent opens
 * ModifyNetPWActivity with request code 1. When that activity returns result 1 with data, this
 * screen finishes. Input errors and failures appear as Snackbars on rootView.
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
import com.galvivel.galvivel.c.Validator;
import com.galvivel.galvivel.presenter.b.ForgetPasswordPresenter;
import com.galvivel.galvivel.presenter.b.a.ForgetEvents;
import com.galvivel.galvivel.view.base.VBaseActivity;

import io.rong.eventbus.EventBus;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 忘记密码
 */
public class ForgetPasswordActivity extends VBaseActivity {

    /**
     * Anchor for every Snackbar, taken from the layout inflated by hand in onCreate.
     */
    View rootView;
    private ImageView iv_forget_password_back;
    EditText et_forget_password_phone, et_forget_password_code;
    TextView tv_forget_password_get_code, tv_forget_password_next;
    ImageView iv_forget_password_get_code;
    ForgetPasswordPresenter commonPresenter;
    /**
     * Seconds left in the countdown. It is only changed on the UI thread: in getCode and inside
     * the runOnUiThread block, never directly on the timer thread.
     */
    int second;
    Timer timer;

    private EventBus eventBus;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // This screen closes only when data is non-null and the result code is 1. A plain back
        // press returns no data, so the screen stays open.
        if (data != null && resultCode == 1) {
            finish();
        }
    }


    private TimerTask task;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        eventBus=EventBus.getDefault();
        eventBus.register(this);
        commonPresenter = new ForgetPasswordPresenter(this, eventBus);
        rootView = LayoutInflater.from(ForgetPasswordActivity.this).inflate(R.layout.activity_forget_password, null);
        setContentView(rootView);
        iv_forget_password_back = (ImageView) findViewById(R.id.iv_forget_password_back);
        et_forget_password_phone = (EditText) findViewById(R.id.et_forget_password_phone);
        et_forget_password_code = (EditText) findViewById(R.id.et_forget_password_code);
        tv_forget_password_get_code = (TextView) findViewById(R.id.tv_forget_password_get_code);
        tv_forget_password_next = (TextView) findViewById(R.id.tv_forget_password_next);
        iv_forget_password_get_code = (ImageView) findViewById(R.id.iv_forget_password_get_code);

        tv_forget_password_get_code.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The text button is disabled before getCode runs its own validation.
                tv_forget_password_get_code.setClickable(false);
                getCode();
            }
        });

        // The image button is the resting state. With network, a tap swaps it for the text button
        // and starts getCode. Without network, the buttons stay as they are.
        iv_forget_password_get_code.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Validator.isNetworkAvailable(ForgetPasswordActivity.this)) {
                    iv_forget_password_get_code.setVisibility(View.GONE);
                    tv_forget_password_get_code.setVisibility(View.VISIBLE);
                    getCode();
                } else {
                    Snackbar.make(rootView, "网络不可用", Snackbar.LENGTH_SHORT).show();
                }
            }
        });

        tv_forget_password_next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Validator.isNetworkAvailable(ForgetPasswordActivity.this)) {
                    if (isRightful() && isSignRightful()) {
                        // Next stays unclickable until a SendCodeEvent arrives; that handler
                        // re-enables it whether the event succeeded or failed.
                        tv_forget_password_next.setClickable(false);
                        commonPresenter.verifyCode(et_forget_password_phone.getText().toString().trim(),
                                "FO", et_forget_password_code.getText().toString().trim());
                    }
                } else {
                    Snackbar.make(rootView, "网络不可用", Snackbar.LENGTH_SHORT).show();
                }
            }
        });

        iv_forget_password_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }


    final boolean isRightful() {
        // trim() returns a string, so the null test never passes and equals("") decides. A phone
        // made only of spaces counts as empty.
        if (et_forget_password_phone.getText().toString().trim() == null || et_forget_password_phone.getText().toString().trim().equals("")) {
            Snackbar.make(rootView, "请输入手机号", Snackbar.LENGTH_SHORT).show();
            return false;
        } else if (!Validator.isPhone(et_forget_password_phone.getText().toString().trim())) {
            Snackbar.make(rootView, "手机号码不正确", Snackbar.LENGTH_SHORT).show();
            return false;
        } else {
            return true;
        }
    }


    final boolean isSignRightful() {
        if (et_forget_password_code.getText().toString().trim() == null || et_forget_password_code.getText().toString().trim().equals("")) {
            Snackbar.make(rootView, "请输入验证码", Snackbar.LENGTH_SHORT).show();
            return false;
        } else {
            return true;
        }
    }

    final void getCode() {
        // Nothing is sent and no timer starts unless isRightful passes; when it fails, it shows
        // its own Snackbar.
        if (isRightful()) {
            iv_forget_password_get_code.setClickable(false);
            commonPresenter.sendCode(et_forget_password_phone.getText().toString().trim(),"FO");
            second = 60;
            task = new TimerTask() {
                @Override
                public void run() {
                    runOnUiThread(new Runnable() {
                        public void run() {
                            // Trace from second = 60. The first tick, after 1000 ms, shows "60s"
                            // and leaves 59. The tick that shows "0s" drops the count to -1, which
                            // cancels the timer, resets the count to 60 and brings back the
                            // clickable image. That is 61 ticks, about 61 seconds.
                            tv_forget_password_get_code.setText(second + "s");
                            second--;
                            if (second < 0) {
                                timer.cancel();
                                second = 60;
                                tv_forget_password_get_code.setText(second + "s");
                                tv_forget_password_get_code.setVisibility(View.GONE);
                                iv_forget_password_get_code.setVisibility(View.VISIBLE);
                                iv_forget_password_get_code.setClickable(true);
                            }
                        }
                    });
                }
            };
            if (timer != null) {
                timer.cancel();
            }
            timer = new Timer();
            long delay = 1000;
            long intevalPeriod = 1 * 1000;
            // The first run comes after delay, and each later run after intevalPeriod; both are
            // 1000 ms.
            timer.schedule(task, delay, intevalPeriod);
        } else {
            tv_forget_password_get_code.setClickable(true);
        }

    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (timer != null) {
            timer.cancel();
        }
        eventBus.unregister(this);
    }

    /**
     * This handler is what moves the flow forward. On success it passes the trimmed phone and the
     * event's user id to ModifyNetPWActivity with request code 1, which onActivityResult checks.
     */
    public void onEventMainThread(ForgetEvents.SendCodeEvent event) {
        tv_forget_password_next.setClickable(true);
        if (event.isSuccess()) {
            Bundle bundle = new Bundle();
            bundle.putString("PHONE", et_forget_password_phone.getText().toString().trim());
            bundle.putString("USERID",event.getUserId());
            startActivityForResult(this,ModifyNetPWActivity.class,bundle,1);
        } else {
            Snackbar.make(rootView, event.getMessage(), Snackbar.LENGTH_SHORT).show();
        }
    }

    /**
     * Only failures are reported here; a successful VerifyEvent does nothing in this activity.
     */
    public void onEventMainThread(ForgetEvents.VerifyEvent event) {
        if (!event.isSuccess()) {
            Snackbar.make(rootView, event.getMessage(), Snackbar.LENGTH_SHORT).show();
        }
    }
}
