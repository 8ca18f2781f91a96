/*
 * Shows each row's label and value in the shared member item layout. Only at position 1 is the
 * value looked up among the groups and shown as a group name. The layout's call button is always
 * hidden.
 */
package com.galvivel.galvivel.user_interface.module.mail.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.galvivel.galvivel.R;
import com.galvivel.galvivel.model.mail.VGroup;

import java.util.List;

/**
 * A member's fields in the editor. Each row is [METAID, label, key, value]; row 1 holds the group
 * id, shown as the group's name.
 */
public class MemberAdapter extends BaseAdapter {
    private LayoutInflater mInflater;
    private List<List<String>> rows;
    private List<VGroup> groupList;

    public MemberAdapter(Context context, List<List<String>> rows, List<VGroup> groupList) {
        mInflater = LayoutInflater.from(context);
        this.rows = rows;
        this.groupList = groupList;
    }

    @Override
    public int getCount() {
        return rows.size();
    }

    @Override
    public Object getItem(int position) {
        return rows.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.listview_member_data_item, null);
        }
        List<String> row = rows.get(position);
        // A row with fewer than four entries shows an empty value. Every row needs at least two
        // entries, because the label is entry 1.
        String value = row.size() > 3 ? row.get(3) : null;
        // Example: if row 1 holds "12" and a group's id prints as 12, the row shows that group's
        // name; with no match the raw id stays.
        if (position == 1 && groupList != null) {
            for (VGroup group : groupList) {
                // Ids are compared as text through toString. The loop does not stop at a match, so
                // with duplicate ids the last matching group wins.
                if (group.getGroupId().toString().equals(value)) {
                    value = group.getGroupName();
                }
            }
        }
        ((TextView) convertView.findViewById(R.id.tv_member_data_key)).setText(row.get(1));
        ((TextView) convertView.findViewById(R.id.tv_member_data_value)).setText(value == null ? "" : value);
        // Set on every bind, because the same item layout shows the call button on other screens.
        convertView.findViewById(R.id.tv_member_data_call).setVisibility(View.GONE);
        return convertView;
    }
}
