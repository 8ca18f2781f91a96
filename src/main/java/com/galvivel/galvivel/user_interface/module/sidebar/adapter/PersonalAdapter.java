/*
 * Binds profile-field beans to single-text rows, each showing the bean's getpData text. The list
 * is held by reference, so the caller's changes appear after notifyDataSetChanged.
 */
package com.galvivel.galvivel.user_interface.module.sidebar.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.galvivel.galvivel.R;
import com.galvivel.galvivel.user_interface.module.sidebar.bean.PersonBean;

import java.util.List;

/**
 * The profile fields a user can add, one name a row.
 */
public class PersonalAdapter extends BaseAdapter {
    private LayoutInflater mInflater;
    private List<PersonBean> dataList;

    public PersonalAdapter(Context context, List<PersonBean> dataList) {
        mInflater = LayoutInflater.from(context);
        this.dataList = dataList;
    }

    @Override
    public int getCount() {
        return dataList.size();
    }

    @Override
    public Object getItem(int position) {
        return dataList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The row layout's root must be a TextView, or this cast fails. Inflating with the parent
        // and false keeps the layout's parameters without attaching the row, since the list
        // attaches it.
        TextView view = (TextView) (convertView == null ? mInflater.inflate(R.layout.person_dialog_item, parent, false) : convertView);
        view.setText(dataList.get(position).getpData());
        return view;
    }
}
