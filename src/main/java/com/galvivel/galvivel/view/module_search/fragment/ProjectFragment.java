/*
 * Shows the project section of search results, a list of VProject under a fixed header, in a
 * ListViewNoScroll. The list is loaded from the "DATA" argument in onCreateView, or set through
 * setProjectList and then applied by setAdpter(isMore), which updates the adapter and footer.
 * Tapping a row opens ProjectDetailsActivity with the chosen VProject itself. Tapping the footer
 * opens SearchSingleActivity with the full list. setAdpter needs the views that onCreateView
 * inflates.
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
import com.galvivel.galvivel.bean.VProject;
import com.galvivel.galvivel.presenter.h.a.c;
import com.galvivel.galvivel.view.base.VBaseFragment;
import com.galvivel.galvivel.view.module_project.ProjectDetailsActivity;
import com.galvivel.galvivel.view.module_search.ListViewNoScroll;
import com.galvivel.galvivel.view.module_search.SearchSingleActivity;

import java.util.ArrayList;

public class ProjectFragment extends VBaseFragment {

    private LayoutInflater inflate;
    private View rootView, headView, footView;
    private ListViewNoScroll lv_search_project;
    private c searchProjectAdapter;
    /**
     * Read by the tap handlers when they fire, not copied when the listeners are set.
     */
    ArrayList<VProject> projectList;
    private TextView tv_search_head_text, tv_search_foot_text;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        inflate = LayoutInflater.from(getActivity());
        // Every onCreateView inflates a new root, header and footer, leaving the new list view
        // without adapter, header or footer.
        rootView = inflate.inflate(R.layout.item_search_single, null);
        headView = inflate.inflate(R.layout.item_search_head, null);
        footView = inflate.inflate(R.layout.item_search_foot, null);
        tv_search_head_text = (TextView) headView.findViewById(R.id.tv_search_head_text);
        tv_search_foot_text = (TextView) footView.findViewById(R.id.tv_search_foot_text);
        lv_search_project = (ListViewNoScroll) rootView.findViewById(R.id.lv_search_content);
        initHeadView();
        setListViewListener();
        // Without arguments or a "DATA" list, no adapter is attached until a caller uses
        // setProjectList and setAdpter.
        if (getArguments() != null) {
            projectList = (ArrayList<VProject>) getArguments().getSerializable("DATA");
            if (projectList != null) {
                setAdpter(false);
            }
        }
        return rootView;
    }

    private void initHeadView() {
        // One header at position 0; row positions are therefore offset by 1 from list indexes.
        if (lv_search_project.getHeaderViewsCount() <= 0) {
            tv_search_head_text.setText("项目");
            lv_search_project.addHeaderView(headView);
        }
    }

    private void isAddFootView(boolean isMore) {
        if (isMore) {
            tv_search_foot_text.setText("搜索更多项目");
            // The count check keeps a single footer across repeated true calls; false removes it
            // if present.
            if (lv_search_project.getFooterViewsCount() <= 0) {
                lv_search_project.addFooterView(footView);
            }
        } else {
            if (lv_search_project.getFooterViewsCount() > 0) {
                lv_search_project.removeFooterView(footView);
            }
        }
    }

    private void setFootViewAction() {
        footView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), SearchSingleActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("SINGLESTR", "项目");
                bundle.putBoolean("HASDATA", true);
                bundle.putString("TYPE", "PROJECT");
                // Put into the Bundle as a Serializable, so every VProject in the list must be
                // serializable for the launch to work.
                bundle.putSerializable("DATA", projectList);
                intent.putExtras(bundle);
                getActivity().startActivity(intent);
            }
        });
    }

    private void setListViewListener() {
        lv_search_project.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Position 0 is the header. Position 1 passes projectList.get(0) under the key
                // "project".
                if (position > 0) {
                    Intent intent = new Intent();
                    intent.setClass(getActivity(), ProjectDetailsActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("project", projectList.get(position - 1));
                    intent.putExtras(bundle);
                    startActivity(intent);
                }
            }
        });
    }

    public void setProjectList(ArrayList<VProject> projectList) {
        this.projectList = projectList;
    }

    /**
     * Requires projectList set and onCreateView done. The first call builds and attaches the
     * adapter. Later calls give the existing adapter the new list and flag, reattach it if the
     * rebuilt list view has none, and then redraw.
     */
    public void setAdpter(boolean isMore) {
        setFootViewAction();
        isAddFootView(isMore);
        if (searchProjectAdapter == null) {
            searchProjectAdapter = new c(getActivity());
            searchProjectAdapter.a(projectList);
            searchProjectAdapter.a(isMore);
            lv_search_project.setAdapter(searchProjectAdapter);
        } else {
            searchProjectAdapter.a(projectList);
            searchProjectAdapter.a(isMore);
            if (lv_search_project.getAdapter() == null) {
                lv_search_project.setAdapter(searchProjectAdapter);
            }
            searchProjectAdapter.notifyDataSetChanged();
        }
    }
}
