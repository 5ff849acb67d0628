/*
 * Shows a year-month-day wheel picker that allows dates from 1 January 1900 to 31 December of the
 * current year and reports the chosen date. Construction inflates the layout, wraps its timepicker
 * view in a WheelTime, then sets the range, the first selection, the colours and a change
 * callback. Each selection change parses WheelTime's text back into a Date and passes it to
 * onDateChangeListener, and getDate reads the same text when called. setCheckTime moves the
 * selection later, and setGuildUI replaces the colours.
 */
package com.live.voice_room.util

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.widget.LinearLayout
import androidx.core.content.ContextCompat
import com.bigkoo.pickerview.view.WheelTime
import com.live.voice_room.R
import java.util.Calendar
import java.util.Date

class DataPickView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {
    private lateinit var wheelTime: WheelTime
    fun setOnDateChangeListener(v: OnDateChangeListener) { onDateChangeListener = v }
    /**
     * Renames the JVM setter so it does not clash with setOnDateChangeListener above, which has
     * the same signature. Because it is lateinit, it must be set before the wheel's first
     * selection change, or the callback throws.
     */
    @set:JvmName("onDateChangeListenerSetValue")
    lateinit var onDateChangeListener: OnDateChangeListener

    init {
        init()
    }

    private fun init() {
        inflate(context, R.layout.widget_user_pick_date, this)
        wheelTime = WheelTime(
            findViewById(R.id.timepicker),
            booleanArrayOf(true, true, true, false, false, false), 17, 24
        )
        setTime()
    }

    private fun setTime() {
        val startDate = Calendar.getInstance()
        // Sets year, zero-based month and day through the indexed set operator, and keeps the
        // current time of day.
        startDate[1900, Calendar.JANUARY] = 1
        val endDate = Calendar.getInstance()
        endDate.time = Date()
        //获取今年年份
        val year = endDate[Calendar.YEAR]
        endDate[year, Calendar.DECEMBER] = 31
        wheelTime.setRangDate(startDate, endDate)
        // The first selection is 31 December two years back, for example Y-2 when the current year
        // is Y, because months are zero-based here.
        wheelTime.setPicker(year - 2, 11, 31, 0, 0, 0)
        //设置之间的行间距
        wheelTime.setLineSpacingMultiplier(1.3f)

        //设置分割线颜色
        wheelTime.setDividerColor(
            ContextCompat.getColor(
                context,
                R.color.color_text_white_trans_8
            )
        )
        //设置选中项颜色
        wheelTime.setTextColorCenter(
            ContextCompat.getColor(
                context,
                R.color.color_text_white
            )
        )
        //设置选中周围的几个item的字体颜色
        wheelTime.setTextColorOut(
            ContextCompat.getColor(
                context,
                R.color.color_text_white_trans_60
            )
        )
        wheelTime.setCyclic(false)
        wheelTime.setLabels("", "", "", "", "", "")
        wheelTime.isCenterLabel(false)
        wheelTime.setSelectChangeCallback {
            onDateChangeListener.onDateChange(
                WheelTime.dateFormat.parse(
                    wheelTime.getTime()
                )
            )
        }
        wheelTime.setTextColorCenter(
            ContextCompat.getColor(
                context,
                R.color.color_text_white
            )
        )
        wheelTime.setTextColorOut(
            ContextCompat.getColor(
                context,
                R.color.color_text_white_trans_60
            )
        )
    }

    interface OnDateChangeListener {
        fun onDateChange(date: Date)
    }

    fun getDate(): Date {
        // Throws if the wheel text cannot be parsed with WheelTime.dateFormat.
        return WheelTime.dateFormat.parse(wheelTime.getTime())!!
    }

    fun setGuildUI() {
        wheelTime.setLabels("", "", "", "", "", "")
        wheelTime.setTextColorCenter(
            Color.parseColor("#FFFFFF")
        )
        wheelTime.setTextColorOut(
            Color.parseColor("#B3B3B3")
        )
    }

    fun isShowLabel(isShow: Boolean) {
        if (!isShow)
            wheelTime.setLabels("", "", "", "", "", "")
    }

    fun setCheckTime(date: String) {
        // Expects year-month-day with a 1-based month, so parts 1990, 5 and 9 become
        // setPicker(1990, 4, 9). Text without '-' is ignored, and non-numeric parts throw
        // NumberFormatException.
        if (date.contains("-")) {
            val datas = date.split("-")
            setCheckTime(datas[0].toInt(), datas[1].toInt(), datas[2].toInt())
        }
    }

    // 选中指定日期，month 从 1 开始
    fun setCheckTime(year: Int, month: Int, day: Int) {
        wheelTime.setPicker(year, month - 1, day)
    }
}
