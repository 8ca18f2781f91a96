/*
 * Extends ProgressBar with a white anti-aliased Paint built in every constructor, and hooks
 * setProgress to derive a whole-number percentage of getMax.
 */
package com.galvivel.galvivel.view.module_project.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.ProgressBar;

public class ProjectProgressBar extends ProgressBar {
    private Paint mPaint;

    public ProjectProgressBar(Context context) {
        super(context);
        initPaint();
    }

    public ProjectProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaint();
    }

    public ProjectProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaint();
    }

    /**
     * All three constructors call this, so the paint exists whichever constructor inflates the
     * view.
     */
    private void initPaint() {
        mPaint = new Paint();
        mPaint.setAntiAlias(true);
        mPaint.setColor(Color.WHITE);
    }

    private void setTextProgress(int progress) {
        // Multiplying by 1.0f first makes the division floating point: progress 30 with max 120
        // gives 0.25, times 100 is 25, while plain int division would give 0.
        int percent = (int) (progress * 1.0f / getMax() * 100f);
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        Rect rect = new Rect();

        int x = getWidth() / 2 - rect.centerX();
        int y = getHeight() / 2 - rect.centerY();
    }

    @Override
    public synchronized void setProgress(int progress) {
        super.setProgress(progress);
        setTextProgress(progress);
    }
}
