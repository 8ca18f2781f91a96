/*
 * One button of a row's swipe menu: its background, its width in pixels and an icon drawn in its
 * middle.
 */
package com.galvivel.galvivel.view.module_contacks.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;

public class SwipeMenuItem {
    private Context context;
    private Drawable background;
    private Drawable icon;
    private int width;

    public SwipeMenuItem(Context context) {
        this.context = context;
    }

    public void setBackground(Drawable background) {
        this.background = background;
    }

    /**
     * @param width 宽度，单位像素
     */
    public void setWidth(int width) {
        this.width = width;
    }

    /**
     * @param resId 图标的drawable资源id
     */
    public void setIcon(int resId) {
        this.icon = ContextCompat.getDrawable(context, resId);
    }

    Drawable getBackground() {
        return background;
    }

    Drawable getIcon() {
        return icon;
    }

    int getWidth() {
        return width;
    }
}
