/*
 * Searches the current team's members by name as the user types and opens the profile of a tapped
 * result. Each edit of the trimmed input calls PartSearchEngine.searchTeamMember with the stored
 * team id. The engine's answer arrives on the EventBus in onEventMainThread, which refills
 * memberList, the same list the SearchAdapter displays. An empty input shows a hint instead of the
 * list, and a tapped row opens MemberInfoActivity marked as opened from search.
 */
package com.galvivel.galvivel.user_interface.module.mail.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.galvivel.galvivel.R;
import com.galvivel.galvivel.engine.AppConstant;
import com.galvivel.galvivel.engine.mail.PartSearchEngine;
import com.galvivel.galvivel.engine.mail.events.PartSearchEvent;
import com.galvivel.galvivel.model.mail.VMember;
import com.galvivel.galvivel.user_interface.VBaseApplication;
import com.galvivel.galvivel.user_interface.base.VBaseActivity;
import com.galvivel.galvivel.user_interface.module.main.adapter.SearchAdapter;
import com.galvivel.galvivel.user_interface.widgets.ClearEditText;
import com.galvivel.galvivel.util.CheckUtil;
import com.galvivel.galvivel.util.SharedPreferenceUtil;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

/*****************************************************
 * 搜索部分团队成员的界面
 * 根据姓名进行查询
 */
public class PartSearchActivity extends VBaseActivity implements AdapterView.OnItemClickListener, TextWatcher {
    private ClearEditText etName;
    private TextView tvHintText;
    private ListView lvResult;
    private ImageView mBackView;
    private SearchAdapter adapter;
    /**
     * Shared with the adapter once it exists, so the handler refills it in place rather than
     * assigning a new list, and onItemClick indexes it by row position.
     */
    private ArrayList<VMember> memberList;//获取用来展示的成员

    private EventBus eventBus;
    private PartSearchEngine partEngine;//搜索团队内的部分成员

    private String teamId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        VBaseApplication.getInstance().addActivity(this);
        setContentView(R.layout.activity_search);

        // Registered before the engine is created and before any search can be typed, so each
        // result event has a subscriber.
        eventBus = EventBus.getDefault();
        eventBus.register(this);
        partEngine = new PartSearchEngine(this, eventBus);
        // Must run before the listeners below are attached, since it looks up those views.
        init();

        mBackView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        etName.addTextChangedListener(this);
        lvResult.setOnItemClickListener(this);
    }

    //接受团队内局部搜索的引擎结果
    public void onEventMainThread(PartSearchEvent.PartSearch event) {
        // A failed search only logs, leaving the previous rows and hint as they were.
        if (event.isSuccess()) {
            if (memberList == null) {
                memberList = new ArrayList<>();
            } else {
                memberList.clear();
            }
            memberList.addAll(event.geMemberList());
            // With no hits, the adapter (if one exists) is told the shared list is now empty, so
            // old rows disappear before the hint is shown.
            if (memberList.size() == 0) {
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
                tvHintText.setVisibility(View.VISIBLE);
                tvHintText.setText("搜索结果为空");
                Log.d("搜索结果", "搜索结果为空");
            } else {
                Log.d("搜索结果", "搜索结果不为空");
                // The adapter is created on the first non-empty result and reused afterwards.
                if (adapter == null) {
                    Log.d("适配器", "适配器为空");
                    adapter = new SearchAdapter(PartSearchActivity.this, memberList);
                    lvResult.setAdapter(adapter);
                } else {
                    Log.d("适配器", "适配器不为空");
                    adapter.notifyDataSetChanged();
                }
            }
        } else {
            Log.d("结果", "失败!");
        }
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
        partEngine.closeEngine();
    }

    /**
     * 初始化
     */
    private void init() {
        etName = (ClearEditText) findViewById(R.id.cet_search_input);
        tvHintText = (TextView) findViewById(R.id.tv_search_panel);
        lvResult = (ListView) findViewById(R.id.lv_search_result);
        mBackView = (ImageView) findViewById(R.id.iv_search_back);

        tvHintText.setText("搜索团队内的成员");

        // Falls back to an empty string when no team id is stored; the value is passed unchanged
        // to every search.
        teamId = String.valueOf(SharedPreferenceUtil.getPref(this, AppConstant.TEAM_ID, ""));
    }

    //点击事件，打开相应的人员信息页面
    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
        // Row position maps straight to memberList because the adapter was built on that list.
        VMember mMember = memberList.get(position);
        Intent intent = new Intent();
        intent.setClass(this, MemberInfoActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("click_member", mMember);
        // "search" tells MemberInfoActivity to hide the group and edit controls, which is why no
        // "currentMember" is passed.
        bundle.putString("fromWhere", "search");
        intent.putExtras(bundle);
        startActivity(intent);
    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
    }

    @Override
    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
    }

    @Override
    public void afterTextChanged(Editable editable) {
        // Whitespace-only input counts as empty.
        if (!etName.getText().toString().trim().equals("")) {
            tvHintText.setVisibility(View.GONE);
            lvResult.setVisibility(View.VISIBLE);
            if (CheckUtil.isNetworkAvailable(PartSearchActivity.this)) {
                // Every change sends a new request, and each response replaces the list, so
                // whichever response arrives last is shown.
                partEngine.searchTeamMember(etName.getText().toString().trim(),teamId);
            } else {
                showToast("网络异常");
            }
        } else {
            // Clearing the input hides the list but keeps memberList's old results until the next
            // response.
            tvHintText.setVisibility(View.VISIBLE);
            tvHintText.setText("搜索团队内的成员");
            lvResult.setVisibility(View.GONE);
        }
    }
}
