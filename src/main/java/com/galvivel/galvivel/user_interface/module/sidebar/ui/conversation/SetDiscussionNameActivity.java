/*
 * Lets the user type a new discussion name, applies it through the IM client and then through
 * ConversationNameEngine, and returns it to the caller. A commit calls the IM client first, and
 * only its success triggers engine.updateName. The engine's ConversationNameUpdateName event then
 * finishes the screen with result code 1 and the extra "name", the reply ConversationSetActivity
 * expects for its rename request.
 */
package com.galvivel.galvivel.user_interface.module.sidebar.ui.conversation;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.galvivel.galvivel.R;
import com.galvivel.galvivel.engine.side.ConversationNameEngine;
import com.galvivel.galvivel.engine.side.events.ConversationNameEvent;
import com.galvivel.galvivel.user_interface.base.VBaseActivity;
import com.galvivel.galvivel.user_interface.widgets.LineEditText;

import de.greenrobot.event.EventBus;

import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;

public class SetDiscussionNameActivity extends VBaseActivity implements View.OnClickListener {
    private TextView tvPageTitle, tvCommit;
    private ImageView ivBack;
    private ProgressBar progress;
    private LineEditText etData;
    private EventBus eventBus;
    private String discussionId;
    private String discusstionName;
    private ConversationNameEngine engine;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_conversation_set_name);
        ivBack = (ImageView) findViewById(R.id.iv_back_icon);
        tvPageTitle = (TextView) findViewById(R.id.tv_page_name);
        progress = (ProgressBar) findViewById(R.id.tv_page_progress);
        etData = (LineEditText) findViewById(R.id.et_conversation_set);
        tvCommit = (TextView) findViewById(R.id.tv_conversation_commit);
        discussionId = getIntent().getStringExtra("discussionId");
        tvPageTitle.setText("编辑讨论组名");
        ivBack.setOnClickListener(this);
        tvCommit.setOnClickListener(this);
        eventBus = EventBus.getDefault();
        // Registered before the engine is built so its update events reach the handler below.
        eventBus.register(this);
        engine = new ConversationNameEngine(this, eventBus);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    public void onClick(View v) {
        if (v == ivBack) {
            finish();
        } else if (v == tvCommit) {
            // The input is trimmed, and blank input sends no request at all.
            discusstionName = etData.getText().toString().trim();
            if (discusstionName != null && !discusstionName.equals("")) {
                progress.setVisibility(View.VISIBLE);
                updateDiscusssionName(discusstionName);
            }
        }
    }

    private void updateDiscusssionName(final String name) {
        RongIM.getInstance().getRongIMClient().setDiscussionName(discussionId, name, new RongIMClient.OperationCallback() {
            @Override
            public void onSuccess() {
                // The name is stored through the engine only after the IM server has accepted it.
                progress.setVisibility(View.GONE);
                engine.updateName(discussionId, name);
            }

            @Override
            public void onError(RongIMClient.ErrorCode errorCode) {
                progress.setVisibility(View.GONE);
                showToast("修改失败");
            }
        });
    }

    /**
     * Called by EventBus on a background thread. Success returns the trimmed name saved at commit
     * time; failure shows the engine's message.
     */
    public void onEventBackgroundThread(ConversationNameEvent.ConversationNameUpdateName event) {
        if (event.isSuccess()) {
            Intent intent = new Intent();
            intent.putExtra("name", discusstionName);
            setResult(1, intent);
            finish();
        } else {
            showToast(event.getToastStr());
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the engine created in onCreate.
        engine.closeEngine();
    }
}
