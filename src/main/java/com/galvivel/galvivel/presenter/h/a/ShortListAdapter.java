/*
 * Base adapter for search result lists that can cap themselves at three rows. With isMore false,
 * which is the default, every item shows. After a(true), getCount returns min(3, size), so 7
 * results show 3 rows and 2 results show 2.
 */
package com.galvivel.galvivel.presenter.h.a;

import android.content.Context;

import com.galvivel.galvivel.presenter.ListAdapter;

/**
 * 搜索结果列表的共同部分：a(true) 时还有更多结果，只显示前 3 行（其余由“搜索更多”打开）
 */
public abstract class ShortListAdapter<T> extends ListAdapter<T> {

    private static final int SHORT = 3;

    private boolean isMore;

    public ShortListAdapter(Context context) {
        super(context);
    }

    public void a(boolean isMore) {
        this.isMore = isMore;
    }

    @Override
    public int getCount() {
        return isMore ? Math.min(SHORT, list.size()) : list.size();
    }
}
