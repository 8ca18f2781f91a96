/*
 * Caps the inherited row count at three after a(true), the same rule as ShortListAdapter. It is
 * based on super.getCount() because this class has a different base. For example, 5 projects with
 * isMore true give 3 rows.
 */
package com.galvivel.galvivel.presenter.h.a;

import android.content.Context;

import com.galvivel.galvivel.bean.VProject;

/**
 * 搜索结果：项目，行与项目列表（g.a.h）的相同；a(true) 时还有更多结果，只显示前 3 行（其余由“搜索更多”打开）；行的点击由列表处理
 */
public class c extends com.galvivel.galvivel.presenter.g.a.h {

    private static final int SHORT = 3;

    private boolean isMore;

    public c(Context context) {
        super(context, null);
    }

    public void a(boolean isMore) {
        this.isMore = isMore;
    }

    @Override
    public int getCount() {
        return isMore ? Math.min(SHORT, super.getCount()) : super.getCount();
    }
}
