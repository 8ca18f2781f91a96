/*
 * Binds group names to rows inflated from a layout the caller chooses. That layout must contain
 * views with the fixed name, edit and delete ids. The edit and delete clicks report only the row
 * position, and the listener does the actual work against its own copy of the groups.
 */
package com.galvivel.galvivel.user_interface.module.mail.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.galvivel.galvivel.R;

import java.util.List;

/**
 * Lists the team's group names, each with a rename and a delete button.
 */
public class GroupManagerAdapter extends BaseAdapter {
    private LayoutInflater mInflater;
    private int itemLayout;
    /**
     * Held by reference, so changes the caller makes appear after notifyDataSetChanged.
     */
    private List<String> groupNames;
    private GroupManagerListener listener;

    public interface GroupManagerListener {
        void editGroupListener(int position);

        void deleteGroupListener(int position);
    }

    public GroupManagerAdapter(Context context, int itemLayout, List<String> groupNames,
                               GroupManagerListener listener) {
        mInflater = LayoutInflater.from(context);
        this.itemLayout = itemLayout;
        this.groupNames = groupNames;
        this.listener = listener;
    }

    @Override
    public int getCount() {
        return groupNames.size();
    }

    @Override
    public Object getItem(int position) {
        return groupNames.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // With no parent given, the row root's own layout parameters are ignored and the list
            // supplies defaults.
            convertView = mInflater.inflate(itemLayout, null);
        }
        ((TextView) convertView.findViewById(R.id.tv_group_manage_name)).setText(groupNames.get(position));
        // Listeners are replaced on every bind, so a recycled row reports the position it shows
        // now rather than the one it was built for.
        convertView.findViewById(R.id.tv_group_manage_edit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.editGroupListener(position);
            }
        });
        convertView.findViewById(R.id.tv_group_manage_delete).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.deleteGroupListener(position);
            }
        });
        return convertView;
    }
}
