/*
 * Shows the explore section of search results, a list of VExplore under a fixed header, in a
 * ListViewNoScroll. Data arrives through the "DATA" argument when the view is built, or through
 * setExploreList followed by setAdpter(isMore), which feeds the adapter and adds or removes a
 * footer. Tapping a row opens ShowWebActivity with that entry's URL. Tapping the footer opens
 * SearchSingleActivity with the whole list. setAdpter depends on onCreateView having inflated the
 * footer and list view.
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
import com.galvivel.galvivel.bean.VExplore;
import com.galvivel.galvivel.presenter.h.a.b;
import com.galvivel.galvivel.view.base.VBaseFragment;
import com.galvivel.galvivel.view.module_project.ShowWebActivity;
import com.galvivel.galvivel.view.module_search.ListViewNoScroll;
import com.galvivel.galvivel.view.module_search.SearchSingleActivity;

import java.util.ArrayList;

public class ExploreFragment extends VBaseFragment {

    private LayoutInflater inflate;
    private View rootView, headView, footView;
    private ListViewNoScroll lv_search_explore;
    private b searchExploreAdapter;
    /**
     * Read when the row or footer handler fires, so the list current at tap time is used.
     */
    ArrayList<VExplore> exploreList;
    private TextView tv_search_head_text, tv_search_foot_text;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        inflate = LayoutInflater.from(getActivity());
        // The root, header and footer are new objects on every onCreateView, so a rebuilt view has
        // no adapter, header or footer yet.
        rootView = inflate.inflate(R.layout.item_search_single, null);
        headView = inflate.inflate(R.layout.item_search_head, null);
        footView = inflate.inflate(R.layout.item_search_foot, null);
        tv_search_head_text = (TextView) headView.findViewById(R.id.tv_search_head_text);
        tv_search_foot_text = (TextView) footView.findViewById(R.id.tv_search_foot_text);
        lv_search_explore = (ListViewNoScroll) rootView.findViewById(R.id.lv_search_content);
        // Registering the listener before adding the header is harmless, since clicks only arrive
        // after the view is shown.
        setListViewListener();
        initHeadView();
        // A missing bundle or "DATA" entry leaves the list view empty until setExploreList and
        // setAdpter are called.
        if (getArguments() != null) {
            exploreList = (ArrayList<VExplore>) getArguments().getSerializable("DATA");
            if (exploreList != null) {
                setAdpter(false);
            }
        }
        return rootView;
    }

    private void initHeadView() {
        // The header is added once and sits at position 0, which the row handler skips and
        // subtracts.
        if (lv_search_explore.getHeaderViewsCount() <= 0) {
            tv_search_head_text.setText("探索");
            lv_search_explore.addHeaderView(headView);
        }
    }

    private void isAddFootView(boolean isMore) {
        if (isMore) {
            tv_search_foot_text.setText("搜索更多探索");
            // Adds the footer at most once; false removes it, so the footer reflects only the
            // latest isMore.
            if (lv_search_explore.getFooterViewsCount() <= 0) {
                lv_search_explore.addFooterView(footView);
            }
        } else {
            if (lv_search_explore.getFooterViewsCount() > 0) {
                lv_search_explore.removeFooterView(footView);
            }
        }
    }

    private void setFootViewAction() {
        // Set again on each setAdpter call, so the latest listener wins; exploreList is read at
        // tap time.
        footView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), SearchSingleActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("SINGLESTR", "探索");
                bundle.putBoolean("HASDATA", true);
                bundle.putString("TYPE", "EXPLORE");
                bundle.putSerializable("DATA", exploreList);
                intent.putExtras(bundle);
                getActivity().startActivity(intent);
            }
        });
    }

    private void setListViewListener() {
        lv_search_explore.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Header taps (position 0) do nothing; position 2 opens the URL of
                // exploreList.get(1).
                if (position > 0) {
                    Intent intent = new Intent();
                    intent.setClass(getActivity(), ShowWebActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("SHOWURI", exploreList.get(position - 1).getUrl());
                    intent.putExtras(bundle);
                    startActivity(intent);
                }
            }
        });
    }

    public void setExploreList(ArrayList<VExplore> exploreList) {
        this.exploreList = exploreList;
    }

    /**
     * Precondition: exploreList is set and onCreateView has run. The first call creates the
     * adapter and attaches it. Later calls reuse it with the new list and flag.
     */
    public void setAdpter(boolean isMore) {
        setFootViewAction();
        isAddFootView(isMore);
        if (searchExploreAdapter == null) {
            searchExploreAdapter = new b(getActivity());
            searchExploreAdapter.a(exploreList);
            searchExploreAdapter.a(isMore);
            lv_search_explore.setAdapter(searchExploreAdapter);
        } else {
            searchExploreAdapter.a(exploreList);
            searchExploreAdapter.a(isMore);
            // After the view is recreated the new list view has no adapter, so the kept one is
            // attached again before the redraw.
            if (lv_search_explore.getAdapter() == null) {
                lv_search_explore.setAdapter(searchExploreAdapter);
            }
            searchExploreAdapter.notifyDataSetChanged();
        }
    }
}
