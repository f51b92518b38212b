/*
 * Builds a horizontal row of three NumberPicker wheels and keeps them consistent with mMin and
 * mMax through updateRanges, which every setter and every wheel change runs. updateRanges works
 * from the top down: the year first, then the months that year allows, then the days that year and
 * month allow, clamping each wheel's value into its new range. mMin starts at 1 January 1900 and
 * mMax at the moment of construction until setMinDate or setMaxDate change them.
 */
package com.belsanex.pancard.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import java.util.Calendar;

/**
 * Three wheels (day, month 1-12, year) for a date between a min and a max date. Moving a wheel
 * keeps the date inside the range and tells the listener the new date.
 */
public class DatePicker extends LinearLayout {

    public interface OnDateSelectedListener {
        void onDateSelected(int year, int month, int day);
    }

    /** One wheel; setSelected moves it to a value. */
    public class WheelPicker extends NumberPicker {

        WheelPicker(Context context) {
            super(context);
            // Each wheel change re-clamps all three wheels before the listener hears the date, so
            // the listener sees a date inside the range.
            setOnValueChangedListener((picker, oldVal, newVal) -> onWheelChanged());
        }

        /**
         * Reruns updateRanges so the other wheels narrow to match; the listener is not told.
         */
        public void setSelected(int value, boolean smooth) {
            setValue(value);
            updateRanges();
        }
    }

    public final WheelPicker mDayPicker;
    public final WheelPicker mMonthPicker;
    public final WheelPicker mYearPicker;

    private final Calendar mMin = Calendar.getInstance();
    private final Calendar mMax = Calendar.getInstance();
    private OnDateSelectedListener mListener;

    public DatePicker(Context context) {
        this(context, null);
    }

    public DatePicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        // Only the date fields are set; updateRanges compares only year, month and day.
        mMin.set(1900, Calendar.JANUARY, 1);
        mDayPicker = addWheel(context);
        mMonthPicker = addWheel(context);
        mYearPicker = addWheel(context);
        // The maximum is raised first so setValue can reach the current year; updateRanges then
        // sets the real range.
        mYearPicker.setMaxValue(mMax.get(Calendar.YEAR));
        mYearPicker.setValue(mMax.get(Calendar.YEAR));
        updateRanges();
    }

    private WheelPicker addWheel(Context context) {
        WheelPicker picker = new WheelPicker(context);
        picker.setWrapSelectorWheel(false);
        // Zero width with weight 1 gives the three wheels equal shares of the row.
        addView(picker, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        return picker;
    }

    public void setMinDate(long millis) {
        mMin.setTimeInMillis(millis);
        updateRanges();
    }

    public void setMaxDate(long millis) {
        mMax.setTimeInMillis(millis);
        updateRanges();
    }

    public int getYear() {
        return mYearPicker.getValue();
    }

    /** 1-based. */
    public int getMonth() {
        return mMonthPicker.getValue();
    }

    public int getDay() {
        return mDayPicker.getValue();
    }

    public void setOnDateSelectedListener(OnDateSelectedListener listener) {
        mListener = listener;
    }

    private void onWheelChanged() {
        updateRanges();
        if (mListener != null) {
            mListener.onDateSelected(getYear(), getMonth(), getDay());
        }
    }

    /** Narrows the month and day wheels to the range the chosen year and month allow. */
    private void updateRanges() {
        int minYear = mMin.get(Calendar.YEAR);
        int maxYear = mMax.get(Calendar.YEAR);
        int year = Math.max(minYear, Math.min(maxYear, mYearPicker.getValue()));
        mYearPicker.setMinValue(minYear);
        mYearPicker.setMaxValue(maxYear);
        mYearPicker.setValue(year);

        // Calendar.MONTH is 0-based, hence the +1; the month range narrows only in the min and max
        // years. For example, a max date in June caps that year at month 6.
        int minMonth = year == minYear ? mMin.get(Calendar.MONTH) + 1 : 1;
        int maxMonth = year == maxYear ? mMax.get(Calendar.MONTH) + 1 : 12;
        int month = Math.max(minMonth, Math.min(maxMonth, mMonthPicker.getValue()));
        mMonthPicker.setMinValue(minMonth);
        mMonthPicker.setMaxValue(maxMonth);
        mMonthPicker.setValue(month);

        Calendar c = Calendar.getInstance();
        // Cleared and set to the first of the chosen month so getActualMaximum gives that month's
        // length, for example 29 for February in a leap year.
        c.clear();
        c.set(year, month - 1, 1);
        // The day bounds from mMin and mMax apply only in their exact year and month.
        int minDay = year == minYear && month == minMonth ? mMin.get(Calendar.DAY_OF_MONTH) : 1;
        int maxDay = year == maxYear && month == maxMonth
                ? mMax.get(Calendar.DAY_OF_MONTH) : c.getActualMaximum(Calendar.DAY_OF_MONTH);
        // A day kept from a longer month is clamped, so 31 becomes 30 after switching to April.
        int day = Math.max(minDay, Math.min(maxDay, mDayPicker.getValue()));
        mDayPicker.setMinValue(minDay);
        mDayPicker.setMaxValue(maxDay);
        mDayPicker.setValue(day);
    }
}
