package com.galvivel.galvivel.user_interface.widgets;

import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

/**
 * The menu icon of the main page: three bars (parameter 0, menu closed) that turn into an arrow
 * pointing left (parameter 1, menu open). SlidingMenu sets the parameter as the menu slides, so
 * the icon follows the menu; values in between draw the morph.
 */
public class DrawerArrowDrawable extends Drawable {

    private static final int SIZE_DP = 24;

    /**
     * Both pictures on a unit square, one line per row: {x1, y1, x2, y2}. The top bar becomes the
     * upper half of the arrow head, the middle bar the shaft and the bottom bar the lower half.
     */
    private static final float[][] BARS = {
            {0.17f, 0.29f, 0.83f, 0.29f},
            {0.17f, 0.50f, 0.83f, 0.50f},
            {0.17f, 0.71f, 0.83f, 0.71f}};
    private static final float[][] ARROW = {
            {0.19f, 0.50f, 0.50f, 0.19f},
            {0.19f, 0.50f, 0.83f, 0.50f},
            {0.19f, 0.50f, 0.50f, 0.81f}};

    private final Paint linePaint;
    private final int size;
    private final float minStroke;

    private float parameter;//0=三条横线，1=箭头
    private float pendingParameter;
    private boolean changeParams = true;
    private boolean movedWhileHeld;

    public DrawerArrowDrawable(Resources resources) {
        float density = resources.getDisplayMetrics().density;
        size = (int) (SIZE_DP * density + 0.5f);
        minStroke = 2 * density;
        linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setStrokeCap(Paint.Cap.ROUND);
        linePaint.setColor(0xFF000000);
    }

    public void setStrokeColor(int color) {
        linePaint.setColor(color);
        invalidateSelf();
    }

    /**
     * @param parameter 0 draws the three bars, 1 the arrow, a value in between the morph; it is
     *                  clamped to 0..1.
     */
    public void setParameter(float parameter) {
        parameter = Math.max(0f, Math.min(1f, parameter));
        pendingParameter = parameter;
        // Held still (setChangeParams(false)): the picture waits while the menu moves and catches
        // up once the menu has come to rest, fully open or fully closed; then it follows again.
        if (!changeParams) {
            boolean atRest = parameter == 0f || parameter == 1f;
            if (!atRest) {
                movedWhileHeld = true;
                return;
            }
            if (!movedWhileHeld && parameter == this.parameter) {
                return;
            }
            changeParams = true;
            movedWhileHeld = false;
        }
        if (this.parameter != parameter) {
            this.parameter = parameter;
            invalidateSelf();
        }
    }

    /**
     * @param changeParams true (the default): the picture follows every setParameter. false: it
     *                     stays as it is while the menu moves and jumps to the end picture when
     *                     the menu comes to rest (parameter 0 or 1), after which it follows
     *                     again.
     */
    public void setChangeParams(boolean changeParams) {
        this.changeParams = changeParams;
        movedWhileHeld = false;
        if (changeParams && pendingParameter != parameter) {
            parameter = pendingParameter;
            invalidateSelf();
        }
    }

    @Override
    public void draw(Canvas canvas) {
        Rect b = getBounds();
        float side = Math.min(b.width(), b.height());
        if (side <= 0) {
            return;
        }
        float left = b.exactCenterX() - side / 2f;
        float top = b.exactCenterY() - side / 2f;
        linePaint.setStrokeWidth(Math.max(minStroke, side / 12f));
        for (int i = 0; i < BARS.length; i++) {
            float x1 = lerp(BARS[i][0], ARROW[i][0]);
            float y1 = lerp(BARS[i][1], ARROW[i][1]);
            float x2 = lerp(BARS[i][2], ARROW[i][2]);
            float y2 = lerp(BARS[i][3], ARROW[i][3]);
            canvas.drawLine(left + x1 * side, top + y1 * side, left + x2 * side, top + y2 * side, linePaint);
        }
    }

    private float lerp(float from, float to) {
        return from + (to - from) * parameter;
    }

    @Override
    public int getIntrinsicWidth() {
        return size;
    }

    @Override
    public int getIntrinsicHeight() {
        return size;
    }

    @Override
    public void setAlpha(int alpha) {
        linePaint.setAlpha(alpha);
        invalidateSelf();
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        linePaint.setColorFilter(colorFilter);
        invalidateSelf();
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
