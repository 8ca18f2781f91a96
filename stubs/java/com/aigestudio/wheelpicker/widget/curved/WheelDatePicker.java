/*
 * Stand-in for the wheel picker library's date wheels (com.aigestudio.wheelpicker.widget.curved.WheelDatePicker),
 * which is not served: year, month and day wheels (the day wheel follows the month's length); the
 * listener hears the date as "y-M-d" (e.g. "2024-5-3").
 */
package com.aigestudio.wheelpicker.widget.curved;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.NumberPicker;

import com.aigestudio.wheelpicker.core.AbstractWheelPicker;

import java.util.Calendar;

public class WheelDatePicker extends AbstractWheelPicker {

    private static final int FIRST_YEAR = 1900;
    private static final int LAST_YEAR = 2100;

    private final NumberPicker year;
    private final NumberPicker month;
    private final NumberPicker day;

    public WheelDatePicker(Context context) {
        this(context, null);
    }

    public WheelDatePicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        year = wheel(FIRST_YEAR, LAST_YEAR, false);
        year.setWrapSelectorWheel(false);
        month = wheel(1, 12, false);
        day = wheel(1, 31, false);
        Calendar today = Calendar.getInstance();
        show(today.get(Calendar.YEAR), today.get(Calendar.MONTH) + 1, today.get(Calendar.DAY_OF_MONTH));
    }

    /** Turns the wheels to this date (month from 1); values out of range go to the nearest. */
    public void setCurrentDate(int year, int month, int day) {
        show(year, month, day);
        selectionSet();
    }

    private void show(int year, int month, int day) {
        turn(this.year, year);
        turn(this.month, month);
        fitDays();
        turn(this.day, day);
    }

    /** The day wheel ends at the last day of the month shown. */
    private void fitDays() {
        Calendar first = Calendar.getInstance();
        first.clear();
        first.set(year.getValue(), month.getValue() - 1, 1);
        day.setMaxValue(first.getActualMaximum(Calendar.DAY_OF_MONTH));
    }

    @Override
    protected void changed(NumberPicker wheel) {
        if (wheel != day) {
            fitDays();
        }
    }

    @Override
    protected String selection() {
        return year.getValue() + "-" + month.getValue() + "-" + day.getValue();
    }
}
