/*
 * Drives the reordering of the group list through ItemTouchHelper. Drags go only up or down and
 * begin only from an explicit start such as a handle touch, and swiping is off. Each step of a
 * move is forwarded to the adapter's a(from, to). The dragged row is faded while it is held and
 * restored when it is released.
 */
package com.galvivel.galvivel.presenter.c.e;

import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;

import com.galvivel.galvivel.presenter.c.a.g;

/**
 * 分组列表的拖动排序：只能上下拖（由拖动柄开始），不能滑动删除；移动交给适配器
 */
public class d extends ItemTouchHelper.Callback {

    private final g adapter;

    public d(g adapter) {
        this.adapter = adapter;
    }

    @Override
    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        // The swipe flags are zero, so rows can only move up or down.
        return makeMovementFlags(ItemTouchHelper.UP | ItemTouchHelper.DOWN, 0);
    }

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
        // Called for each row the drag crosses. Returning true tells the helper that the adapter
        // has moved the item.
        adapter.a(viewHolder.getAdapterPosition(), target.getAdapterPosition());
        return true;
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
    }

    @Override
    public boolean isLongPressDragEnabled() {
        // A long press starts nothing here, so only an explicit start, such as the handle
        // callback, begins a drag.
        return false;
    }

    @Override
    public boolean isItemViewSwipeEnabled() {
        return false;
    }

    @Override
    public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
        super.onSelectedChanged(viewHolder, actionState);
        // The helper passes a null holder when a drag ends, hence the check before fading.
        if (actionState == ItemTouchHelper.ACTION_STATE_DRAG && viewHolder != null) {
            viewHolder.itemView.setAlpha(0.7f);
        }
    }

    @Override
    public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        super.clearView(recyclerView, viewHolder);
        // Resets the fade, because holders are reused for other rows.
        viewHolder.itemView.setAlpha(1f);
    }
}
