/*
 * Shows a list of teams under a fixed "团队" header row, with an optional "搜索更多团队" footer. The list
 * comes from the "DATA" argument in onCreateView, or from setTeamList followed by setAdpter.
 * Tapping a team row opens TeamListActivity with that team's name and id plus the phone value
 * taken from an EventBus event. Tapping the footer opens SearchSingleActivity with the whole list.
 * Because the header occupies list position 0, every item position is one higher than its index in
 * teamList.
 */
package com.galvivel.galvivel.view.module_search.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.galvivel.galvivel.R;
import com.galvivel.galvivel.bean.VTeam;
import com.galvivel.galvivel.presenter.h.a.e;
import com.galvivel.galvivel.presenter.h.b.a;
import com.galvivel.galvivel.view.base.VBaseFragment;
import com.galvivel.galvivel.view.module_contacks.TeamListActivity;
import com.galvivel.galvivel.view.module_search.ListViewNoScroll;
import com.galvivel.galvivel.view.module_search.SearchSingleActivity;

import io.rong.eventbus.EventBus;

import java.util.ArrayList;

public class TeamFragment extends VBaseFragment{
    private View footView;
    private View headView;
    private View rootView;
    private TextView tv_search_head_text;
    private TextView tv_search_foot_text;
    private ListViewNoScroll lv_search_team;
    private LayoutInflater inflate;
    private EventBus eventBus;
    private a searchEngine;
    private e searchTeamAdapter;
    /**
     * Stays null until onEventMainThread receives a non-empty value; it is sent as the "PHONE"
     * extra, null or not.
     */
    String phone;
    /**
     * Read by setAdpter and by both click handlers at the moment they run, so whatever list was
     * last assigned here is what they use.
     */
    ArrayList<VTeam> teamList;
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        eventBus = EventBus.getDefault();
        // Registration is needed for onEventMainThread to receive the event that fills phone;
        // onDestroyView unregisters.
        eventBus.register(this);
        searchEngine = new a(getActivity(), eventBus);
        searchEngine.b();
        inflate = LayoutInflater.from(getActivity());
        rootView = inflate.inflate(R.layout.item_search_single, null);
        headView = inflate.inflate(R.layout.item_search_head, null);
        footView = inflate.inflate(R.layout.item_search_foot, null);
        tv_search_head_text = (TextView) headView.findViewById(R.id.tv_search_head_text);
        tv_search_foot_text = (TextView) footView.findViewById(R.id.tv_search_foot_text);
        lv_search_team = (ListViewNoScroll) rootView.findViewById(R.id.lv_search_content);
        // The header is added before any adapter is set, which fixes it at position 0 for the item
        // click handler.
        initHeadView();
        setListViewListener();
        if (getArguments() != null) {
            teamList = (ArrayList<VTeam>) getArguments().getSerializable("DATA");
            if (teamList != null) {
                // Passing false means no footer at first; the footer only appears through a later
                // setAdpter(true) call.
                setAdpter(false);
            }
        }
        return rootView;
    }

    @Override
    public void onDestroyView() {
        if (eventBus != null) {
            eventBus.unregister(this);
        }
        super.onDestroyView();
    }

    private void initHeadView() {
        // Guards against adding a second header if this runs again on the same ListView.
        if (lv_search_team.getHeaderViewsCount() <= 0) {
            tv_search_head_text.setText("团队");
            lv_search_team.addHeaderView(headView);
        }
    }

    //是否显示FootView：搜索更多团队;
    private void isAddFootView(boolean isMore) {
        if (isMore) {
            tv_search_foot_text.setText("搜索更多团队");
            // Keeps at most one footer even when setAdpter(true) is called repeatedly; the else
            // branch removes it only if present.
            if (lv_search_team.getFooterViewsCount() <= 0) {
                lv_search_team.addFooterView(footView);
            }
        } else {
            if (lv_search_team.getFooterViewsCount() > 0) {
                lv_search_team.removeFooterView(footView);
            }
        }
    }

    private void setFootViewAction() {
        // The listener is set again on every setAdpter call. It reads teamList when clicked, so it
        // sends the list current at that time.
        footView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //跳转到搜索更多的页面
                Intent intent = new Intent(getActivity(), SearchSingleActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("SINGLESTR", "团队");
                bundle.putBoolean("HASDATA", true);
                bundle.putString("TYPE","TEAM");
                bundle.putSerializable("DATA", teamList);
                intent.putExtras(bundle);
                getActivity().startActivity(intent);
            }
        });
    }
    /**
     * Reads the teamList field, so callers assign it first (for example through setTeamList). The
     * first call creates the adapter and attaches it. Later calls hand the current list and flag
     * to the existing adapter, reattach it if the ListView lost it, and notify it of the change.
     */
    public void setAdpter(boolean isAddFoot){
        setFootViewAction();
        isAddFootView(isAddFoot);
        if (searchTeamAdapter == null) {
            searchTeamAdapter = new e(getActivity());
            searchTeamAdapter.a(teamList);
            searchTeamAdapter.a(isAddFoot);
            lv_search_team.setAdapter(searchTeamAdapter);
        } else {
            searchTeamAdapter.a(teamList);
            searchTeamAdapter.a(isAddFoot);
            if (lv_search_team.getAdapter() == null) {
                lv_search_team.setAdapter(searchTeamAdapter);
            }
            searchTeamAdapter.notifyDataSetChanged();
        }
    }

    private void setListViewListener() {
        lv_search_team.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Position 0 is the header, so it is ignored and the item index is position-1; for
                // example, tapping position 3 opens teamList.get(2).
                if (position>0){
                    Intent intent=new Intent();
                    intent.setClass(getActivity(), TeamListActivity.class);
                    Bundle bundle=new Bundle();
                    bundle.putString("TEAMNAME",teamList.get(position-1).getTeamName());
                    bundle.putString("TEAMID",teamList.get(position-1).getId());

                    bundle.putString("PHONE",phone);
                    intent.putExtras(bundle);
                    startActivity(intent);
                }
            }
        });
    }
    /**
     * Only a non-null, non-empty value overwrites phone, so an empty event keeps the earlier
     * value.
     */
    public void onEventMainThread(com.galvivel.galvivel.presenter.h.c.a.f event) {
        if (event.c()!=null&&!event.c().equals(""))
        {
            phone=event.c();
        }
    }



    /**
     * Only stores the reference; nothing on screen changes until setAdpter is called.
     */
    public void setTeamList(ArrayList<VTeam> teamList) {
        this.teamList=teamList;
    }
}
