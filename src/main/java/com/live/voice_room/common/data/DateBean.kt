/*
 * Holds a calendar day as unpadded year, month and day strings, so the third month reads "3", not
 * "03". It can be built from a timestamp, from the three parts, or from a "yyyy-MM-dd" text. A
 * cached timestamp is reused only while the fields still describe it; otherwise the day is parsed
 * again through DateUtil. The parse gives the start of the day, or 23:59:59 when an end time is
 * requested.
 */
package com.live.voice_room.common.data

import com.privador.library.util.common.DateUtil
import java.util.Calendar
import java.util.Date

class DateBean {
    var year = ""
    var month = ""
    var day = ""
    /**
     * Stays 0 when built from separate parts, which forces getTimestamp to parse the fields.
     */
    private var timestamp: Long = 0

    constructor(timestamp: Long) {
        this.timestamp = timestamp
        val date = Date(timestamp)
        val msgCal = Calendar.getInstance()
        msgCal.time = date
        year = msgCal.get(Calendar.YEAR).toString()
        month = (msgCal.get(Calendar.MONTH) + 1).toString()
        day = msgCal.get(Calendar.DAY_OF_MONTH).toString()
    }

    constructor(year: String, month: String, day: String) {
        this.year = year
        this.month = month
        this.day = day
    }


    constructor(time: String, isEndTime: Boolean = false) {
        // At this point timestamp is still 0, so the private getTimestamp parses the text rather
        // than returning a cached value.
        this.timestamp = getTimestamp(time, isEndTime)
        val date = Date(timestamp)
        val msgCal = Calendar.getInstance()
        msgCal.time = date
        year = msgCal.get(Calendar.YEAR).toString()
        month = (msgCal.get(Calendar.MONTH) + 1).toString()
        day = msgCal.get(Calendar.DAY_OF_MONTH).toString()
    }

    fun getTime(): String {
        return "$year-$month-$day"
    }

    val ymd: String get() = getYMD()
    fun getYMD(): String {
        return "$year-$month-$day"
    }

    fun getYM(): String {
        return "$year-$month"
    }

    fun getTimestamp(isEndTime: Boolean = false): Long {
        return getTimestamp(getTime(), isEndTime)
    }

    /**
     * The cache is checked by rebuilding a DateBean from timestamp and comparing its text with the
     * requested one. After year, month or day is reassigned, the two differ and the day is parsed
     * again.
     */
    private fun getTimestamp(
        time: String = getTime(),
        isEndTime: Boolean = false
    ): Long = if (timestamp == 0L || isEndTime || time != DateBean(timestamp).getTime()) {
        DateUtil.dateToStamp(
            if (isEndTime) "$time 23:59:59" else time,
            if (isEndTime) "yyyy-MM-dd HH:mm:ss" else "yyyy-MM-dd"
        )
    } else timestamp
}
