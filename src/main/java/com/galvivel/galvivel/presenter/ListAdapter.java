/*
 * Base list adapter that keeps the rows in a list and answers count, item and id from it;
 * subclasses still supply getView.
 */
package com.galvivel.galvivel.presenter;

import android.content.Context;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 第二代列表适配器的共同部分：context 和各行的列表；a(list) 换成新的列表（null 时为空）
 */
public abstract class ListAdapter<T> extends BaseAdapter {

    protected Context context;
    protected List<T> list = new ArrayList<>();

    public ListAdapter(Context context) {
        this.context = context;
    }

    public void a(List<T> list) {
        // Keeps the caller's list rather than a copy and does not call notifyDataSetChanged, so
        // the caller must do that after swapping lists.
        this.list = list == null ? new ArrayList<T>() : list;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }
}
