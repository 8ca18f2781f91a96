/*
 * Shows one list of explore entries in a ListView and opens the tapped entry's url in
 * ShowWebActivity under the "SHOWURI" extra. The entries come either from the "DATA" argument read
 * when the view is created, or later through setAdapter. setAdapter replaces the held list and
 * then either builds the ExploreListAdapter or refreshes it. The inflated view is kept across view
 * recreation and detached in onDestroyView so it can be returned again.
 */
package com.galvivel.galvivel.view.module_explore;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.galvivel.galvivel.R;
import com.galvivel.galvivel.bean.VExplore;
import com.galvivel.galvivel.presenter.d.a.ExploreListAdapter;
import com.galvivel.galvivel.presenter.d.d.ExploreItemBinder;
import com.galvivel.galvivel.view.base.VBaseFragment;
import com.galvivel.galvivel.view.module_main.MainActivity;
import com.galvivel.galvivel.view.module_project.ShowWebActivity;

import java.util.ArrayList;
import java.util.List;

public class ExploreItemFragment extends VBaseFragment {



    private View                         view;
    private ListView                     lv_explore_list;
    private SwipeRefreshLayout           srl;
    private ArrayList<VExplore>          exploreList;
    ExploreListAdapter adapter;

    public ExploreItemFragment() {

    }

    private void init() {
        lv_explore_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                VExplore explore;
                // A position at or past the adapter's count falls back to the entry before it; for
                // example, position 4 with a count of 4 reads item 3.
                if (position < adapter.getCount()) {
                    explore = (VExplore) adapter.getItem(position);
                } else {
                    explore = (VExplore) adapter.getItem(position - 1);
                }
                String url = explore.getUrl();
                Intent intent = new Intent(getFragmentActivity(MainActivity.class), ShowWebActivity.class);
                intent.putExtra("SHOWURI", url);
                startActivity(intent);
            }
        });
    }


    private void initAdapter() {
        exploreList = (ArrayList<VExplore>) getArguments().getSerializable("DATA");
        adapter = new ExploreListAdapter(getActivity());
        adapter.setItemLayout(R.layout.item_explore_view);
        adapter.setItemBinder(new ExploreItemBinder());
        adapter.setData(exploreList);
        lv_explore_list.setAdapter(adapter);
        // 2 is the value of View.OVER_SCROLL_NEVER, so the list shows no over-scroll effect.
        lv_explore_list.setOverScrollMode(2);

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is inflated once and reused. When the pager recreates this page, onCreateView
        // runs again and the click listener is set again on the same ListView.
        if (view == null) {
            view = inflater.inflate(R.layout.item_fragment_explore, container, false);
            lv_explore_list = (ListView) view.findViewById(R.id.lv_explore_list);
        }

        init();

        if (getArguments() != null && getArguments().getSerializable("DATA") != null) {
            initAdapter();
        }
        return view;
    }

    /**
     * A View can have only one parent, so the cached view is removed from its container here
     * before onCreateView returns it into a new one.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        ((ViewGroup) view.getParent()).removeView(view);
    }

    /**
     * Copies the given entries into the held list. It then creates the adapter if none exists, or
     * hands the existing adapter the list and notifies it. Creating the adapter needs
     * lv_explore_list, so the view must already have been created.
     */
    public void setAdapter(List<VExplore> addExplore) {
        if (exploreList == null) {
            exploreList = new ArrayList<VExplore>();
        } else {
            exploreList.clear();
        }
        exploreList.addAll(addExplore);
        if (adapter == null) {
            adapter = new ExploreListAdapter(getActivity());
            adapter.setItemLayout(R.layout.item_explore_view);
            adapter.setItemBinder(new ExploreItemBinder());
            adapter.setData(exploreList);
            lv_explore_list.setAdapter(adapter);
            lv_explore_list.setOverScrollMode(2);
        } else {
            adapter.setData(exploreList);
            adapter.notifyDataSetChanged();
        }
    }


}
