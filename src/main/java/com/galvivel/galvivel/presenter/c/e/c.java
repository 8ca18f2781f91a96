/*
 * Lets a row's drag handle ask the list to start dragging that row's holder.
 */
package com.galvivel.galvivel.presenter.c.e;

import android.support.v7.widget.RecyclerView;

/**
 * 分组列表：按住拖动柄时开始拖动该行
 */
public interface c {
    void onStartDrag(RecyclerView.ViewHolder holder);
}
