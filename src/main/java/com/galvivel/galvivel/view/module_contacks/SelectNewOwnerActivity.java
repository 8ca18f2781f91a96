/*
 * Lists candidates for a new team owner from either the CONTACTS or the MEMBERS extra. Entries
 * without a real id, and the current user's own phone, are removed first. Adapter h gets mode 0
 * for contacts or 1 for members, and an empty filtered list swaps the RecyclerView for
 * rl_empty_view. onCreate runs initView first so the views exist, then initData, then setAdapter.
 */
package com.galvivel.galvivel.view.module_contacks;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;

import com.galvivel.galvivel.R;
import com.galvivel.galvivel.bean.VContacts;
import com.galvivel.galvivel.bean.VMember;
import com.galvivel.galvivel.presenter.c.a.h;
import com.galvivel.galvivel.view.base.VBaseActivity;

import java.util.Iterator;
import java.util.List;

/**
 * 选择新负责人页面
 */
public class SelectNewOwnerActivity extends VBaseActivity implements View.OnClickListener {
    private Toolbar tb_select_new_owner;
    private RecyclerView rv_new_owner;
    private h adapter;
    private List<VContacts> contactses;
    private List<VMember> members;
    private RelativeLayout rl_empty_view;
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_new_owner);
        initView();
        initData();
        setAdapter();
    }

    private void initData() {
        if (getIntent().hasExtra("CONTACTS")) {
            contactses = (List<VContacts>) getIntent().getSerializableExtra("CONTACTS");
            Iterator<VContacts> i = contactses.iterator();
            while (i.hasNext()) {
                VContacts next = i.next();
                // A contact is dropped when its id is null or "tag", or when its phone equals the
                // stored "phone" value (read through h.b, fallback ""). Removing through the
                // Iterator avoids ConcurrentModificationException.
                if (next.getId() == null || next.getId().equals("tag")
                        || (next.getPhone() != null && next.getPhone().equals((String) com.galvivel.galvivel.c.a.h.b(this, "phone", "")))) {
                    i.remove();
                }
            }
        }

        if (getIntent().hasExtra("MEMBERS")) {
            members = (List<VMember>) getIntent().getSerializableExtra("MEMBERS");
            Iterator<VMember> iterator = members.iterator();
            while (iterator.hasNext()) {
                VMember member = iterator.next();
                // A member is dropped when its userId is 0 or its phone equals the stored "phone"
                // value.
                if (member.getUserId() == 0 || (member.getPhone() != null
                && member.getPhone().equals((String) com.galvivel.galvivel.c.a.h.b(this, "phone", "")))) {
                    iterator.remove();
                }
            }

        }
    }

    private void initView() {
        rl_empty_view = (RelativeLayout)findViewById(R.id.rl_empty_view);
        tb_select_new_owner = (Toolbar) findViewById(R.id.tb_select_new_owner);
        tb_select_new_owner.setNavigationIcon(R.mipmap.back);
        tb_select_new_owner.setTitle("转让团队");
        tb_select_new_owner.setNavigationOnClickListener(this);
        rv_new_owner = (RecyclerView) findViewById(R.id.rv_new_owner);
        rv_new_owner.setHasFixedSize(true);
        rv_new_owner.setLayoutManager(new LinearLayoutManager(this));
    }

    private void setAdapter() {
        adapter = new h(this);
        // If both extras are present, both lists are passed and a(1) is the last mode set.
        if (contactses != null){
            adapter.a(0);
            adapter.a(contactses);
            // Covers a list that was empty or became empty after filtering; the empty view
            // replaces the list.
            if (contactses.size() == 0){
                rv_new_owner.setVisibility(View.GONE);
                rl_empty_view.setVisibility(View.VISIBLE);
            }
        }else {
            Log.e("TAG", "selectnewownerActivity中contactses为空");
        }

        if (members != null){
            adapter.a(1);
            adapter.b(members);
            if (members.size() == 0){
                rv_new_owner.setVisibility(View.GONE);
                rl_empty_view.setVisibility(View.VISIBLE);
            }
        }else {
            Log.e("TAG", "selectnewownerActivity中members为空");
        }
        rv_new_owner.setAdapter(adapter);
    }

    @Override
    public void onClick(View v) {
        // Only the toolbar navigation button uses this listener; it has no id, so it reports
        // View.NO_ID, which is -1.
        if (v.getId() == -1){
            finish();
        }
    }
}
