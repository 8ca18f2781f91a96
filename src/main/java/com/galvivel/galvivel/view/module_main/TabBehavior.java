/*
 * Slides a bottom tab bar out of view while nested content scrolls up, and back in when it scrolls
 * down, as a CoordinatorLayout behavior. onStartNestedScroll accepts only vertical nested scrolls.
 * After that, onNestedPreScroll receives each scroll delta and calls startAnim, which runs a 500
 * ms translation of the tab view. mAnimation holds the running animation and is reset to null when
 * it ends.
 */
package com.galvivel.galvivel.view.module_main;

import android.content.Context;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.view.ViewCompat;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

public class TabBehavior extends CoordinatorLayout.Behavior {
    TranslateAnimation mAnimation;

    public TabBehavior(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Slides the view vertically from startY to endY; it is hidden at the end when startY is 0,
     * otherwise shown.
     */
    private void startAnim(final View target, final int startY, final int endY) {
        // Cancels any slide still running on the view, so the new slide replaces it instead of
        // waiting for it to finish.
        target.clearAnimation();
        mAnimation = new TranslateAnimation(0, 0, startY, endY);
        mAnimation.setDuration(500);
        mAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                if (startY == 0) {
                    target.setVisibility(View.GONE);
                } else {
                    target.setVisibility(View.VISIBLE);
                }
                mAnimation = null;
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        target.startAnimation(mAnimation);
    }


    @Override
    public void onNestedPreScroll(CoordinatorLayout coordinatorLayout, View child, View target, int dx, int dy, int[] consumed) {
        // consumed is never written, so the scrolling view still receives the whole delta.
        super.onNestedPreScroll(coordinatorLayout, child, target, dx, dy, consumed);
        // 向上滑动 dy>0(此时Tab会向下偏移一个tab高度)
        if (dy > 0) {
            // The hide slide changes visibility only when it ends, so further upward events are
            // ignored while a slide is running. For example, a 56 px tall tab moves
            // from offset 0 to 56 and then becomes GONE.
            if (child.getVisibility() != View.GONE && mAnimation == null) {
                startAnim(child, 0, child.getMeasuredHeight());
            }
        } else {//向下滑动，Tab会恢复原状
            // A dy of zero also takes this branch and can start the show slide.
            if (child.getVisibility() != View.VISIBLE) {
                child.setVisibility(View.VISIBLE);
                startAnim(child, child.getMeasuredHeight(), 0);
            }
        }
    }

    @Override
    public boolean onStartNestedScroll(CoordinatorLayout coordinatorLayout, View child, View directTargetChild, View target, int nestedScrollAxes) {
        // Horizontal-only nested scrolls are declined, so they never reach onNestedPreScroll.
        return (nestedScrollAxes & ViewCompat.SCROLL_AXIS_VERTICAL) != 0;
    }
}
