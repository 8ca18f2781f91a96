/*
 * Collects mobile numbers typed into one box, checks each one, and sends them together as a JSON
 * array to the import engine. The engine also receives the stored team id and the group id from
 * the intent. It reports back through the default EventBus, whose import event arrives on the main
 * thread, shows the engine's message and closes the screen. The engine is closed in onDestroy.
 */
package com.galvivel.galvivel.user_interface.module.mail.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.galvivel.galvivel.R;
import com.galvivel.galvivel.engine.AppConstant;
import com.galvivel.galvivel.engine.mail.LeadingInMemberEngine;
import com.galvivel.galvivel.engine.mail.events.LeadingInEvent;
import com.galvivel.galvivel.user_interface.VBaseApplication;
import com.galvivel.galvivel.user_interface.base.SlideBaseActivity;
import com.galvivel.galvivel.util.CheckUtil;
import com.galvivel.galvivel.util.SharedPreferenceUtil;

import de.greenrobot.event.EventBus;

import org.json.JSONArray;

/**
 * 批量导入成员：每行一个手机号，导入到 groupId 分组
 */
public class LeadingInMemberActivity extends SlideBaseActivity implements View.OnClickListener {

    private ImageView ivBack;
    private EditText etPhones;
    private Button btLeadingIn;
    private String groupId;
    private LeadingInMemberEngine leadingInEngine;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        VBaseApplication.getInstance().addActivity(this);
        setContentView(R.layout.activity_leading_in_member);
        EventBus.getDefault().register(this);
        leadingInEngine = new LeadingInMemberEngine(this, EventBus.getDefault());
        // Null when the caller passed no groupId, and sent to the engine as is.
        groupId = getIntent().getStringExtra("groupId");

        ivBack = (ImageView) findViewById(R.id.iv_back_icon);
        etPhones = (EditText) findViewById(R.id.et_leading_in_phones);
        btLeadingIn = (Button) findViewById(R.id.bt_leading_in);
        ((TextView) findViewById(R.id.tv_page_name)).setText("批量导入");
        ivBack.setOnClickListener(this);
        btLeadingIn.setOnClickListener(this);
    }

    /**
     * Closes the screen whatever the outcome; the engine's message is the user's only feedback.
     */
    public void onEventMainThread(LeadingInEvent.LeadingInAddMembersEvent event) {
        showToast(event.getToastStr());
        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Paired with the call in onPause, so the analytics library measures the time spent on
        // this page.
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        leadingInEngine.closeEngine();
    }

    @Override
    public void onClick(View v) {
        if (v == ivBack) {
            finish();
        } else if (v == btLeadingIn) {
            JSONArray phones = new JSONArray();
            // Splits on any run of whitespace, so numbers may sit on separate lines or on one line
            // with spaces. Leading whitespace yields an empty first piece, which is skipped.
            for (String line : etPhones.getText().toString().split("\\s+")) {
                if (line.isEmpty()) {
                    continue;
                }
                // A single bad number stops the whole import before anything is sent.
                if (!CheckUtil.isMobileNO(line)) {
                    showToast("手机号格式不正确：" + line);
                    return;
                }
                phones.put(line);
            }
            // Reached when the input is empty or holds only whitespace.
            if (phones.length() == 0) {
                showToast("请输入手机号");
            } else if (CheckUtil.isNetworkAvailable(this)) {
                leadingInEngine.leadMember(phones,
                        String.valueOf(SharedPreferenceUtil.getPref(this, AppConstant.TEAM_ID, "0")), groupId);
            } else {
                showToast("网络不可用");
            }
        }
    }
}
