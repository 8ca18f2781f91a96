package com.galvivel.galvivel.user_interface.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * An input box drawn as a single line under the text, without the usual frame. A layout that
 * sets its own android:background keeps it; the line is drawn over it.
 */
public class LineEditText extends EditText {

    private static final String ANDROID_NS = "http://schemas.android.com/apk/res/android";
    private static final int LINE_COLOR = 0xFFCCCCCC;//未获得焦点时的线条颜色
    private static final int LINE_COLOR_FOCUSED = 0xFF3F9FE0;//获得焦点时的线条颜色

    private Paint linePaint;
    private float lineWidth;

    public LineEditText(Context context) {
        super(context);
        init(null);
    }

    public LineEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    private void init(AttributeSet attrs) {
        float density = getResources().getDisplayMetrics().density;
        lineWidth = Math.max(1f, density);
        linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setStrokeWidth(lineWidth);
        //没有在布局里指定背景时去掉默认的输入框背景，只留下划线
        if (attrs == null || attrs.getAttributeValue(ANDROID_NS, "background") == null) {
            setBackgroundResource(0);
            int padding = (int) (4 * density);
            setPadding(getPaddingLeft() + padding, getPaddingTop() + padding,
                    getPaddingRight() + padding, getPaddingBottom() + padding);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        linePaint.setColor(isFocused() ? LINE_COLOR_FOCUSED : LINE_COLOR);
        // The canvas is scrolled with the text, so the line follows the visible area.
        float left = getScrollX();
        float right = getScrollX() + getWidth();
        float y = getScrollY() + getHeight() - lineWidth / 2;
        canvas.drawLine(left, y, right, y, linePaint);
    }
}
