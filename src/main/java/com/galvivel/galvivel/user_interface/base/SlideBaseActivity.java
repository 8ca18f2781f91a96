/*
 * Lets a screen close on a rightward fling from its left edge. Every touch first goes through a
 * gesture detector, and a fling that qualifies calls onBackPressed.
 */
package com.galvivel.galvivel.user_interface.base;

import android.view.GestureDetector;
import android.view.MotionEvent;

/**
 * 可右滑关闭的界面：从屏幕左边向右快速滑动即返回
 */
public class SlideBaseActivity extends VBaseActivity {

    private GestureDetector slideDetector;

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // The detector is created on the first touch and reused for all later ones.
        if (slideDetector == null) {
            slideDetector = new GestureDetector(this, new GestureDetector.SimpleOnGestureListener() {
                @Override
                public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                    // 从左边缘开始、水平为主的右滑
                    if (e1 != null && e1.getX() < getScreenWidth() / 8f && e2.getX() - e1.getX() > getScreenWidth() / 4f
                            && Math.abs(velocityX) > Math.abs(velocityY)) {
                        onBackPressed();
                        return true;
                    }
                    return false;
                }
            });
        }
        // When the detector reports the event as handled, normal dispatch is skipped and the views
        // below never receive that event.
        return slideDetector.onTouchEvent(ev) || super.dispatchTouchEvent(ev);
    }
}
