/*
 * Stand-in for the wheel picker library's base view (com.aigestudio.wheelpicker.core.AbstractWheelPicker),
 * which is not served: written from its caller, a row of plain wheels (NumberPickers) whose selection,
 * as text, goes to the listener of setOnWheelChangeListener: once when the listener is set, and again
 * whenever a wheel or the code changes it.
 */
package com.aigestudio.wheelpicker.core;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

public abstract class AbstractWheelPicker extends LinearLayout {

    /** Hears the wheels. */
    public interface a {
        /** Not called: the plain wheels report no scroll offsets. */
        void onWheelScrolling(float deltaX, float deltaY);

        /** index: the selected item's position in the wheel that moved (the first wheel's when the
         *  listener is set or the code sets the selection); data: the whole selection as text. */
        void onWheelSelected(int index, String data);

        /** A wheel's scroll state, one of NumberPicker.OnScrollListener's SCROLL_STATE_ values. */
        void onWheelScrollStateChanged(int state);
    }

    private a listener;

    protected AbstractWheelPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
    }

    public void setOnWheelChangeListener(a listener) {
        this.listener = listener;
        selected(getChildCount() == 0 ? null : (NumberPicker) getChildAt(0));
    }

    /** The selection as text. */
    protected abstract String selection();

    /** Called when a wheel's value changed, before the listener hears it. */
    protected void changed(NumberPicker wheel) {
    }

    /** A new wheel of min..max (wrapping), added on the right; two-digit text when twoDigits. */
    protected NumberPicker wheel(int min, int max, boolean twoDigits) {
        NumberPicker wheel = new NumberPicker(getContext());
        wheel.setMinValue(min);
        wheel.setMaxValue(max);
        wheel.setWrapSelectorWheel(true);
        wheel.setDescendantFocusability(FOCUS_BLOCK_DESCENDANTS);
        if (twoDigits) {
            wheel.setFormatter(new NumberPicker.Formatter() {
                @Override
                public String format(int value) {
                    return String.format("%02d", value);
                }
            });
        }
        wheel.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                changed(picker);
                selected(picker);
            }
        });
        wheel.setOnScrollListener(new NumberPicker.OnScrollListener() {
            @Override
            public void onScrollStateChange(NumberPicker view, int scrollState) {
                if (listener != null) {
                    listener.onWheelScrollStateChanged(scrollState);
                }
            }
        });
        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        int margin = (int) (8 * getResources().getDisplayMetrics().density);
        params.setMargins(margin, 0, margin, 0);
        addView(wheel, params);
        return wheel;
    }

    /** Turns wheel to value, or to its nearest end when value is out of its range. */
    protected static void turn(NumberPicker wheel, int value) {
        wheel.setValue(Math.max(wheel.getMinValue(), Math.min(wheel.getMaxValue(), value)));
    }

    /** Tells the listener the selection, after the code set it. */
    protected void selectionSet() {
        selected(getChildCount() == 0 ? null : (NumberPicker) getChildAt(0));
    }

    private void selected(NumberPicker wheel) {
        if (listener != null) {
            listener.onWheelSelected(wheel == null ? -1 : wheel.getValue() - wheel.getMinValue(), selection());
        }
    }
}
