/*
 * Draws a progress ring with the percentage as text and sizes itself as a 48 dp square plus
 * padding unless the parent fixes the size. onDraw recomputes stroke, radius and text size on each
 * pass from the shorter content side, and getPercent turns progress over max into 0..100 for both
 * the arc sweep and the label. setProgress queues a redraw through postInvalidate, so updates
 * posted from a worker thread still redraw on the UI thread.
 */
package com.galvivel.galvivel.user_interface.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ProgressBar;

/**
 * A round progress bar: a grey ring, an arc over it for the progress and the percentage written in
 * the middle. It keeps ProgressBar's getProgress/setProgress/getMax (max 100 by default), and
 * setProgress may be called from any thread.
 */
public class RoundProgressBarWidthNumber extends ProgressBar {

    private static final int DEFAULT_SIZE_DP = 48;
    private static final int RING_COLOR = 0xFFDDDDDD;//底环颜色
    private static final int PROGRESS_COLOR = 0xFF3F9FE0;//进度颜色
    private static final int TEXT_COLOR = 0xFF3F9FE0;

    private Paint ringPaint;
    private Paint progressPaint;
    private Paint textPaint;
    private final RectF arcRect = new RectF();
    private float density;

    public RoundProgressBarWidthNumber(Context context) {
        this(context, null);
    }

    public RoundProgressBarWidthNumber(Context context, AttributeSet attrs) {
        // The horizontal style is determinate, so setProgress is not ignored as it is for the
        // default spinner style; its bar drawable is never drawn (onDraw draws the ring).
        super(context, attrs, android.R.attr.progressBarStyleHorizontal);
        init();
    }

    private void init() {
        density = getResources().getDisplayMetrics().density;
        // Progress values are kept and read back by getPercent only while the bar is not
        // indeterminate.
        setIndeterminate(false);
        ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        ringPaint.setStyle(Paint.Style.STROKE);
        ringPaint.setColor(RING_COLOR);
        progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        progressPaint.setStyle(Paint.Style.STROKE);
        progressPaint.setStrokeCap(Paint.Cap.ROUND);
        progressPaint.setColor(PROGRESS_COLOR);
        textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setColor(TEXT_COLOR);
        textPaint.setTextAlign(Paint.Align.CENTER);
    }

    @Override
    public synchronized void setProgress(int progress) {
        super.setProgress(progress);
        //可能在后台线程调用
        postInvalidate();
    }

    @Override
    protected synchronized void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // At density 3 this asks for 144 px plus padding; resolveSize keeps it within an AT_MOST
        // limit and yields to an EXACTLY size.
        int defaultSize = (int) (DEFAULT_SIZE_DP * density);
        int width = resolveSize(defaultSize + getPaddingLeft() + getPaddingRight(), widthMeasureSpec);
        int height = resolveSize(defaultSize + getPaddingTop() + getPaddingBottom(), heightMeasureSpec);
        setMeasuredDimension(width, height);
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        int contentWidth = getWidth() - getPaddingLeft() - getPaddingRight();
        int contentHeight = getHeight() - getPaddingTop() - getPaddingBottom();
        float diameter = Math.min(contentWidth, contentHeight);
        if (diameter <= 0) {
            return;
        }
        // The stroke is at least 2 dp; with a 144 px diameter it is about 10.3 px, and the radius
        // of about 66.9 keeps the centred stroke inside the content box.
        float stroke = Math.max(2 * density, diameter / 14f);
        float radius = (diameter - stroke) / 2f;
        float cx = getPaddingLeft() + contentWidth / 2f;
        float cy = getPaddingTop() + contentHeight / 2f;

        ringPaint.setStrokeWidth(stroke);
        progressPaint.setStrokeWidth(stroke);
        canvas.drawCircle(cx, cy, radius, ringPaint);

        int percent = getPercent();
        // The sweep is 3.6 degrees per percent from 12 o'clock, so 25% draws 90 degrees, ending at
        // 3 o'clock.
        arcRect.set(cx - radius, cy - radius, cx + radius, cy + radius);
        //从12点方向顺时针画
        canvas.drawArc(arcRect, -90, 360f * percent / 100f, false, progressPaint);

        textPaint.setTextSize(diameter / 4f);
        Paint.FontMetrics fm = textPaint.getFontMetrics();
        // Ascent is negative and descent positive, so subtracting their mean centres the text;
        // ascent -28 and descent 7 put the baseline at cy + 10.5.
        float baseline = cy - (fm.ascent + fm.descent) / 2f;
        canvas.drawText(percent + "%", cx, baseline, textPaint);
    }

    private int getPercent() {
        int max = getMax();
        // A max of zero or less yields 0 instead of dividing by zero.
        if (max <= 0) {
            return 0;
        }
        // Multiplying as long keeps large progress values from overflowing; progress 37 of max 200
        // truncates to 18.
        int percent = (int) (getProgress() * 100L / max);
        return Math.max(0, Math.min(100, percent));
    }
}
