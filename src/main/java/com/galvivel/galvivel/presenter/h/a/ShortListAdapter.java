package com.galvivel.galvivel.presenter.h.a;

import android.content.Context;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 搜索结果列表的共同部分：a(true) 时还有更多结果，只显示前 3 行（其余由“搜索更多”打开）
 */
public abstract class ShortListAdapter<T> extends BaseAdapter {

    private static final int SHORT = 3;

    protected Context context;
    protected List<T> list = new ArrayList<>();
    private boolean isMore;

    public ShortListAdapter(Context context) {
        this.context = context;
    }

    public void a(ArrayList<T> list) {
        this.list = list == null ? new ArrayList<T>() : list;
    }

    public void a(boolean isMore) {
        this.isMore = isMore;
    }

    @Override
    public int getCount() {
        return isMore ? Math.min(SHORT, list.size()) : list.size();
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
