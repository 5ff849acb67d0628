// Stand-in for the Android-PickerView library (WheelTime): a working replacement with only the members this app calls.
package com.bigkoo.pickerview.view;

import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.bigkoo.pickerview.adapter.ArrayWheelAdapter;
import com.bigkoo.pickerview.listener.ISelectTimeCallback;
import com.contrarywind.listener.OnItemSelectedListener;
import com.contrarywind.view.WheelView;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/**
 * Six wheels (year, month, day, hour, minute, second) inside the given view; type[] says which
 * show. The view's WheelView children are used in that order when it has six; otherwise the view
 * (a ViewGroup) gets six new wheels in a row. Months and days follow the year and month and stay
 * inside the range; getTime() gives the selection as "yyyy-MM-dd HH:mm:ss" (see dateFormat).
 */
public class WheelTime {
    public static DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);

    private final WheelView[] wheels = new WheelView[6];
    private final int[] values = new int[6];
    private final int[] minValue = new int[6];
    private int startYear = 1900, startMonth = 1, startDay = 1;
    private int endYear = 2100, endMonth = 12, endDay = 31;
    private ISelectTimeCallback selectChangeCallback;

    /**
     * Android-PickerView's WheelTime looks up its six wheels by their ids with findViewById. This
     * stub instead takes the view's WheelView descendants in tree order when there are at least
     * six, or otherwise adds six new wheels in a horizontal LinearLayout.
     */
    public WheelTime(View view, boolean[] type, int gravity, int textSize) {
        List<WheelView> found = new ArrayList<>();
        collectWheels(view, found);
        ViewGroup group = view instanceof ViewGroup ? (ViewGroup) view : null;
        ViewGroup row = null;
        if (found.size() < 6 && group != null) {
            if (group instanceof LinearLayout && group.getChildCount() == 0) {
                row = group;
                ((LinearLayout) row).setOrientation(LinearLayout.HORIZONTAL);
            } else {
                row = new LinearLayout(view.getContext());
                group.addView(row, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            }
        }
        for (int i = 0; i < 6; i++) {
            WheelView w;
            if (found.size() >= 6) {
                w = found.get(i);
            } else {
                w = new WheelView(view.getContext());
                if (row != null) {
                    row.addView(w, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
                }
            }
            w.setGravity(gravity);
            w.setTextSize(textSize);
            w.setVisibility(type != null && i < type.length && type[i] ? View.VISIBLE : View.GONE);
            final int column = i;
            w.setOnItemSelectedListener(new OnItemSelectedListener() {
                @Override
                public void onItemSelected(int index) {
                    values[column] = minValue[column] + index;
                    refresh();
                    if (selectChangeCallback != null) selectChangeCallback.onTimeSelectChanged();
                }
            });
            wheels[i] = w;
        }
        Calendar now = Calendar.getInstance();
        values[0] = now.get(Calendar.YEAR);
        values[1] = now.get(Calendar.MONTH) + 1;
        values[2] = now.get(Calendar.DAY_OF_MONTH);
        refresh();
    }

    private static void collectWheels(View v, List<WheelView> out) {
        if (v instanceof WheelView) {
            out.add((WheelView) v);
        } else if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) collectWheels(g.getChildAt(i), out);
        }
    }

    public void setRangDate(Calendar startDate, Calendar endDate) {
        if (startDate != null) {
            startYear = startDate.get(Calendar.YEAR);
            startMonth = startDate.get(Calendar.MONTH) + 1;
            startDay = startDate.get(Calendar.DAY_OF_MONTH);
        }
        if (endDate != null) {
            endYear = endDate.get(Calendar.YEAR);
            endMonth = endDate.get(Calendar.MONTH) + 1;
            endDay = endDate.get(Calendar.DAY_OF_MONTH);
        }
        refresh();
    }

    /** month is 0-based; out-of-range values are clamped into the range. */
    public void setPicker(int year, int month, int day) {
        setPicker(year, month, day, values[3], values[4], values[5]);
    }

    public void setPicker(int year, int month, int day, int h, int m, int s) {
        values[0] = year;
        values[1] = month + 1;
        values[2] = day;
        values[3] = h;
        values[4] = m;
        values[5] = s;
        refresh();
    }

    /** Rebuilds each wheel's items for the current year and month and clamps the selection. */
    private void refresh() {
        int[] lo = new int[6];
        int[] hi = new int[6];
        lo[0] = startYear;
        hi[0] = endYear;
        values[0] = clamp(values[0], lo[0], hi[0]);
        lo[1] = values[0] == startYear ? startMonth : 1;
        hi[1] = values[0] == endYear ? endMonth : 12;
        values[1] = clamp(values[1], lo[1], hi[1]);
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(values[0], values[1] - 1, 1);
        int days = c.getActualMaximum(Calendar.DAY_OF_MONTH);
        lo[2] = values[0] == startYear && values[1] == startMonth ? startDay : 1;
        hi[2] = values[0] == endYear && values[1] == endMonth ? Math.min(endDay, days) : days;
        values[2] = clamp(values[2], lo[2], hi[2]);
        hi[3] = 23;
        hi[4] = 59;
        hi[5] = 59;
        for (int i = 3; i < 6; i++) values[i] = clamp(values[i], 0, hi[i]);
        for (int i = 0; i < 6; i++) {
            WheelView w = wheels[i];
            if (w.getAdapter() == null || minValue[i] != lo[i] || w.getAdapter().getItemsCount() != hi[i] - lo[i] + 1) {
                List<Integer> items = new ArrayList<>();
                for (int v = lo[i]; v <= hi[i]; v++) items.add(v);
                w.setAdapter(new ArrayWheelAdapter<>(items));
                minValue[i] = lo[i];
            }
            if (w.getCurrentItem() != values[i] - lo[i]) w.setCurrentItem(values[i] - lo[i]);
        }
    }

    private static int clamp(int v, int lo, int hi) {
        return Math.max(lo, Math.min(v, Math.max(lo, hi)));
    }

    public String getTime() {
        return String.format(Locale.US, "%04d-%02d-%02d %02d:%02d:%02d",
                values[0], values[1], values[2], values[3], values[4], values[5]);
    }

    public void setLineSpacingMultiplier(float lineSpacingMultiplier) {
        for (WheelView w : wheels) w.setLineSpacingMultiplier(lineSpacingMultiplier);
    }

    public void setDividerColor(int dividerColor) {
        for (WheelView w : wheels) w.setDividerColor(dividerColor);
    }

    public void setTextColorCenter(int textColorCenter) {
        for (WheelView w : wheels) w.setTextColorCenter(textColorCenter);
    }

    public void setTextColorOut(int textColorOut) {
        for (WheelView w : wheels) w.setTextColorOut(textColorOut);
    }

    public void setCyclic(boolean cyclic) {
        for (WheelView w : wheels) w.setCyclic(cyclic);
    }

    public void setItemsVisible(int itemsVisibleCount) {
        for (WheelView w : wheels) w.setItemsVisible(itemsVisibleCount);
    }

    public void setLabels(String labelYear, String labelMonth, String labelDay, String labelHours, String labelMins, String labelSeconds) {
        String[] labels = {labelYear, labelMonth, labelDay, labelHours, labelMins, labelSeconds};
        for (int i = 0; i < 6; i++) wheels[i].setLabel(labels[i]);
    }

    public void isCenterLabel(boolean isCenterLabel) {
        for (WheelView w : wheels) w.isCenterLabel(isCenterLabel);
    }

    public void setSelectChangeCallback(ISelectTimeCallback selectChangeCallback) {
        this.selectChangeCallback = selectChangeCallback;
    }
}
