/*
 * Shows the task section of search results, a list of VTask under a fixed header, and opens a
 * task's detail screen only after two member lists for it have arrived. Tapping a row resets the
 * shared state, remembers the task and passes its task id and project id, as strings, to the
 * engine's b and c calls. Two onEventMainThread handlers on the shared EventBus then collect the
 * answers, matched by id, into pmemberList and mmemberList. When both have arrived,
 * turntoDetailTask starts TaskDetailsActivity with the task and both lists. The footer opens
 * SearchSingleActivity with the whole list, as in the other sections.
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
import com.galvivel.galvivel.bean.VMember;
import com.galvivel.galvivel.bean.VTask;
import com.galvivel.galvivel.presenter.g.b.j;
import com.galvivel.galvivel.presenter.h.a.d;
import com.galvivel.galvivel.view.base.VBaseFragment;
import com.galvivel.galvivel.view.module_project.TaskDetailsActivity;
import com.galvivel.galvivel.view.module_search.ListViewNoScroll;
import com.galvivel.galvivel.view.module_search.SearchSingleActivity;

import io.rong.eventbus.EventBus;

import java.util.ArrayList;

public class TaskFragment extends VBaseFragment {

    private EventBus eventBus;
    private LayoutInflater inflate;
    private View rootView, headView, footView;
    private ListViewNoScroll lv_search_task;
    private d searchTaskAdapter;
    /**
     * Read at tap time by the row and footer handlers; row positions map to index position - 1.
     */
    ArrayList<VTask> taskList;
    private TextView tv_search_head_text, tv_search_foot_text;
    /**
     * Built in onCreate with the same bus this fragment registers on, so it exists before any row
     * can be tapped.
     */
    j projectDetailEngine;
    //自己用的
    VTask clicktask;
    /**
     * pmemberList goes out under "PROJECTMEMBERLIST" and mmemberList under "TASKMEMBERLIST". Each
     * is created on the first tap and cleared on later ones.
     */
    ArrayList<VMember> pmemberList, mmemberList;
    /**
     * The member answers taken for the current click, as bits (1 project, 2 task); the detail
     * screen opens when both are set.
     */
    int queryNum;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        eventBus = EventBus.getDefault();
        // Registration here pairs with unregister in onDestroy, so events reach the handlers for
        // the fragment's whole life, including while no view exists.
        eventBus.register(this);
        projectDetailEngine = new j(getActivity(), eventBus);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        inflate = LayoutInflater.from(getActivity());
        // A fresh root, header and footer per onCreateView, so a rebuilt list view starts with no
        // adapter, header or footer.
        rootView = inflate.inflate(R.layout.item_search_single, null);
        headView = inflate.inflate(R.layout.item_search_head, null);
        footView = inflate.inflate(R.layout.item_search_foot, null);
        tv_search_head_text = (TextView) headView.findViewById(R.id.tv_search_head_text);
        tv_search_foot_text = (TextView) footView.findViewById(R.id.tv_search_foot_text);
        lv_search_task = (ListViewNoScroll) rootView.findViewById(R.id.lv_search_content);
        initHeadView();
        setListViewListener();
        // With no arguments or no "DATA" list, the list view stays empty until setTaskList and
        // setAdpter are called.
        if (getArguments() != null) {
            taskList = (ArrayList<VTask>) getArguments().getSerializable("DATA");
            if (taskList != null) {
                setAdpter(false);
            }
        }
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        eventBus.unregister(this);
    }

    private void initHeadView() {
        // The one header holds position 0, which the row handler skips.
        if (lv_search_task.getHeaderViewsCount() <= 0) {
            tv_search_head_text.setText("任务");
            lv_search_task.addHeaderView(headView);
        }
    }

    private void isAddFootView(boolean isMore) {
        if (isMore) {
            tv_search_foot_text.setText("搜索更多任务");
            // Keeps at most one footer; a false call removes it.
            if (lv_search_task.getFooterViewsCount() <= 0) {
                lv_search_task.addFooterView(footView);
            }
        } else {
            if (lv_search_task.getFooterViewsCount() > 0) {
                lv_search_task.removeFooterView(footView);
            }
        }
    }

    private void setFootViewAction() {
        footView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), SearchSingleActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("SINGLESTR", "任务");
                bundle.putBoolean("HASDATA", true);
                bundle.putString("TYPE", "TASK");
                bundle.putSerializable("DATA", taskList);
                intent.putExtras(bundle);
                getActivity().startActivity(intent);
            }
        });
    }

    private void setListViewListener() {
        lv_search_task.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Resetting queryNum and both lists first means answers from an earlier tap cannot
                // count toward this one.
                if (position > 0) {
                    queryNum = 0;
                    if (pmemberList == null)
                        pmemberList = new ArrayList<>();
                    else
                        pmemberList.clear();
                    if (mmemberList == null)
                        mmemberList = new ArrayList<>();
                    else
                        mmemberList.clear();
                    // clicktask must be set before the two calls, since the event handlers compare
                    // incoming ids with it.
                    clicktask = taskList.get(position - 1);
                    projectDetailEngine.b(String.valueOf(clicktask.getTaskId()));
                    projectDetailEngine.c(String.valueOf(clicktask.getProjectId()));
                }
            }
        });
    }

    public void setTaskList(ArrayList<VTask> taskList) {
        this.taskList = taskList;
    }

    //事件监听
    public void onEventMainThread(com.galvivel.galvivel.presenter.g.c.d.c event) {
        if (event.a() && (queryNum & 1) == 0 && event.d().equals(String.valueOf(clicktask.getProjectId()))) {
            // Project members for this click, taken once (bit 1 of queryNum); an answer for an
            // earlier click's project is left out. A failed event never sets the bit, so the
            // detail screen does not open.
            pmemberList.addAll(event.c());
            queryNum |= 1;
            if(queryNum == 3)
                turntoDetailTask();
        }
    }

    /**
     * Mirrors the project handler, matching d() against the clicked task id. Example: if the task
     * answer arrives first, queryNum goes 0 to 2, and a later project answer makes it 3 and opens
     * the screen. A repeated task answer while bit 2 is set is ignored.
     */
    public void onEventMainThread(com.galvivel.galvivel.presenter.g.c.d.d_2 event) {
        if (event.a() && (queryNum & 2) == 0 && event.d().equals(String.valueOf(clicktask.getTaskId()))) {
            // Task members for this click, taken once (bit 2 of queryNum).
            mmemberList.addAll(event.c());
            queryNum |= 2;
            if(queryNum == 3)
                turntoDetailTask();
        }
    }

    /**
     * Runs once per tap, only when queryNum reaches 3. It sends the remembered task with both
     * collected lists as Serializable extras, so their element types must be serializable.
     */
    private void turntoDetailTask() {
        // 传递task并转调详情
        Intent intent = new Intent();
        intent.setClass(getActivity(), TaskDetailsActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("TASK", clicktask);
        bundle.putSerializable("TASKMEMBERLIST", mmemberList);
        bundle.putSerializable("PROJECTMEMBERLIST", pmemberList);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    /**
     * Needs taskList set and onCreateView done. The first call creates and attaches the adapter;
     * later calls update it, reattach it to a rebuilt list view and redraw.
     */
    public void setAdpter(boolean isMore) {
        setFootViewAction();
        isAddFootView(isMore);
        if (searchTaskAdapter == null) {
            searchTaskAdapter = new d(getActivity());
            searchTaskAdapter.a(taskList);
            searchTaskAdapter.a(isMore);
            lv_search_task.setAdapter(searchTaskAdapter);
        } else {
            searchTaskAdapter.a(taskList);
            searchTaskAdapter.a(isMore);
            if (lv_search_task.getAdapter() == null)
                lv_search_task.setAdapter(searchTaskAdapter);
            searchTaskAdapter.notifyDataSetChanged();
        }
    }
}
