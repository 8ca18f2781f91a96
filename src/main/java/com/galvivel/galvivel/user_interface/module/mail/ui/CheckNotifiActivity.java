/*
 * Shows the team's review history and lets an admin pass an applicant into a chosen group or
 * refuse them. Each onResume asks CheckNotifiEngine for the history list and the group list; the
 * history reply builds the listener and adapter, and the group reply refills groupList in sorted
 * order and refreshes the adapter. Row actions come back through CheckNotificationListener:
 * showGroupList opens a picker popup whose pick calls pass, and pass or refuse send the decision
 * to the server. The row index and new status are kept in clickIndex and statesIndex so the
 * ShowTipsEvent reply can update that row on success.
 */
package com.galvivel.galvivel.user_interface.module.mail.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.galvivel.galvivel.R;
import com.galvivel.galvivel.engine.AppConstant;
import com.galvivel.galvivel.engine.mail.CheckNotifiEngine;
import com.galvivel.galvivel.engine.mail.events.HistoryManagerEvent;
import com.galvivel.galvivel.model.mail.VGroup;
import com.galvivel.galvivel.model.mail.VHistory;
import com.galvivel.galvivel.model.mail.VMember;
import com.galvivel.galvivel.user_interface.VBaseApplication;
import com.galvivel.galvivel.user_interface.base.SlideBaseActivity;
import com.galvivel.galvivel.user_interface.module.mail.adapter.CheckNotificationAdapter;
import com.galvivel.galvivel.util.SharedPreferenceUtil;
import com.galvivel.galvivel.util.SortUtil;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 审核通知 界面
 */
public class CheckNotifiActivity extends SlideBaseActivity implements View.OnClickListener {
    private ImageView ivBack;
    private TextView tvPageName;
    private EventBus eventBus;
    private ListView lvHistory;
    private CheckNotificationAdapter cnAdapter;
    private ArrayList<VHistory> historyList;
    private CheckNotifiEngine checkNotifiEngine;
    private ArrayList<VGroup> groupList;
    private View rootView;
    private LayoutInflater inflate; // 填充器
    private PopupWindow popupWindow; // 弹出分组列表
    /**
     * Created anew in initData on each history reply and given to the adapter; the popup's item
     * click also calls its pass.
     */
    private CheckNotificationAdapter.CheckNotificationListener listener; // 回调函数
    private int clickIndex; // 点击的项 index，通过点击的index 获取userId字段
    /**
     * Status written into the row on success: 1 after pass, 2 after refuse.
     */
    private int statesIndex;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        VBaseApplication.getInstance().addActivity(this);
        inflate = LayoutInflater.from(this);
        rootView = inflate.inflate(R.layout.activity_check_notification, null);
        setContentView(rootView);
        // initEvent runs first so the engine exists; the queries themselves start in onResume.
        initEvent();
        initView();
    }

    private void initEvent() {
        eventBus = EventBus.getDefault();
        eventBus.register(this);
        checkNotifiEngine = new CheckNotifiEngine(this, eventBus);
    }

    public void showPop(View parent, int x, int y) {
        // Called only from showGroupList right after initPopWindow, so popupWindow exists by then.
        setWindowBackground();
        popupWindow.setAnimationStyle(R.style.PopMenuAnimation);
        popupWindow.showAtLocation(parent, Gravity.CENTER, x, y);
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.update();
    }

    public void setWindowBackground() {
        ColorDrawable cd = new ColorDrawable(0); // 这里必须设置，否者onTouch不生效
        popupWindow.setBackgroundDrawable(cd);

        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = 0.4f;
        getWindow().setAttributes(lp);
    }

    /**
     * A new view is inflated on every call and shown in the one PopupWindow, so the list and its
     * index capture are those of the row clicked.
     */
    private void initPopWindow(final int index) {
        View popView = inflate.inflate(R.layout.dialog_listview, null);
        // The window is created once and reused; later calls only swap in the freshly inflated
        // content view.
        if (popupWindow == null) {
            popupWindow = new PopupWindow(popView, 500, LayoutParams.WRAP_CONTENT);
        }
        popupWindow.setContentView(popView);

        TextView title = (TextView) popView.findViewById(R.id.tv_pop_title);
        title.setText("请选择分组");

        ListView myListView = (ListView) popView.findViewById(R.id.lvDialog);

        ArrayAdapter<String> adapter = new ArrayAdapter<String>(
                getApplicationContext(), R.layout.person_dialog_item, getData());
        myListView.setAdapter(adapter);
        myListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // index is the history row and position the group row; pass uses position as an
                // index into groupList.
                listener.pass(index, position);
                popupWindow.dismiss();
            }
        });
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {
                WindowManager.LayoutParams lp = getWindow().getAttributes();
                lp.alpha = 1f;
                getWindow().setAttributes(lp);
            }
        });
    }

    private void initData() {
        // Built only after the history arrives, since queryMemberInfo, pass and refuse all index
        // into historyList.
        listener = new CheckNotificationAdapter.CheckNotificationListener() {

            @Override
            public void showGroupList(int index) {
                initPopWindow(index);
                showPop(rootView, 0, 0);
            }

            @Override
            public void queryMemberInfo(int index) {
                VMember member = new VMember();
                VHistory history = historyList.get(index);
                // The history entry's user id is parsed to int; NumberFormatException if it is not
                // numeric.
                member.setUserId(Integer.parseInt(history.getUserId()));
                member.setUserName(history.getName());
                member.setIcon(history.getPicUrl());
                Intent intent = new Intent(CheckNotifiActivity.this, MemberInfoActivity.class);
                Bundle bundle = new Bundle();
                // The member is built from the history entry's id, name and picture URL and passed
                // under "click_member".
                bundle.putSerializable("click_member", member);
                bundle.putString("fromWhere", "search");
                intent.putExtras(bundle);
                startActivity(intent);
            }

            @Override
            public void pass(int index, int groupIndex) {
                // Saved before the request so the ShowTipsEvent reply knows which row to mark.
                clickIndex = index;
                statesIndex = 1;
                VHistory history = historyList.get(index);
                // 获取被招待人的 userId 和分组 id
                checkNotifiEngine.connectWeb(
                        String.valueOf(SharedPreferenceUtil.getPref(CheckNotifiActivity.this, AppConstant.TEAM_ID, "0")),
                        history.getUserId(),
                        VBaseApplication.getUserId_2(),
                        groupList.get(groupIndex).getGroupId().toString(),
                        "pass", 1);
            }

            @Override
            public void refuse(int index) {
                clickIndex = index;
                statesIndex = 2;
                VHistory history = historyList.get(index);
                // 获取被招待人的 userId
                checkNotifiEngine.connectWeb(
                        String.valueOf(SharedPreferenceUtil.getPref(CheckNotifiActivity.this, AppConstant.TEAM_ID, "0")),
                        history.getUserId(),
                        VBaseApplication.getUserId_2(),
                        "0",
                        "refuse", 2);
            }
        };
    }

    public String[] getData() {
        // Needs groupList from a successful CheckQueryGroupEvent; label i is the name of group i.
        String[] groupNames = new String[groupList.size()];
        for (int i = 0; i < groupList.size(); i++) {
            groupNames[i] = groupList.get(i).getGroupName();
        }
        return groupNames;
    }

    private void initAction() {
        cnAdapter = new CheckNotificationAdapter(this, historyList, groupList, listener);
        lvHistory.setAdapter(cnAdapter);
    }

    private void initView() {
        ivBack = (ImageView) findViewById(R.id.iv_back_icon);
        tvPageName = (TextView) findViewById(R.id.tv_page_name);
        lvHistory = (ListView) findViewById(R.id.history_lv);
        ivBack.setOnClickListener(this);

        tvPageName.setText("审核通知");
    }

    /**
     * 查询审核历史
     */
    public void onEventMainThread(HistoryManagerEvent.CheckQueryHistoryEvent event) {
        // Replaces the list, then rebuilds listener and adapter so every callback indexes the new
        // list.
        historyList = event.getHistoryArrayList();
        initData();
        initAction();
    }

    /**
     * 查询组成功
     */
    public void onEventMainThread(HistoryManagerEvent.CheckQueryGroupEvent event) {
        if (event.isSuccess()) {
            if (event.getGroupList() != null) {
                // 获取传过来的组
                if (groupList == null) {
                    // Created on the first success and cleared afterwards, so the same list object
                    // is kept across replies.
                    groupList = new ArrayList<>();
                } else {
                    groupList.clear();
                }

                groupList.addAll(SortUtil.sortGroup(event.getGroupList()));
                // The adapter may not exist yet if the group reply arrives before the history
                // reply.
                if (cnAdapter != null) {
                    cnAdapter.notifyDataSetChanged();
                }
                getData();
            }
        }
    }

    /**
     * 提示信息
     */
    public void onEventMainThread(HistoryManagerEvent.ShowTipsEvent event) {
        try {
            // The reply is JSON whose "SUCCESS" field holds the code: "0" failure, "1" success,
            // "2" already handled by another admin.
            JSONObject json = new JSONObject(event.getValue());
            String value = null;
            switch (json.getString("SUCCESS")) {
                case "0":
                    // 审核失败
                    value = "审核失败";
                    break;
                case "1":
                    // 审核成功
                    value = "审核成功";

                    // Only on success is the clicked row's status changed locally, using the
                    // clickIndex and statesIndex saved by pass or refuse.
                    historyList.get(clickIndex).setStatus(statesIndex);
                    cnAdapter.setHistoryList(historyList);
                    cnAdapter.notifyDataSetChanged();
                    break;
                case "2":
                    // 其他管理员已操作
                    value = "其他管理员已操作";
                    break;

            }
            showToast(value);

        } catch (JSONException e) {
            // A malformed reply is only logged; no toast is shown.
            e.printStackTrace();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        // Both queries rerun every time the screen resumes, so the list is fetched again after
        // returning from MemberInfoActivity.
        checkNotifiEngine.getHistoryList(VBaseApplication.getUserId_2(),
                String.valueOf(SharedPreferenceUtil.getPref(this, AppConstant.TEAM_ID, "0")));
        // The team id is parsed to int here; a non-numeric stored value throws
        // NumberFormatException.
        checkNotifiEngine.getGroupList(Integer.parseInt(String.valueOf(
                SharedPreferenceUtil.getPref(this, AppConstant.TEAM_ID, "0"))));
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        checkNotifiEngine.closeEngine();
    }

    public static void actionActivity(Context context) {
        Intent intent = new Intent(context, CheckNotifiActivity.class);
        context.startActivity(intent);
    }

    @Override
    public void onClick(View view) {
        // Only the back icon is handled; other views do nothing.
        switch (view.getId()) {
            case R.id.iv_back_icon:
                finish();
                break;
        }
    }
}
