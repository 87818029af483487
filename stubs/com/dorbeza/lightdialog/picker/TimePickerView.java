// Stand-in for TimePickerView (com.dorbeza.lightdialog): only the members this app calls.
package com.dorbeza.lightdialog.picker;

import android.content.Context;
import android.widget.NumberPicker;

import java.util.Calendar;
import java.util.Date;

/** Wheels for the fields of its Type; "确定" reports the picked date (fields not shown are at their minimum). */
public class TimePickerView extends BasePickerView {
    public enum Type { ALL, YEAR_MONTH_DAY, YEAR_MONTH }

    public interface OnTimeSelectListener {
        void onTimeSelect(Date date);
    }

    private final NumberPicker year, month, day, hour, minute;
    private int startYear = 1900, endYear = 2100;
    private boolean cyclic = true;
    private OnTimeSelectListener listener;

    public TimePickerView(Context context, Type type) {
        super(context);
        year = addWheel();
        month = addWheel();
        day = type == Type.YEAR_MONTH ? null : addWheel();
        hour = type == Type.ALL ? addWheel() : null;
        minute = type == Type.ALL ? addWheel() : null;
        month.setMinValue(1);
        month.setMaxValue(12);
        if (hour != null) {
            hour.setMaxValue(23);
            minute.setMaxValue(59);
        }
        NumberPicker.OnValueChangeListener dayRange = (p, o, n) -> updateDayRange();
        year.setOnValueChangedListener(dayRange);
        month.setOnValueChangedListener(dayRange);
        setTime(null);
    }

    private void updateDayRange() {
        if (day == null) return;
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(year.getValue(), month.getValue() - 1, 1);
        day.setMinValue(1);
        day.setMaxValue(c.getActualMaximum(Calendar.DAY_OF_MONTH));
        day.setWrapSelectorWheel(cyclic);
    }

    /** Shows the given date on the wheels; null shows now. */
    public void setTime(Date date) {
        Calendar time = Calendar.getInstance();
        if (date != null) time.setTime(date);
        year.setMinValue(startYear);
        year.setMaxValue(endYear);
        year.setValue(Math.max(startYear, Math.min(endYear, time.get(Calendar.YEAR))));
        month.setValue(time.get(Calendar.MONTH) + 1);
        updateDayRange();
        if (day != null) day.setValue(time.get(Calendar.DAY_OF_MONTH));
        if (hour != null) {
            hour.setValue(time.get(Calendar.HOUR_OF_DAY));
            minute.setValue(time.get(Calendar.MINUTE));
        }
        setCyclic(cyclic);
    }

    /** The date the wheels show. */
    public Date getTime() {
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(year.getValue(), month.getValue() - 1, 1,
                hour == null ? 0 : hour.getValue(), minute == null ? 0 : minute.getValue());
        if (day != null) c.set(Calendar.DAY_OF_MONTH, Math.min(day.getValue(), c.getActualMaximum(Calendar.DAY_OF_MONTH)));
        return c.getTime();
    }

    /** The years the year wheel offers. */
    public void setRange(int startYear, int endYear) {
        this.startYear = startYear;
        this.endYear = endYear;
        setTime(getTime());
    }

    public void setCyclic(boolean cyclic) {
        this.cyclic = cyclic;
        for (NumberPicker wheel : new NumberPicker[]{year, month, day, hour, minute}) {
            if (wheel != null) wheel.setWrapSelectorWheel(cyclic);
        }
    }

    public boolean isCyclic() {
        return cyclic;
    }

    public void setOnTimeSelectListener(OnTimeSelectListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onConfirm() {
        if (listener != null) listener.onTimeSelect(getTime());
    }
}
