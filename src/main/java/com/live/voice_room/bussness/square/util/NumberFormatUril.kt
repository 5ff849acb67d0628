/*
 * Turns a decimal count string into short localized text with a unit suffix. Large values are
 * divided by a unit and formatted with up to three fraction digits in the default locale. The
 * digits are then inserted into the billion_format or ten_thousand2 string resource. A non-numeric
 * string makes toLong throw.
 */
package com.live.voice_room.bussness.square.util

import com.privador.library.util.common.LngStringUtil
import com.live.voice_room.R
import com.live.voice_room.util.Utils
import java.text.NumberFormat

object NumberFormatUril {
    /**
     * For example, "123456" reaches the second branch: 123456 / 10000 gives 12.346 in
     * ten_thousand2. "9999" is returned as given.
     */
    fun formatUnit(numStr: String): String {
        val numLong: Long = numStr.toLong()
        val result: String
        val formatNumber = NumberFormat.getInstance()
        formatNumber.maximumFractionDigits = 3
        result = if (numLong >= 100000000) {
            val num = formatNumber.format((numLong / 100000000f).toDouble())
            LngStringUtil.getLngStr(R.string.billion_format, num)
        } else if (numLong >= 10000) {
            val num = formatNumber.format((numLong / 10000f).toDouble())
            LngStringUtil.getLngStr(R.string.ten_thousand2, num)

        } else
            numStr
        return result
    }

    /**
     * Uses the same 100000000 tier as formatUnit, but the ten-thousand unit only starts at
     * 1000000.
     */
    fun formatUnitBillon(numStr: String): String {
        val numLong: Long = numStr.toLong()
        val result: String
        val formatNumber = NumberFormat.getInstance()
        formatNumber.maximumFractionDigits = 3
        result = if (numLong >= 100000000) {
            val num = formatNumber.format((numLong / 100000000f).toDouble())
            LngStringUtil.getLngStr(R.string.billion_format, num)
        } else if (numLong >= 1000000) {
            val num = formatNumber.format((numLong / 10000f).toDouble())
            LngStringUtil.getLngStr(R.string.ten_thousand2, num)
        } else Utils.getFormatNumber2(numStr)
        return result
    }

}
