/*
 * The letter bar beside the contacts list: A to Z and "#" drawn one under another. Touching or
 * dragging over it reports the letter under the finger (once per change) to the listener, which
 * scrolls the list, and shows that letter large in the TextView given by setTextView until the
 * finger lifts.
 */
package com.galvivel.galvivel.view.module_contacks.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

public class SortBar extends View {
    /**
     * 字母表，"#"放在最后（非字母开头的联系人）
     */
    private static final String[] LETTERS = {"A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K",
            "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z", "#"};

    /**
     * Told each time the letter under the finger changes; it may be null.
     */
    private OnTouchingLetterChangedListener onTouchingLetterChangedListener;
    /**
     * 当前按下的字母下标，-1表示没有按下
     */
    private int choose = -1;
    /**
     * One Paint serves every letter, so colour and boldness are set afresh for each letter drawn.
     */
    private Paint paint = new Paint();
    /**
     * 显示当前字母的提示框，可以为空
     */
    private TextView textView;

    public SortBar(Context context) {
        super(context);
        init();
    }

    public SortBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public SortBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        paint.setAntiAlias(true);
        paint.setTextAlign(Paint.Align.CENTER);
        // The size is 12 sp, so the letters follow the user's font-size setting.
        paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12, getResources().getDisplayMetrics()));
    }

    /**
     * 设置显示当前字母的提示框；它在手指抬起后隐藏
     */
    public void setTextView(TextView textView) {
        this.textView = textView;
    }

    public void setOnTouchingLetterChangedListener(OnTouchingLetterChangedListener onTouchingLetterChangedListener) {
        this.onTouchingLetterChangedListener = onTouchingLetterChangedListener;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Text align CENTER makes width / 2 the horizontal centre of each letter.
        int width = getWidth();
        // 每个字母占的高度
        float singleHeight = (getHeight() - getPaddingTop() - getPaddingBottom()) * 1.0f / LETTERS.length;
        Paint.FontMetrics fm = paint.getFontMetrics();
        for (int i = 0; i < LETTERS.length; i++) {
            // The chosen letter is drawn blue and bold; with choose at -1, every letter stays
            // grey.
            paint.setColor(i == choose ? Color.rgb(47, 109, 174) : Color.GRAY);
            paint.setFakeBoldText(i == choose);
            // 文字在自己那一格里垂直居中
            float y = getPaddingTop() + singleHeight * i + singleHeight / 2 - (fm.ascent + fm.descent) / 2;
            canvas.drawText(LETTERS[i], width / 2f, y, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getAction();
        float contentHeight = getHeight() - getPaddingTop() - getPaddingBottom();
        // 手指所在的字母下标，拖出上下边界时取第一个或最后一个
        int c = contentHeight <= 0 ? 0 : (int) ((event.getY() - getPaddingTop()) / contentHeight * LETTERS.length);
        // Clamping turns positions above or below the bar into "A" or "#".
        c = Math.max(0, Math.min(LETTERS.length - 1, c));
        switch (action) {
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                setBackgroundColor(Color.TRANSPARENT);
                // Lifting or cancelling clears the highlight and hides the hint without calling
                // the listener.
                choose = -1;
                if (textView != null) {
                    textView.setVisibility(View.INVISIBLE);
                }
                invalidate();
                break;
            default:
                // 按下或滑动：字母变了才通知；拖动期间父容器不得抢走手势
                if (action == MotionEvent.ACTION_DOWN && getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                // A light dark tint marks the bar while it is touched.
                setBackgroundColor(Color.argb(0x33, 0, 0, 0));
                // Because choose is -1 after every lift, the first touch of a gesture always
                // reports its letter.
                if (choose != c) {
                    choose = c;
                    if (onTouchingLetterChangedListener != null) {
                        onTouchingLetterChangedListener.onTouchingLetterChanged(LETTERS[c]);
                    }
                    if (textView != null) {
                        textView.setText(LETTERS[c]);
                        textView.setVisibility(View.VISIBLE);
                    }
                    invalidate();
                }
                break;
        }
        // Consuming every event, ACTION_DOWN included, keeps the rest of the gesture coming to
        // this view.
        return true;
    }

    /**
     * 触摸的字母改变时的回调
     */
    public interface OnTouchingLetterChangedListener {
        /**
         * s is always one entry of LETTERS.
         */
        void onTouchingLetterChanged(String s);
    }
}
