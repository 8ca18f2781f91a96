/*
 * Builds the tabbed explore screen. When its view is created it registers with the event bus and
 * asks ExploreEngine to load entries, and an ExploreEvent later reaches onEventMainThread. That
 * handler sorts the entries by sn, splits them by classifyId, and setAdapter puts the full list
 * and each category into its own ExploreItemFragment behind a four-tab ViewPager. The lists and
 * fragments are fields shared by these methods, so setAdapter and setItem always work with the
 * data from the latest event.
 */
package com.galvivel.galvivel.view.module_explore;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.galvivel.galvivel.R;
import com.galvivel.galvivel.bean.VExplore;
import com.galvivel.galvivel.presenter.d.b.ExploreEngine;
import com.galvivel.galvivel.presenter.d.c.a.ExploreEvent;
import com.galvivel.galvivel.view.base.VBaseFragment;
import com.galvivel.galvivel.view.module_main.MainActivity;

import io.rong.eventbus.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * 发现
 */
public class ExploreFragment extends VBaseFragment {


    private EventBus             eventBus;
    private View                 rootView;
    private FragmentManager      fragmentManager;
    private TabLayout            tab_FindFragment_title;
    private ViewPager            viewPager;
    private FragmentPagerAdapter fragmentPagerAdapter;
    private ExploreEngine        exploreEngine;
    private ExploreItemAdapter   exploreItemAdapter;
    /**
     * These lists are rebuilt on every event: the full sorted list and its three parts for
     * classifyId "1", "2" and "3". Entries with any other id appear only in the full list.
     */
    private ArrayList<VExplore>  exploreList;
    private ArrayList<VExplore>  serverList;
    private ArrayList<VExplore>  toolList;
    private ArrayList<VExplore>  contentList;
    private ExploreItemFragment  allFragment;
    private ExploreItemFragment  serverFragment;
    private ExploreItemFragment  toolFragment;
    private ExploreItemFragment  contentFragment;
    private List<String>             titleList;
    private List<ExploreItemFragment> viewList;


    public ExploreFragment() {
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = LayoutInflater.from(getFragmentActivity(MainActivity.class)).inflate(R.layout.fragment_explore, null);
        fragmentManager = getFragmentManager();
        tab_FindFragment_title = (TabLayout) rootView.findViewById(R.id.tab_FindFragment_title);
        viewPager = (ViewPager) rootView.findViewById(R.id.vp);
        // With four pages, a limit of 3 keeps every page alive whichever tab is showing, so
        // switching tabs does not destroy and recreate the item fragments.
        viewPager.setOffscreenPageLimit(3);

        //添加fragment作为订阅者，处理数据返回
        eventBus = EventBus.getDefault();
        // Registering before the engine is created and started means this fragment is already
        // subscribed when an ExploreEvent is posted to the bus the engine receives.
        eventBus.register(this);

        exploreEngine = new ExploreEngine(getActivity(), eventBus);
        exploreEngine.loadExplore();
        return rootView;
    }

    @Override
    public void onDestroyView() {
        if (eventBus != null) {
            eventBus.unregister(this);
        }
        super.onDestroyView();
    }



    //回调数据方法
    public void onEventMainThread(ExploreEvent event) {
        // Each event gets fresh lists, so a second event replaces the data instead of adding to
        // it. On a failed event the lists stay empty and the pager is left as it was.
        exploreList = new ArrayList<VExplore>();
        serverList = new ArrayList<VExplore>();
        toolList = new ArrayList<VExplore>();
        contentList = new ArrayList<VExplore>();
        //获取返回结果
        if (event.isSuccess()) {
            //成功
            exploreList = sortExplore(event.getExploreList());
            // Example: classifyIds 1, 3, 1 and 9 put two entries in serverList and one in
            // contentList, none in toolList, while all four stay in exploreList.
            int size = exploreList.size();
            for (int i = 0; i < size; i++) {
                String classifyId = exploreList.get(i).getClassifyId();
                if (classifyId.equals("1")) {
                    serverList.add(exploreList.get(i));
                } else if (classifyId.equals("2")) {
                    toolList.add(exploreList.get(i));
                } else if (classifyId.equals("3")) {
                    contentList.add(exploreList.get(i));
                }
            }
            setAdapter();
        }

    }

    /**
     * Builds four new fragments in the order all, service, tool, content. This order must match
     * titleList so that tab i shows fragment i. Each fragment gets its list under the "DATA" key
     * that ExploreItemFragment reads in onCreateView.
     */
    public void setAdapter() {
        viewList = new ArrayList<ExploreItemFragment>();//将要分页显示的Fragment装入数组中
        titleList = new ArrayList<String>();
        titleList.add("全部");
        titleList.add("服务");
        titleList.add("工具");
        titleList.add("内容");

        //传递数据
        Bundle all = new Bundle();
        Bundle server = new Bundle();
        Bundle tool = new Bundle();
        Bundle content = new Bundle();
        all.putSerializable("DATA", exploreList);
        server.putSerializable("DATA", serverList);
        tool.putSerializable("DATA", toolList);
        content.putSerializable("DATA", contentList);

        allFragment = new ExploreItemFragment();
        serverFragment = new ExploreItemFragment();
        toolFragment = new ExploreItemFragment();
        contentFragment = new ExploreItemFragment();

        allFragment.setArguments(all);
        serverFragment.setArguments(server);
        toolFragment.setArguments(tool);
        contentFragment.setArguments(content);

        viewList.add(allFragment);
        viewList.add(serverFragment);
        viewList.add(toolFragment);
        viewList.add(contentFragment);

        //添加页卡标题
        tab_FindFragment_title.setTabMode(TabLayout.MODE_FIXED);
        tab_FindFragment_title.addTab(tab_FindFragment_title.newTab().setText(titleList.get(0)));
        tab_FindFragment_title.addTab(tab_FindFragment_title.newTab().setText(titleList.get(1)));
        tab_FindFragment_title.addTab(tab_FindFragment_title.newTab().setText(titleList.get(2)));
        tab_FindFragment_title.addTab(tab_FindFragment_title.newTab().setText(titleList.get(3)));
        exploreItemAdapter = new ExploreItemAdapter(fragmentManager, viewList, titleList);
        if (viewPager != null) {
            viewPager.setAdapter(exploreItemAdapter);
        }
        if (tab_FindFragment_title != null) {
            // setupWithViewPager rebuilds the tabs from the adapter's page titles and keeps tab
            // selection and page swiping in step.
            tab_FindFragment_title.setupWithViewPager(viewPager);
        }

    }

    /**
     * Reuses existing item fragments by pushing the latest lists into them through their
     * setAdapter. A fragment is created and appended to viewList only for a slot that is still
     * null.
     */
    public void setItem() {

        if (allFragment == null) {
            Bundle all = new Bundle();
            all.putSerializable("DATA", exploreList);
            allFragment = new ExploreItemFragment();
            allFragment.setArguments(all);
            viewList.add(allFragment);
        } else {
            allFragment.setAdapter(exploreList);
        }
        if (serverFragment == null) {
            Bundle server = new Bundle();
            server.putSerializable("DATA", serverList);
            serverFragment = new ExploreItemFragment();
            serverFragment.setArguments(server);
            viewList.add(serverFragment);
        } else {
            serverFragment.setAdapter(serverList);
        }
        if (toolFragment == null) {
            Bundle tool = new Bundle();
            tool.putSerializable("DATA", toolList);
            toolFragment = new ExploreItemFragment();
            toolFragment.setArguments(tool);
            viewList.add(toolFragment);
        } else {
            toolFragment.setAdapter(toolList);
        }
        if (contentFragment == null) {
            Bundle content = new Bundle();
            content.putSerializable("DATA", contentList);
            contentFragment = new ExploreItemFragment();
            contentFragment.setArguments(content);
            viewList.add(contentFragment);
        } else {
            contentFragment.setAdapter(contentList);
        }
        exploreItemAdapter.notifyDataSetChanged();
    }

    //对发现的数据按sn从大到小排序
    public ArrayList<VExplore> sortExplore(ArrayList<VExplore> list) {
        // Exchange sort in place: for each position i, any later entry with a larger sn is swapped
        // into i, and the same list object is returned. Example: sn 3, 7, 5 becomes 7, 3, 5 after
        // i = 0, then 7, 5, 3 after i = 1. An empty or one-element list skips both loops.
        int size = list.size();
        for (int i = 0; i < (size - 1); i++) {
            for (int j = (i + 1); j < size; j++) {
                if (list.get(i).getSn() < list.get(j).getSn()) {
                    VExplore swap = list.get(i);
                    list.set(i, list.get(j));
                    list.set(j, swap);
                }
            }
        }
        return list;
    }

}
