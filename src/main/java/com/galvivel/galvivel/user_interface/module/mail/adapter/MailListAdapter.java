package com.galvivel.galvivel.user_interface.module.mail.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.galvivel.galvivel.model.mail.VGroup;
import com.galvivel.galvivel.user_interface.widgets.expand.ExpandableView;

import java.util.ArrayList;

/**
 * The address book: one ExpandableView a group, its members inside. checkId[group][member] holds
 * the ticks; showStates[group] is 1 for a group that shows its members open.
 */
public class MailListAdapter extends BaseAdapter {
    private Context mContext;
    private ArrayList<VGroup> groupList;
    private int[][] checkId;
    private int[] showStates;
    private boolean isSelectStates;
    private ExpandableView.ExpandChangeListener listener;

    public MailListAdapter(Context context, ArrayList<VGroup> groupList, int[][] checkId, int[] showStates,
                           boolean isSelectStates, ExpandableView.ExpandChangeListener listener) {
        mContext = context;
        this.groupList = groupList;
        this.checkId = checkId;
        this.showStates = showStates;
        this.isSelectStates = isSelectStates;
        this.listener = listener;
    }

    public void setSelectStates(boolean isSelectStates) {
        this.isSelectStates = isSelectStates;
    }

    @Override
    public int getCount() {
        return groupList.size();
    }

    @Override
    public Object getItem(int position) {
        return groupList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ExpandableView view;
        // A group's view is kept while it stays at its place, so it stays open or closed.
        if (convertView instanceof ExpandableView && Integer.valueOf(position).equals(convertView.getTag())) {
            view = (ExpandableView) convertView;
        } else {
            VGroup group = groupList.get(position);
            view = new ExpandableView(mContext);
            view.setTag(position);
            int size = group.getMemberList() == null ? 0 : group.getMemberList().size();
            view.fillData(0, group.getGroupName() + " (" + size + ")", true);
            view.addItemView(group.getMemberList(), checkId[position]);
            view.setExpandsListener(listener);
            view.setPreDraw(showStates[position] == 0);
        }
        // Each member row shows its tick from checkId, which a group's or the screen's "tick all" also sets.
        for (int i = 0; i < view.getContentLayout().getChildCount(); i++) {
            view.getContentLayout().getChildAt(i).setActivated(checkId[position][i] == 1);
        }
        view.initUI(position, showStates[position], isSelectStates);
        return view;
    }
}
