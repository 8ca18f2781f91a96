/*
 * Shows a team's groups in a drag-reorderable list and reports the new order. The list starts
 * either from the GROUPLIST extra or from a single default group, and is always shown sorted by
 * group serial number. The activity passes itself to adapter g as c, and onStartDrag starts drags
 * on the ItemTouchHelper built around d. On back or toolbar navigation, commitGroupSort sends each
 * group's id and serial to engine p. Results come back as EventBus events on the main thread, and
 * the engine is released with d() in onDestroy.
 */
package com.galvivel.galvivel.view.module_contacks;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.galvivel.galvivel.R;
import com.galvivel.galvivel.bean.VGroup;
import com.galvivel.galvivel.c.a.e;
import com.galvivel.galvivel.c.a.h;
import com.galvivel.galvivel.presenter.c.a.g;
import com.galvivel.galvivel.presenter.c.b.p;
import com.galvivel.galvivel.presenter.c.e.c;
import com.galvivel.galvivel.presenter.c.e.d;
import com.galvivel.galvivel.view.base.VBaseActivity;
import com.galvivel.galvivel.view.module_menu.widget.ItemDivider;

import io.rong.eventbus.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 分组管理界面
 */
public class GroupManageActivity extends VBaseActivity implements View.OnClickListener, c {
    private EventBus eventBus;
    private p groupManagerEngine;
    private Toolbar tb_group_manager;
    RecyclerView rv_group_list;
    private ImageView iv_contacts_group_manager_add_item;
    private ItemTouchHelper mItemTouchHelper;
    private g adapter;
    /**
     * Comes from the DEFAULTGROUPID extra and is replaced by the event's d() after a successful
     * load.
     */
    private String defaultGroupId;
    /**
     * True when the team already has groups from GROUPLIST; false means a single default group is
     * shown.
     */
    private boolean groupState;
    private List<VGroup> getGroupList;
    private String teamId;
    private String phone;
    /**
     * The groups handed to the adapter; starts empty and is replaced by getGroupList when groups
     * exist.
     */
    private List<VGroup> list = new ArrayList<VGroup>();

    /**
     * Sends nothing unless adapter.a() is true; otherwise each group in adapter.b()'s order
     * becomes a GROUPID/GROUPSN map, and the maps go to the engine with userId and teamId.
     */
    private void commitGroupSort() {
        if (adapter.a()) {
            List<VGroup> list = adapter.b();
            ArrayList<Map<String, String>> requestParamList = new ArrayList<>();
            for (VGroup group : list) {
                Map<String, String> requestParam = new HashMap<>();
                requestParam.put("GROUPID", group.getGroupId() + "");
                requestParam.put("GROUPSN", group.getGroupSn() + "");
                requestParamList.add(requestParam);
            }
            // userId is read through h.b with "" as the fallback value.
            String userId = (String) h.b(this, "userId", "");
            groupManagerEngine.a(requestParamList, userId, teamId);
        }
    }

    private void initAction() {
        tb_group_manager.setNavigationOnClickListener(this);
        iv_contacts_group_manager_add_item.setOnClickListener(this);
        // On a touch down, a focused EditText loses focus, is disabled, and e.a runs; then the
        // list takes focus. Returning false leaves the touch to the RecyclerView and the
        // ItemTouchHelper.
        rv_group_list.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        //没有获得焦点的控件时跳过
                        View focused = getWindow().getDecorView().findFocus();
                        if (focused != null) {
                            int editTextId = focused.getId();
                            View et = findViewById(editTextId);
                            if (et instanceof EditText) {
                                et.clearFocus();
                                et.setFocusable(false);
                                et.setEnabled(false);
                                e.a(GroupManageActivity.this);
                            }
                        }
                        rv_group_list.requestFocus();
                        break;
                }
                return false;
            }
        });
    }

    private void initList() {
        rv_group_list.setHasFixedSize(true);
        rv_group_list.setLayoutManager(new LinearLayoutManager(this));
        rv_group_list.addItemDecoration(new ItemDivider(this, R.drawable.shape_divider));
        eventBus = EventBus.getDefault();
        eventBus.register(this);
        groupManagerEngine = new p(this, eventBus);
        // With no existing groups, one group named 默认 with serial "1" and the default id is used,
        // so sortGroupName places it first.
        adapter = new g(this, this);
        if (!groupState) {
            //新建项目或者原来默认分组
            VGroup group = new VGroup();
            group.setGroupId(defaultGroupId);
            group.setGroupName("默认");
            group.setGroupSn("1");
            list.add(group);
        } else {
            //原来分组不为空的情况
            list = getGroupList;
        }
        // All adapter settings are applied before setAdapter, so the first layout already has the
        // sorted list, ids, phone and engine.
        adapter.a(groupState);
        adapter.a(sortGroupName(list));
        adapter.c(defaultGroupId);
        adapter.b(teamId);
        adapter.a(phone);
        adapter.a(groupManagerEngine);
        rv_group_list.setAdapter(adapter);
        // d wraps the adapter as the ItemTouchHelper callback; the helper is kept in
        // mItemTouchHelper for onStartDrag.
        d callback = new d(adapter);
        mItemTouchHelper = new ItemTouchHelper(callback);
        mItemTouchHelper.attachToRecyclerView(rv_group_list);
    }

    /**
     * Reads the extras before initList, which needs groupState, defaultGroupId, teamId and phone.
     * iv_contacts_group_manager_add_item is found last, so initAction must run after initView.
     */
    private void initView() {
        //获取默认组id
        defaultGroupId = getIntent().getStringExtra("DEFAULTGROUPID");
        //获取电话号码
        phone = getIntent().getStringExtra("PHONE");
        //获取团队id
        teamId = getIntent().getStringExtra("TEAMID");
        groupState = getIntent().getExtras().getBoolean("GROUPSTATE");
        if (groupState) {
            getGroupList = (List<VGroup>) getIntent().getSerializableExtra("GROUPLIST");
            for (int i = 0; i < getGroupList.size(); i++) {
                Log.d("TAG", getGroupList.get(i).getGroupName() + "+" + getGroupList.get(i).getGroupSn());
            }
        }
        tb_group_manager = (Toolbar) findViewById(R.id.tb_group_manager);
        tb_group_manager.setNavigationIcon(R.mipmap.back);
        tb_group_manager.setTitle("分组管理");
        rv_group_list = (RecyclerView) findViewById(R.id.rv_group_list);
        initList();
        iv_contacts_group_manager_add_item = (ImageView) findViewById(R.id.iv_contacts_group_manager_add_item);
    }

    /**
     * Builds a new list ordered by GroupSn: for each n from 1 to size, it takes the first group
     * whose serial equals the text of n. Example: serials "2","1","3" come out in the order 1,2,3.
     * A serial outside 1..size, or a repeated one, is skipped, so the result can be shorter than
     * the input.
     */
    private List<VGroup> sortGroupName(List<VGroup> list) {
        List<VGroup> newArrayList = new ArrayList<>();
        for (int anInt = 1; anInt <= list.size(); anInt++) {
            for (int i = 0; i < list.size(); i++) {
                if (list.get(i).getGroupSn().equals(anInt + "")) {
                    newArrayList.add(list.get(i));
                    break;
                }
            }
        }
        return newArrayList;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Leaving with back also commits the current order.
        commitGroupSort();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_contacts_group_manager_add_item: {
                // After adapter.c(), scrolls toward the end of the list.
                adapter.c();
                rv_group_list.smoothScrollToPosition(adapter.getItemCount());
            }
            break;
            // The toolbar navigation button is the only other view using this listener, so this
            // branch handles leaving: e.a, commit the order, finish.
            default: {
                e.a(this);
                commitGroupSort();
                finish();
            }
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_group_manager);
        initView();
        initAction();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // groupManagerEngine is always created, because onCreate always runs initList.
        groupManagerEngine.d();
    }

    /**
     * Shows the event's message b() only when a() reports failure.
     */
    public void onEventMainThread(com.galvivel.galvivel.presenter.c.c.d.c event) {
        if (!event.a()) {
            showToast(event.b());
        }
    }

    /**
     * Same handling as above: on failure, the event's b() text is toasted.
     */
    public void onEventMainThread(com.galvivel.galvivel.presenter.c.c.d.d_2 event) {
        if (!event.a()) {
            showToast(event.b());
        }
    }

    public void onEventMainThread(com.galvivel.galvivel.presenter.c.c.d.e event) {
    }

    /**
     * On success, takes the default group id from d(). If f() is "0", groupState becomes false and
     * the list is left as is. Otherwise e() is sorted by serial, given to the adapter, and the
     * whole list is redrawn.
     */
    public void onEventMainThread(com.galvivel.galvivel.presenter.c.c.e.b event) {
        if (event.a()) {
            //成功回调
            this.defaultGroupId = event.d();
            if (event.f().equals("0")) {
                groupState = false;
            } else {
                groupState = true;
                getGroupList = event.e();
                list = getGroupList;
                list = sortGroupName(list);
                adapter.a(list);
                adapter.notifyDataSetChanged();
            }
        } else {
            showToast(event.b());
        }
    }

    /**
     * Starts a drag on the given row through the helper attached in initList.
     */
    public void onStartDrag(RecyclerView.ViewHolder holder) {
        mItemTouchHelper.startDrag(holder);
    }
}
