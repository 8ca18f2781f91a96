/*
 * Wraps VBaseAdapter for the explore list with public setters for the row layout, the binder and
 * the data. After the first row, it swaps in a fresh ExploreItemBinder for each newly inflated
 * row.
 */
package com.galvivel.galvivel.presenter.d.a;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.galvivel.galvivel.bean.VExplore;
import com.galvivel.galvivel.presenter.d.d.ExploreItemBinder;
import com.galvivel.galvivel.view.base.VBaseAdapter;

import java.util.ArrayList;

/**
 * 发现列表：行布局、行持有者和数据交给 VBaseAdapter。VBaseAdapter 把同一个持有者给每个新建的行，
 * 所以第一行之后每新建一行都换一个新的 ExploreItemBinder
 */
public class ExploreListAdapter extends VBaseAdapter<VExplore> {

    /**
     * Stays true until the first new row has used the binder given to setItemBinder. It is set
     * back to true whenever a binder is set.
     */
    private boolean firstRow = true;

    public ExploreListAdapter(Context context) {
        super(context);
    }

    public void setItemLayout(int layoutId) {
        setLayoutId(layoutId);
    }

    public void setItemBinder(ExploreItemBinder binder) {
        setViewHolder(binder);
        firstRow = true;
    }

    public void setData(ArrayList<VExplore> data) {
        setList(data);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            if (firstRow) {
                firstRow = false;
            } else {
                // Only rows built from scratch replace the binder; recycled views (convertView not
                // null) skip this.
                setViewHolder(new ExploreItemBinder());
            }
        }
        return super.getView(position, convertView, parent);
    }
}
