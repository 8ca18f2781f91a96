/*
 * A RecyclerView decoration for vertical lists: below every row but the last it leaves room for,
 * and draws, the given drawable across the list's width (padding excepted). The line is as tall as
 * the drawable's intrinsic height, or 1 pixel when it has none.
 */
package com.galvivel.galvivel.view.module_menu.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class ItemDivider extends RecyclerView.ItemDecoration {
    private Drawable divider;

    /**
     * @param drawableRes 分割线的drawable资源id
     */
    public ItemDivider(Context context, int drawableRes) {
        divider = ContextCompat.getDrawable(context, drawableRes);
    }

    private int dividerHeight() {
        return Math.max(1, divider.getIntrinsicHeight());
    }

    private boolean isLast(View view, RecyclerView parent) {
        int position = parent.getChildAdapterPosition(view);
        return parent.getAdapter() == null || position == parent.getAdapter().getItemCount() - 1;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // 最后一行下面不留分割线
        outRect.set(0, 0, 0, isLast(view, parent) ? 0 : dividerHeight());
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        int left = parent.getPaddingLeft();
        int right = parent.getWidth() - parent.getPaddingRight();
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            if (isLast(child, parent)) {
                continue;
            }
            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            int top = child.getBottom() + params.bottomMargin + Math.round(child.getTranslationY());
            divider.setBounds(left, top, right, top + dividerHeight());
            divider.draw(c);
        }
    }
}
