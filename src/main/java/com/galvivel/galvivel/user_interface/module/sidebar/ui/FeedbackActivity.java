/*
 * Lets the user type feedback and submit it through a FeedbackEngine. The activity listens on the
 * default EventBus for a FeedbackFeedEvent, and it passes that same bus to the engine. init finds
 * the views, registers this activity on the bus and then builds the engine, so onDestroy can
 * unregister and close the engine. Input is checked before it is sent, and the field is cleared
 * only when the event reports success.
 */
package com.galvivel.galvivel.user_interface.module.sidebar.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.galvivel.galvivel.R;
import com.galvivel.galvivel.engine.side.FeedbackEngine;
import com.galvivel.galvivel.engine.side.events.FeedbackEvent;
import com.galvivel.galvivel.user_interface.VBaseApplication;
import com.galvivel.galvivel.user_interface.base.VBaseActivity;
import com.galvivel.galvivel.user_interface.widgets.LineEditText;

import de.greenrobot.event.EventBus;

public class FeedbackActivity extends VBaseActivity implements View.OnClickListener {
    private LineEditText et;
    private Button btn;
    private ImageView backBtn;
    private TextView pageName;
    private FeedbackEngine engine;
    private EventBus eventBus;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback);
        init();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistering stops the bus from keeping a reference to this destroyed activity; the
        // matching register call happens in init during onCreate.
        eventBus.unregister(this);
        engine.closeEngine();
    }

    private void init() {
        et = (LineEditText) findViewById(R.id.et_feedback_content);
        btn = (Button) findViewById(R.id.btn_feedback_submit);
        backBtn = (ImageView) findViewById(R.id.iv_back_icon);
        pageName = (TextView) findViewById(R.id.tv_page_name);
        pageName.setText("建议反馈");
        backBtn.setOnClickListener(this);
        btn.setOnClickListener(this);
        eventBus = EventBus.getDefault();
        eventBus.register(this);
        engine = new FeedbackEngine(this, eventBus);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_feedback_submit:
                // 提交
                if (!et.getText().toString().trim().equals("")) {
                    // The text is trimmed before it is checked and before it is sent, so "  ok "
                    // is submitted as "ok" and input that is only whitespace goes to the else
                    // branch.
                    engine.feedback(VBaseApplication.getUserId_2(), et.getText().toString().trim());
                } else {
                    showToast("请填写意见", true);
                }
                break;
            case R.id.iv_back_icon:
                finish();
                // The fade animations are applied right after finish so the closing activity fades
                // out instead of using the default transition.
                overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                break;
            default:
                break;
        }
    }

    /**
     * greenrobot EventBus finds this method by its onEventMainThread name and calls it on the UI
     * thread, so it can update views directly.
     */
    public void onEventMainThread(FeedbackEvent.FeedbackFeedEvent event) {
        showToast(event.getToastStr());
        if (event.isSuccess()) {
            // The text is kept when the submit fails, so the user can retry without typing it
            // again.
            et.getText().clear();
        }
    }
}
