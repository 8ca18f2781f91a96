/*
 * Lets the user type a name for a new group in the current team and asks AddGroupEngine to create
 * it, using the team id read from shared preferences. Input is checked locally first: an empty
 * name or the name "默认" is refused with a toast and the screen stays open. Otherwise the request
 * is sent only when the network is available, and the screen closes either way. The activity
 * registers on the default EventBus so the engine's AddGroupAddEvent reply is shown as a toast,
 * and onDestroy closes the engine.
 */
package com.galvivel.galvivel.user_interface.module.mail.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.galvivel.galvivel.R;
import com.galvivel.galvivel.engine.AppConstant;
import com.galvivel.galvivel.engine.mail.AddGroupEngine;
import com.galvivel.galvivel.engine.mail.events.AddGroupEvent;
import com.galvivel.galvivel.user_interface.VBaseApplication;
import com.galvivel.galvivel.user_interface.base.SlideBaseActivity;
import com.galvivel.galvivel.util.CheckUtil;
import com.galvivel.galvivel.util.SharedPreferenceUtil;

import de.greenrobot.event.EventBus;

/**
 * 添加分组 界面
 */
public class AddGroupActivity extends SlideBaseActivity implements
        View.OnClickListener {

    private EditText et_new_group_name; // 新组名
    private Button bt_add_group; // 添加组
    private ImageView ivBack;
    private TextView tvPageTitle;
    private String teamId, groupName;
    private AddGroupEngine addGroupEngine;
    private EventBus eventBus;

    @Override
    protected void onCreate(Bundle arg0) {
        super.onCreate(arg0);
        VBaseApplication.getInstance().addActivity(this);
        setContentView(R.layout.activity_new_group);
        eventBus = EventBus.getDefault();
        // Registered before the engine exists, so any AddGroupAddEvent the engine posts can reach
        // onEventMainThread.
        eventBus.register(this);
        addGroupEngine = new AddGroupEngine(this, eventBus);

        ivBack = (ImageView) findViewById(R.id.iv_back_icon);
        tvPageTitle = (TextView) findViewById(R.id.tv_page_name);
        et_new_group_name = (EditText) findViewById(R.id.et_new_group_name);
        bt_add_group = (Button) findViewById(R.id.bt_add_group);

        // Falls back to "0" when no team id has been stored; the value is passed on as a string
        // without parsing.
        teamId = (String) SharedPreferenceUtil.getPref(this, AppConstant.TEAM_ID, "0");

        ivBack.setOnClickListener(this);
        bt_add_group.setOnClickListener(this);
        tvPageTitle.setText("添加分组");
    }

    /**
     * EventBus calls this on the main thread, where showing a toast is allowed.
     */
    public void onEventMainThread(AddGroupEvent.AddGroupAddEvent event) {
        showToast(event.getToastStr());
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
    protected void onDestroy() {
        super.onDestroy();
        addGroupEngine.closeEngine();
    }

    @Override
    public void onClick(View v) {
        if (v == ivBack) {
            this.finish();
        } else if (v == bt_add_group) {
            // 获得新组名
            String groupName = et_new_group_name.getText().toString();

            if (TextUtils.isEmpty(groupName)) {


                showToast("分组名称不能为空", false);
            } else if (groupName.equals("默认")) {
                showToast("默认分组已存在", false);
            } else {
                if (CheckUtil.isNetworkAvailable(this)) {
                    addGroupEngine.addGroup(teamId, groupName,
                            VBaseApplication.getUserId_2());
                } else {
                    showToast("无网络");
                }
                // Runs whether or not the request was sent, so with no network the screen still
                // closes after the "无网络" toast.
                this.finish();
            }


        }
    }
}
