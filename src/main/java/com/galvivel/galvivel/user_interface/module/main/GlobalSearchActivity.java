/*
 * Searches members across teams as the user types and opens the details of a tapped member. Each
 * edit that leaves non-blank text, while the network is up, sends a query to GlobalSearchEngine.
 * The engine's answer returns through the default EventBus as a GlobalSearchSearchEvent, which is
 * handled on the main thread and refills memberList. SearchAdapter holds that same list, so the
 * list view, the click handler and the event handler all index one collection. onCreate must call
 * init before it attaches the listeners, because init assigns the views and registers this
 * activity on the bus.
 */
package com.galvivel.galvivel.user_interface.module.main;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.galvivel.galvivel.R;
import com.galvivel.galvivel.engine.main.GlobalSearchEngine;
import com.galvivel.galvivel.engine.main.events.GlobalSearchEvent;
import com.galvivel.galvivel.model.mail.VMember;
import com.galvivel.galvivel.user_interface.VBaseApplication;
import com.galvivel.galvivel.user_interface.base.VBaseActivity;
import com.galvivel.galvivel.user_interface.module.mail.ui.MemberInfoActivity;
import com.galvivel.galvivel.user_interface.module.main.adapter.SearchAdapter;
import com.galvivel.galvivel.user_interface.widgets.ClearEditText;
import com.galvivel.galvivel.util.CheckUtil;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

/**
 * description: 全局搜索
 */
public class GlobalSearchActivity extends VBaseActivity implements View.OnClickListener, TextWatcher {

    private ClearEditText etName;
    private TextView tvHintText;
    private ListView lvResult;
    private ImageView mBackView;
    /**
     * Created on the first successful result and then only cleared and refilled, never replaced,
     * so the adapter built from it keeps seeing current data.
     */
    private ArrayList<VMember> memberList;
    private SearchAdapter mAdapter;
    private GlobalSearchEngine engine;
    private EventBus eventBus;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        VBaseApplication.getInstance().addActivity(this);
        setContentView(R.layout.activity_search);
        init();
        mBackView.setOnClickListener(this);
        etName.addTextChangedListener(this);
        lvResult.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The adapter holds this same list, so the clicked position maps straight to the
                // member shown. The list always exists here, because the adapter is only set once
                // the list has been created. The member travels as a Serializable extra.
                VMember member = memberList.get(position);
                Intent intent = new Intent();
                intent.setClass(GlobalSearchActivity.this, MemberInfoActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("fromWhere", "search");
                bundle.putSerializable("click_member", member);
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the engine created in init.
        engine.closeEngine();
    }

    /**
     * EventBus calls this on the main thread, because of the method's name, once for each search
     * result. A failed result changes nothing, so the previous matches stay on screen. For
     * example, results [A, B] followed by an empty result clear the shared list, show the event's
     * message in the hint and refresh the adapter to zero rows.
     */
    public void onEventMainThread(GlobalSearchEvent.GlobalSearchSearchEvent event) {
        if (event.isSuccess()) {
            if (memberList == null) {
                memberList = new ArrayList<VMember>();
            } else {
                memberList.clear();
            }
            memberList.addAll(event.getMemberList());

            if (memberList.size() == 0) {
                tvHintText.setVisibility(View.VISIBLE);
                tvHintText.setText(event.getToastStr());
                // the adapter shares memberList, so it must learn that the list was emptied
                if (mAdapter != null) {
                    mAdapter.notifyDataSetChanged();
                }
            } else {
                // The adapter is built on the first non-empty result; later results only need a
                // refresh, since it reads the shared list.
                if (mAdapter == null) {
                    mAdapter = new SearchAdapter(this, memberList);
                    lvResult.setAdapter(mAdapter);
                } else {
                    mAdapter.notifyDataSetChanged();
                }
            }
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Umeng analytics session tracking, paired with the call in onPause.
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    private void init() {
        etName = (ClearEditText) findViewById(R.id.cet_search_input);
        tvHintText = (TextView) findViewById(R.id.tv_search_panel);
        lvResult = (ListView) findViewById(R.id.lv_search_result);
        mBackView = (ImageView) findViewById(R.id.iv_search_back);
        tvHintText.setText("搜索所有团队的成员");

        eventBus = EventBus.getDefault();
        // The engine gets this same bus and posts its results on it, and they reach
        // onEventMainThread only while this activity is registered.
        eventBus.register(this);
        engine = new GlobalSearchEngine(this, eventBus);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        // Blank or whitespace-only input sends no query: it shows the address-book hint and hides
        // the results, but memberList keeps its contents for the next search. Text is trimmed
        // before it is sent, so "  ann " is searched as "ann".
        if (!etName.getText().toString().trim().equals("")) {
            tvHintText.setVisibility(View.GONE);
            lvResult.setVisibility(View.VISIBLE);
            // Without a connection no query is sent and only a toast appears; the result list
            // stays visible with its earlier rows.
            if (CheckUtil.isNetworkAvailable(this)) {
                engine.globalSearch(etName.getText().toString().trim(), VBaseApplication.getUserId_2());
            } else {
                showToast("网络异常");
            }

        } else {
            tvHintText.setVisibility(View.VISIBLE);
            tvHintText.setText("搜索通讯录的成员");
            lvResult.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        // The back arrow is the only view registered with this listener, so any click closes the
        // screen.
        finish();
    }

}
