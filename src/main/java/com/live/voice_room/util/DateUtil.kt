package com.live.voice_room.util

import android.annotation.SuppressLint
import com.privador.library.util.common.LngStringUtil
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date

/**
 * Date helpers of the profile and record screens (ages, zodiac signs, date texts).
 */
@SuppressLint("SimpleDateFormat")
object DateUtil {

    /** Today as "yyyy-MM-dd". */
    @JvmStatic
    val today: String
        get() = SimpleDateFormat("yyyy-MM-dd").format(Date())

    /** The current year. */
    @JvmStatic
    val year: Int
        get() = Calendar.getInstance().get(Calendar.YEAR)

    /**
     * The numbers of a date text such as "2024-03-05" or "2024-3": [2024, 3, 5]. Parts that are
     * not numbers are left out.
     */
    @JvmStatic
    fun getDateForString(date: String): List<Int> =
        date.split("-").mapNotNull { it.trim().toIntOrNull() }

    /**
     * The age in whole years of someone born on birthday, as of today (0 for a future date).
     */
    @JvmStatic
    fun canAge(birthday: Date): Int {
        val now = Calendar.getInstance()
        val born = Calendar.getInstance()
        born.time = birthday
        var age = now.get(Calendar.YEAR) - born.get(Calendar.YEAR)
        if (now.get(Calendar.MONTH) < born.get(Calendar.MONTH) ||
            (now.get(Calendar.MONTH) == born.get(Calendar.MONTH) &&
                    now.get(Calendar.DAY_OF_MONTH) < born.get(Calendar.DAY_OF_MONTH))
        ) {
            age--
        }
        return age.coerceAtLeast(0)
    }

    /**
     * The localized name of the zodiac sign of a birthday (month 1-12), from Utils.stars.
     */
    @JvmStatic
    fun constellation(month: Int, day: Int): String =
        LngStringUtil.getLngStr(Utils.stars[constellationIndex(month, day) - 1])

    /**
     * The number (1-12, as text) of the zodiac sign of a birthday, the form the profile stores
     * and UserMainAboutFragment turns back into Utils.stars; null for an impossible month.
     */
    @JvmStatic
    fun constellationNumber(month: Int, day: Int): String? =
        if (month in 1..12) constellationIndex(month, day).toString() else null

    /**
     * 1 Aquarius (1/20-2/18) … 12 Capricorn (12/22-1/19), in the order of Utils.stars.
     */
    private fun constellationIndex(month: Int, day: Int): Int {
        // The first day of each sign that starts in month m (Jan..Dec), and that sign's number.
        val startDays = intArrayOf(20, 19, 21, 20, 21, 22, 23, 23, 23, 24, 23, 22)
        val signs = intArrayOf(1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12)
        val m = (month - 1).coerceIn(0, 11)
        return if (day >= startDays[m]) signs[m] else signs[(m + 11) % 12]
    }
}
