package com.live.voice_room.common.widget.mypicker;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.NonNull;

import com.live.voice_room.R;
import com.live.voice_room.common.data.DateBean;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * A bottom dialog with year, month and day wheels (the day wheel can be hidden to pick a month).
 * Dates after the maximum date (by default today) cannot be picked: the month and day wheels
 * shrink when the maximum year or month is chosen. Confirm reports the date as a DateBean with
 * unpadded month and day ("3", not "03"); cancel reports onCancel. Build it with Builder.
 */
public class DatePickerDialog extends Dialog {

    private static final int MIN_YEAR = 1900;

    public interface OnDateSelectedListener {
        void onDateSelected(DateBean dates);

        void onCancel();
    }

    private final Params params;
    private LoopView yearView;
    private LoopView monthView;
    private LoopView dayView;

    private DatePickerDialog(@NonNull Context context, Params params) {
        super(context);
        this.params = params;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.common_dialog_date_picker);
        Window window = getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            window.setGravity(Gravity.BOTTOM);
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
            lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            window.setAttributes(lp);
        }

        yearView = findViewById(R.id.loop_year);
        monthView = findViewById(R.id.loop_month);
        dayView = findViewById(R.id.loop_day);
        yearView.setNotLoop();
        monthView.setNotLoop();
        dayView.setNotLoop();
        dayView.setVisibility(params.hideDay ? View.GONE : View.VISIBLE);

        int year = Math.max(MIN_YEAR, Math.min(params.selectYear, params.maxYear));
        yearView.setArrayList(numbers(MIN_YEAR, params.maxYear), year - MIN_YEAR);
        updateMonths(params.selectMonth);
        updateDays(params.selectDay);

        yearView.setListener(position -> {
            updateMonths(monthView.getSelectedItem());
            updateDays(dayView.getSelectedItem());
        });
        monthView.setListener(position -> updateDays(dayView.getSelectedItem()));

        findViewById(R.id.tv_cancel).setOnClickListener(v -> {
            dismiss();
            if (params.listener != null) {
                params.listener.onCancel();
            }
        });
        findViewById(R.id.tv_confirm).setOnClickListener(v -> {
            dismiss();
            if (params.listener != null) {
                String day = params.hideDay ? "1" : String.valueOf(getDay());
                params.listener.onDateSelected(new DateBean(String.valueOf(getYear()), String.valueOf(getMonth()), day));
            }
        });
    }

    private int getYear() {
        return MIN_YEAR + yearView.getSelectedItem();
    }

    private int getMonth() {
        return monthView.getSelectedItem() + 1;
    }

    private int getDay() {
        return dayView.getSelectedItem() + 1;
    }

    /** Months 1..12, or 1..maxMonth in the maximum year; monthIndex is 0-based. */
    private void updateMonths(int monthIndex) {
        int last = getYear() == params.maxYear ? params.maxMonth : 12;
        monthView.setArrayList(numbers(1, last), monthIndex);
    }

    /** The days of the chosen month, up to maxDay in the maximum month; dayIndex is 0-based. */
    private void updateDays(int dayIndex) {
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(getYear(), getMonth() - 1, 1);
        int last = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
        if (getYear() == params.maxYear && getMonth() == params.maxMonth) {
            last = Math.min(last, params.maxDay);
        }
        dayView.setArrayList(numbers(1, last), dayIndex);
    }

    private static List<String> numbers(int from, int to) {
        List<String> list = new ArrayList<>();
        for (int i = from; i <= to; i++) {
            list.add(i < 10 ? "0" + i : String.valueOf(i));
        }
        return list;
    }

    private static class Params {
        int selectYear;
        int selectMonth;
        int selectDay;
        int maxYear;
        int maxMonth;
        int maxDay;
        boolean hideDay;
        OnDateSelectedListener listener;
    }

    public static class Builder {
        private final Context context;
        private final Params params = new Params();

        public Builder(Context context) {
            this.context = context;
            Calendar today = Calendar.getInstance();
            params.maxYear = today.get(Calendar.YEAR);
            params.maxMonth = today.get(Calendar.MONTH) + 1;
            params.maxDay = today.get(Calendar.DAY_OF_MONTH);
            params.selectYear = params.maxYear;
            params.selectMonth = params.maxMonth - 1;
            params.selectDay = params.maxDay - 1;
        }

        /** The preselected year, given as year - 1 (like month and day, one below the value). */
        public Builder setSelectYear(int yearMinusOne) {
            params.selectYear = yearMinusOne + 1;
            return this;
        }

        /** The preselected month, 0-based. */
        public Builder setSelectMonth(int month) {
            params.selectMonth = month;
            return this;
        }

        /** The preselected day, 0-based. */
        public Builder setSelectDay(int day) {
            params.selectDay = day;
            return this;
        }

        public Builder setMaxYear(int year) {
            params.maxYear = year;
            return this;
        }

        /** The last month of the maximum year, 1-based. */
        public Builder setMaxMonth(int month) {
            params.maxMonth = month;
            return this;
        }

        /** The last day of the maximum month, 1-based. */
        public Builder setMaxDay(int day) {
            params.maxDay = day;
            return this;
        }

        public Builder setOnDateSelectedListener(OnDateSelectedListener listener) {
            params.listener = listener;
            return this;
        }

        public Builder setHideDay() {
            params.hideDay = true;
            return this;
        }

        public DatePickerDialog create() {
            return new DatePickerDialog(context, params);
        }
    }
}
