/*
 * Adds three things on top of the shared base activity: screen sizes read from the display metrics
 * on first use, lookup of fragments tagged with their class name, and toasts that can be requested
 * from any thread and are shown on the main thread.
 */
package com.galvivel.galvivel.user_interface.base;

import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;

/**
 * 旧版界面的基类：屏幕尺寸、按类名找 Fragment，toast 可在任意线程调用
 */
public class VBaseActivity extends com.galvivel.galvivel.view.base.VBaseActivity {

    /**
     * Bound to the main looper, so anything posted through it runs on the UI thread whichever
     * thread posts it.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private int screenWidth, screenHeight;

    /**
     * 重新读取屏幕尺寸
     */
    public void InitPixels() {
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        screenWidth = metrics.widthPixels;
        screenHeight = metrics.heightPixels;
    }

    public int getScreenWidth() {
        // A value of 0 means the size has not been read yet. The first call fills in both width
        // and height.
        if (screenWidth == 0) {
            InitPixels();
        }
        return screenWidth;
    }

    public int getScreenHeight() {
        if (screenHeight == 0) {
            InitPixels();
        }
        return screenHeight;
    }

    /**
     * 以类名为 tag 添加的 Fragment，没有时为 null
     */
    public Fragment getFragmentByTag(Class<? extends Fragment> cls) {
        // Finds only fragments that were added with the class's full name as their tag.
        return getSupportFragmentManager().findFragmentByTag(cls.getName());
    }

    @Override
    public void showToast(String msg) {
        showToast(msg, false);
    }

    @Override
    public void showToast(final String msg, final boolean isLong) {
        // On the main thread the toast shows at once. From any other thread it is posted, so it
        // appears later, in posting order.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            super.showToast(msg, isLong);
        } else {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    // The qualified super call reaches the parent's toast rather than this
                    // override, which would check the thread again.
                    VBaseActivity.super.showToast(msg, isLong);
                }
            });
        }
    }
}
