/*
 * Lists the user's projects and opens ProjectDetailsActivity for the row tapped. onResume calls
 * projectEngine.e, and the fragment, registered on EventBus in init, receives an e event whose
 * list is sorted in place and shown. Unfinished projects come before those whose schedule is 100,
 * each group by descending id.
 */
package com.galvivel.galvivel.view.module_project;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.galvivel.galvivel.R;
import com.galvivel.galvivel.bean.VProject;
import com.galvivel.galvivel.presenter.g.a.h;
import com.galvivel.galvivel.presenter.g.b.o;
import com.galvivel.galvivel.presenter.g.c.e;
import com.galvivel.galvivel.view.base.VBaseFragment;
import com.galvivel.galvivel.view.module_main.MainActivity;

import io.rong.eventbus.EventBus;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 项目碎片
 */
public class ProjectFragment extends VBaseFragment {

    private View view;

    private TextView tv_project_tip;           //项目列表为空时的提示信息
    private ListView lv_project_list;

    private h adapter;

    private o projectEngine;
    private EventBus eventBus;
    /**
     * Holds the sorted list from the latest successful event; row clicks index into it by
     * position.
     */
    List<VProject> projectList;

    /**
     * 初始化控件和数据
     */
    private void init(){
        tv_project_tip = (TextView) view.findViewById(R.id.tv_project_tip);
        lv_project_list = (ListView) view.findViewById(R.id.lv_project_list);
        eventBus = EventBus.getDefault();
        // Registered here, from onCreateView, and unregistered in onDestroy.
        if (!eventBus.isRegistered(this)) {
            eventBus.register(this);
        }
        projectEngine = new o(getActivity(), eventBus);
        lv_project_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Bundle mBundle = new Bundle();
                // The key "project" is the one ProjectDetailsActivity reads in onCreate.
                mBundle.putSerializable("project", (Serializable) projectList.get(position));
                getFragmentActivity(MainActivity.class).startActivity(getActivity(), ProjectDetailsActivity.class, mBundle);
            }
        });
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_project, container, false);
        init();
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        eventBus.unregister(this);
    }

    /***************************** 以下为Event 回调 *********************************************/

    public void onEventMainThread(e event) {
        // On success the list is sorted and either the empty tip is shown or the adapter is
        // created or given the new list. On failure only a short Snackbar appears.
        if (event.a()) {
            //排序
            projectList = sort(event.c());
            // An empty list shows the tip and leaves the adapter untouched.
            if (projectList.size() <= 0) {
                tv_project_tip.setVisibility(View.VISIBLE);
                lv_project_list.setAdapter(adapter = null); // the last project left: no row stays behind
            } else {
                tv_project_tip.setVisibility(View.GONE);
                if(adapter == null || lv_project_list.getAdapter() != adapter){
                    adapter = new h(getActivity(),projectList);
                    lv_project_list.setAdapter(adapter);
                }else{
                    adapter.a(projectList);
                    adapter.notifyDataSetChanged();
                }
            }
        } else {
            Snackbar.make(view, "拉取列表失败", Snackbar.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so the list is requested again each time the fragment returns to
        // view.
        projectEngine.e();
    }
    /**
     * 项目列表排序算法
     * @param list
     * @return
     */
    public List<VProject> sort(List<VProject> list){
        // Projects with schedule exactly 100 move to the end. Both groups are ordered by
        // descending id and written back into the argument list, which is returned.
        List<VProject> noFinish = new ArrayList<>();
        List<VProject> isFinish = new ArrayList<>();
        for(int i=0,l=list.size();i<l;i++){
            if(list.get(i).getSchedule() == 100){
                isFinish.add(list.get(i));
            }else{
                noFinish.add(list.get(i));
            }
        }
        list.clear();
        list.addAll(sortId(noFinish));
        list.addAll(sortId(isFinish));
        return list;
    }

    /**
     * The same in-place descending swap sort as sortId in ProjectDetailsActivity, keyed on getId.
     * Example: ids [2,9,4] end as [9,4,2].
     */
    public List<VProject> sortId(List<VProject> list){
        for(int i=0;i<list.size()-1;i++){
            for(int j=i;j<list.size();j++){
                if(list.get(i).getId() < list.get(j).getId()){
                    VProject temp = list.get(i);
                    list.set(i,list.get(j));
                    list.set(j,temp);
                }
            }
        }
        return list;
    }

}
