/*
 * Turns millisecond timestamps into display strings: fixed date patterns, relative "time ago" text
 * for lists, chat timestamps, and clock-style durations. Every pattern goes through getDateFormat,
 * which uses the default time zone and yields an empty string if formatting throws. The relative
 * and chat formats pick a bucket by elapsed seconds or by matching calendar fields. Each bucket
 * then maps to a localized string resource or to one of the date patterns.
 */
package com.live.voice_room.common

import android.annotation.SuppressLint
import com.privador.library.util.common.LngStringUtil
import com.live.voice_room.R
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

/**
 * 封装常用的时间格式化方法
 */
@SuppressLint("SimpleDateFormat")
object CommonDateFormatUtil {
    const val formatHMSYMD = "yyyy-MM-dd HH:mm:ss"
    const val formatHMYMD = "yyyy-MM-dd HH:mm"
    const val formatHMMD = "MM-dd HH:mm"
    const val formatHM = "HH:mm"
    const val formatYMD = "yyyy-MM-dd"
    const val formatYM = "yyyy-MM"
    const val formatMD = "MM-dd"
    const val formatChinaYM = "yyyy年MM月"
    const val formatChinaMDHM = "MM月dd日 HH:mm"

    fun getFormatHMSYMD(currentTime: Long): String {
        return getDateFormat(currentTime, formatHMSYMD)
    }

    fun getFormatHMYMD(currentTime: Long): String {
        return getDateFormat(currentTime, formatHMYMD)
    }

    fun getFormatHMMD(currentTime: Long): String {
        return getDateFormat(currentTime, formatHMMD)
    }

    fun getFormatYMD(currentTime: Long): String {
        return getDateFormat(currentTime, formatYMD)
    }

    fun getFormatYM(currentTime: Long): String {
        return getDateFormat(currentTime, formatYM)
    }

    fun getFormatMD(currentTime: Long): String {
        return getDateFormat(currentTime, formatMD)
    }

    fun getFormatHM(currentTime: Long): String {
        return getDateFormat(currentTime, formatHM)
    }

    fun getFormatChinaYM(currentTime: Long): String {
        return getDateFormat(currentTime, formatChinaYM)
    }

    fun getFormatChinaMDHM(currentTime: Long): String {
        return getDateFormat(currentTime, formatChinaMDHM)
    }

    private fun getDateFormat(currentTime: Long, format: String): String {
        return try {
            // Locale.ENGLISH keeps digits and separators the same whatever the device language. A
            // new formatter per call means none is shared between threads.
            val formatter = SimpleDateFormat(format, Locale.ENGLISH)
            val dateStr = formatter.format(Date(currentTime))
            dateStr
        } catch (e: Exception) {
            ""
        }
    }

    fun getSquareListTimeFormat(formatTime: Long, targetTime: Long): String {
        return getSquareListTimeFormat(formatTime, targetTime, formatYMD)
    }

    private fun getSquareListTimeFormat(
        formatTime: Long,
        targetTime: Long,
        format: String = formatYMD
    ): String {
        // The difference is in whole seconds. A formatTime later than targetTime gives a negative
        // value and lands in the first bucket.
        val diff = (targetTime - formatTime) / 1000
        if (diff < 60) {
            return LngStringUtil.getLngStr(R.string.square_time_0)
        }
        if (diff < 3600) {
            // Integer division truncates: a 5,400 s gap already passed the minute check, and 5400
            // / 3600 reports 1 hour.
            return LngStringUtil.getLngStr(R.string.square_time_1, diff / 60)
        }
        if (diff < 86400) {
            return LngStringUtil.getLngStr(R.string.square_time_2, diff / 3600)
        }
        if (diff < 86400 * 7) {
            return LngStringUtil.getLngStr(R.string.square_time_3, diff / 86400)
        }
        // Gaps of seven days or more fall back to the absolute date of formatTime.
        return getDateFormat(formatTime, format)
    }

    /**
     * 聊天时间格式化
     */
    fun getChatTimeFormat(formatTime: Long, targetTime: Long): String {
        // Zero or negative timestamps show nothing instead of the epoch date.
        if (formatTime <= 0) return ""
        return when (dataDiff(formatTime, targetTime)) {
            1 -> {
                getFormatHM(formatTime)
            }

            // Same month and same year but another month both show month-day, since the year is
            // implied.
            2, 3 -> {
                getFormatMD(formatTime)
            }

            else -> {
                getFormatYMD(formatTime)
            }
        }
    }

    /**
     * 日期比较
     *
     * @param mTime 要判断的时间
     * @param tTime 将要计算的时间
     * @return 当天:1 当前月:2    当前年:3    返回其他
     */
    private fun dataDiff(mTime: Long, tTime: Long): Int {
        var result: Int
        // Both calendars use the default time zone, so "same day" is judged by local wall-clock
        // fields.
        val cCal = Calendar.getInstance()
        cCal.time = Date(mTime)
        val mYear = cCal[Calendar.YEAR]
        val mMonth = cCal[Calendar.MONTH] + 1
        val mDate = cCal[Calendar.DATE]
        val nowCal = Calendar.getInstance()
        nowCal.time = Date(tTime)
        val tYear = nowCal[Calendar.YEAR]
        val tMonth = nowCal[Calendar.MONTH] + 1
        val tDate = nowCal[Calendar.DATE]
        if (mYear == tYear && mMonth == tMonth && mDate == tDate) {
            // 同一天
            result = 1
        } else if (mYear == tYear && mMonth == tMonth) {
            // 同一个月
            result = 2
        } else if (mYear == tYear) {
            // 同一年
            result = 3
        } else {
            result = 4
        }
        return result
    }

    /**
     * 转成 00:00:00 格式
     */
    fun getHMSFormat(time: Long, needHours: Boolean = true): String {
        // Hours are not wrapped at 24, so 90,000,000 ms formats as 25:00:00.
        var hours = (time / 1000 / 3600).toInt()
        var minutes = (time / 1000 / 60 % 60).toInt()
        var seconds = (time / 1000 % 60).toInt()
        // Non-positive durations are zeroed here, which also keeps getIntFormat from seeing
        // negative numbers.
        if (time <= 0) {
            hours = 0
            minutes = 0
            seconds = 0
        }
        return if (needHours) {
            getIntFormat(
                hours
            ) + ":" + getIntFormat(
                minutes
            ) + ":" + getIntFormat(
                seconds
            )
        } else {
            // Without hours, minutes still wrap at 60: 3,661,000 ms gives 01:01.
            getIntFormat(minutes) + ":" + getIntFormat(seconds)
        }
    }

    /**
     * 转成 00:00 格式
     */
    fun getMediaTime(time: Long): String {
        var minutes = (time / 1000 / 60 % 60).toInt()
        var seconds = (time / 1000 % 60).toInt()
        if (time <= 0) {
            minutes = 0
            seconds = 0
        }
        // Minutes are not padded and seconds are: 65,000 ms gives "1:05".
        return "$minutes:${getIntFormat(seconds)}"
    }

    private fun getIntFormat(num: Int): String {
        // Pads one-digit values to two characters; values of 10 or more pass through unchanged.
        return if (num >= 10) "$num" else "0$num"
    }

}
