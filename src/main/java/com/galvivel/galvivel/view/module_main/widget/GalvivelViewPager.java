/*
 * A ViewPager whose swipe paging starts disabled. While noScroll is true, both touch hooks return
 * false: the pager neither takes touches from its pages nor drags, and pages change only through
 * setCurrentItem. setNoScroll(false) restores the normal ViewPager touch handling.
 */
package com.galvivel.galvivel.view.module_main.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class GalvivelViewPager extends ViewPager {
    private boolean noScroll = true;

    public GalvivelViewPager(Context context) {
        super(context);
    }

    public GalvivelViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (noScroll) {
            // Returning false leaves touches with the child views inside the current page.
            return false;
        } else {
            return super.onInterceptTouchEvent(ev);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (noScroll) {
            return false;
        } else {
            return super.onTouchEvent(ev);
        }
    }

    @Override
    public void scrollTo(int x, int y) {
        super.scrollTo(x, y);
    }

    @Override
    public void setCurrentItem(int item) {
        super.setCurrentItem(item);
    }

    @Override
    public void setCurrentItem(int item, boolean smoothScroll) {
        super.setCurrentItem(item, smoothScroll);
    }

    public void setNoScroll(boolean noScroll) {
        this.noScroll = noScroll;
    }
}
