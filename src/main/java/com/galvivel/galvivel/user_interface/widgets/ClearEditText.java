/*
 * Adds a clear button to a text field, drawn in code and installed as the right compound drawable
 * only while the field holds text. A text watcher calls updateClearIcon after every edit, and init
 * calls it once for text already set by the layout; clearShowing records whether the button is
 * currently installed. onTouchEvent takes every touch that lands in the strip right of the text
 * while the button shows, and clears the field on release, which runs the watcher again and
 * removes the button.
 */
package com.galvivel.galvivel.user_interface.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.EditText;

/**
 * An input box with a clear button at its right end. The button shows while there is text, and a
 * tap on it empties the box (text watchers see the change as usual).
 */
public class ClearEditText extends EditText {

    private Drawable clearDrawable;//右侧的清除按钮
    private boolean clearShowing;

    public ClearEditText(Context context) {
        super(context);
        init();
    }

    public ClearEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        float density = getResources().getDisplayMetrics().density;
        // The side is the larger of the text size and 16 dp, so at density 2 with 28 px text it is
        // max(28, 32) = 32 px.
        int size = (int) Math.max(getTextSize(), 16 * density);
        clearDrawable = new ClearDrawable();
        // setCompoundDrawables draws with the bounds already set on the drawable, and
        // ClearDrawable reports no intrinsic size, so the bounds must be set here.
        clearDrawable.setBounds(0, 0, size, size);
        // A gap set by the layout is kept; only a zero gap is raised to 4 dp.
        if (getCompoundDrawablePadding() == 0) {
            setCompoundDrawablePadding((int) (4 * density));
        }
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                updateClearIcon();
            }
        });
        //布局里可能已经设置了文字
        updateClearIcon();
    }

    /**
     * Shows the clear button when there is text and hides it otherwise, keeping the other
     * compound drawables.
     */
    private void updateClearIcon() {
        boolean show = getText() != null && getText().length() > 0;
        // Returning when nothing changed avoids resetting the compound drawables on every
        // keystroke.
        if (show == clearShowing) {
            return;
        }
        clearShowing = show;
        Drawable[] drawables = getCompoundDrawables();
        // The array is ordered left, top, right, bottom; the left, top and bottom drawables are
        // passed back as they were.
        setCompoundDrawables(drawables[0], drawables[1], show ? clearDrawable : null, drawables[3]);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Down and move events on the button are consumed too, so the cursor does not move and the
        // view still receives the later ACTION_UP.
        if (clearShowing && isOnClearButton(event)) {
            //点在清除按钮上：抬起时清空，不移动光标
            if (event.getAction() == MotionEvent.ACTION_UP) {
                setText("");
            }
            return true;
        }
        return super.onTouchEvent(event);
    }

    private boolean isOnClearButton(MotionEvent event) {
        float x = event.getX();
        // Total right padding spans the drawable, its gap and the plain padding, so with width 300
        // and 48 total the button area is x from 252 to 300.
        return x >= getWidth() - getTotalPaddingRight() && x <= getWidth();
    }

    /**
     * The clear button drawn in code: a grey disc with a white cross.
     */
    private static class ClearDrawable extends Drawable {

        private final Paint discPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final Paint crossPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

        ClearDrawable() {
            discPaint.setColor(0xFFBBBBBB);
            crossPaint.setColor(0xFFFFFFFF);
            crossPaint.setStyle(Paint.Style.STROKE);
            crossPaint.setStrokeCap(Paint.Cap.ROUND);
        }

        @Override
        public void draw(Canvas canvas) {
            Rect b = getBounds();
            float cx = b.exactCenterX();
            float cy = b.exactCenterY();
            // Radius is half the shorter side and each arm 0.4 of it; with 32 px bounds r = 16,
            // arm = 6.4 and the stroke is 3.2.
            float r = Math.min(b.width(), b.height()) / 2f;
            canvas.drawCircle(cx, cy, r, discPaint);
            float arm = r * 0.4f;
            crossPaint.setStrokeWidth(Math.max(1f, r / 5f));
            canvas.drawLine(cx - arm, cy - arm, cx + arm, cy + arm, crossPaint);
            canvas.drawLine(cx - arm, cy + arm, cx + arm, cy - arm, crossPaint);
        }

        @Override
        public void setAlpha(int alpha) {
            discPaint.setAlpha(alpha);
            crossPaint.setAlpha(alpha);
            invalidateSelf();
        }

        @Override
        public void setColorFilter(ColorFilter colorFilter) {
            // The filter is set on the disc paint alone; the cross keeps its white paint.
            discPaint.setColorFilter(colorFilter);
            invalidateSelf();
        }

        @Override
        public int getOpacity() {
            // Translucent, because the corners outside the disc stay transparent.
            return PixelFormat.TRANSLUCENT;
        }
    }
}
