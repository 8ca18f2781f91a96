/*
 * Stand-in for the date picker library's calendar view (cn.aigestudio.datepicker.views.DatePicker),
 * which is not served: a plain month grid written from its callers. A title with the previous and
 * next month buttons, the weekday names of the default locale, and the month's days; in DPMode.SINGLE
 * a tap on a day marks it and reports it to the listener as "yyyy-M-d" (e.g. "2024-5-3"). Each day
 * cell carries that text as its tag.
 */
package cn.aigestudio.datepicker.views;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.text.DateFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import cn.aigestudio.datepicker.cons.DPMode;

public class DatePicker extends LinearLayout {

    /** Hears the day picked. */
    public interface a {
        /** date: the day picked, "yyyy-M-d" with the month from 1. */
        void onDatePicked(String date);
    }

    private static final int WEEKS = 6;
    private static final int PICKED_COLOR = 0xFF3F9FE0;

    private final TextView title;
    private final TextView[] cells = new TextView[WEEKS * 7];
    private int year;
    /** The month shown, from 1. */
    private int month;
    private DPMode mode;
    private a listener;
    /** The day picked ("yyyy-M-d"), or null. */
    private String picked;

    public DatePicker(Context context) {
        this(context, null);
    }

    public DatePicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);

        LinearLayout header = new LinearLayout(context);
        header.setGravity(Gravity.CENTER_VERTICAL);
        header.addView(button("‹", -1));
        title = text(18);
        title.setTypeface(Typeface.DEFAULT_BOLD);
        header.addView(title, new LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        header.addView(button("›", 1));
        addView(header, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        String[] weekdays = new DateFormatSymbols(Locale.getDefault()).getShortWeekdays();
        LinearLayout names = row();
        for (int day = Calendar.SUNDAY; day <= Calendar.SATURDAY; day++) {
            TextView name = text(12);
            name.setText(weekdays[day]);
            names.addView(name, cellParams());
        }
        for (int week = 0; week < WEEKS; week++) {
            LinearLayout days = row();
            for (int day = 0; day < 7; day++) {
                TextView cell = text(16);
                cell.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        pick((String) v.getTag());
                    }
                });
                cells[week * 7 + day] = cell;
                days.addView(cell, cellParams());
            }
        }

        Calendar today = Calendar.getInstance();
        setDate(today.get(Calendar.YEAR), today.get(Calendar.MONTH) + 1);
    }

    /** Shows this month (from 1) of this year. */
    public void setDate(int year, int month) {
        Calendar first = Calendar.getInstance();
        first.clear();
        first.set(year, month - 1, 1);
        this.year = first.get(Calendar.YEAR);
        this.month = first.get(Calendar.MONTH) + 1;
        show(first);
    }

    public void setMode(DPMode mode) {
        this.mode = mode;
    }

    public void setOnDatePickedListener(a listener) {
        this.listener = listener;
    }

    private void show(Calendar first) {
        boolean chinese = "zh".equals(Locale.getDefault().getLanguage());
        title.setText(new SimpleDateFormat(chinese ? "yyyy年M月" : "MMMM yyyy", Locale.getDefault())
                .format(first.getTime()));
        Calendar today = Calendar.getInstance();
        String todayText = date(today.get(Calendar.YEAR), today.get(Calendar.MONTH) + 1,
                today.get(Calendar.DAY_OF_MONTH));
        int offset = first.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY;
        int days = first.getActualMaximum(Calendar.DAY_OF_MONTH);
        for (int i = 0; i < cells.length; i++) {
            TextView cell = cells[i];
            int day = i - offset + 1;
            if (day < 1 || day > days) {
                cell.setText("");
                cell.setTag(null);
                cell.setClickable(false);
                cell.setBackgroundColor(Color.TRANSPARENT);
                continue;
            }
            String text = date(year, month, day);
            cell.setText(String.valueOf(day));
            cell.setTag(text);
            cell.setClickable(true);
            cell.setTypeface(text.equals(todayText) ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT);
            cell.setBackgroundColor(text.equals(picked) ? PICKED_COLOR : Color.TRANSPARENT);
        }
    }

    private void pick(String date) {
        if (date == null || mode != DPMode.SINGLE) {
            return;
        }
        picked = date;
        for (TextView cell : cells) {
            cell.setBackgroundColor(date.equals(cell.getTag()) ? PICKED_COLOR : Color.TRANSPARENT);
        }
        if (listener != null) {
            listener.onDatePicked(date);
        }
    }

    private static String date(int year, int month, int day) {
        return year + "-" + month + "-" + day;
    }

    /** A button that moves the grid by this many months. */
    private TextView button(String text, final int months) {
        TextView button = text(20);
        button.setText(text);
        int padding = dp(12);
        button.setPadding(padding, padding / 2, padding, padding / 2);
        button.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                setDate(year, month + months);
            }
        });
        return button;
    }

    private TextView text(int sp) {
        TextView text = new TextView(getContext());
        text.setGravity(Gravity.CENTER);
        text.setTextSize(TypedValue.COMPLEX_UNIT_SP, sp);
        return text;
    }

    private LinearLayout row() {
        LinearLayout row = new LinearLayout(getContext());
        addView(row, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return row;
    }

    private LayoutParams cellParams() {
        return new LayoutParams(0, dp(40), 1);
    }

    private int dp(int dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
    }
}
