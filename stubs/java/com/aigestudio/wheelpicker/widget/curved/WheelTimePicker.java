/*
 * Stand-in for the wheel picker library's time wheels (com.aigestudio.wheelpicker.widget.curved.WheelTimePicker),
 * which is not served: hour (0-23) and minute wheels; the listener hears the time as "H:m" (e.g. "9:5").
 */
package com.aigestudio.wheelpicker.widget.curved;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.NumberPicker;

import com.aigestudio.wheelpicker.core.AbstractWheelPicker;

import java.util.Calendar;

public class WheelTimePicker extends AbstractWheelPicker {

    private final NumberPicker hour;
    private final NumberPicker minute;

    public WheelTimePicker(Context context) {
        this(context, null);
    }

    public WheelTimePicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        hour = wheel(0, 23, true);
        minute = wheel(0, 59, true);
        Calendar now = Calendar.getInstance();
        hour.setValue(now.get(Calendar.HOUR_OF_DAY));
        minute.setValue(now.get(Calendar.MINUTE));
    }

    /** Turns the wheels to this time; values out of range go to the nearest. */
    public void setCurrentTime(int hour, int minute) {
        turn(this.hour, hour);
        turn(this.minute, minute);
        selectionSet();
    }

    @Override
    protected String selection() {
        return hour.getValue() + ":" + minute.getValue();
    }
}
