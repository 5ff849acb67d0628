/*
 * Shortens numbers with K, M or B suffixes and at most two decimals, using a DecimalFormat from
 * RTLUtils.
 */
package com.privador.library.util.common

import kotlin.math.abs
import kotlin.math.round

object NumberFormatUtil {
    /**
     * 格式化成千位数
     */
    fun formatThousands(number: Double, isEnglishNumberFormat: Boolean = true): String {
        val formatNumber = RTLUtils.getDecimalFormat(
            "#.##", isEnglishNumberFormat
        )
        return when {
            // Thresholds are compared after rounding. 999,995 gives round(99,999.5) = 100,000 and
            // becomes "1M", while 999,994 stays K as "999.99K".
            round(abs(number) / 10_000) >= 100_000 -> "${formatNumber.format(number / 1_000_000_000)}B"
            round(abs(number) / 10) >= 100_000 -> "${formatNumber.format(number / 1_000_000)}M"
            round(abs(number) * 100) >= 100_000 -> "${formatNumber.format(number / 1_000)}K"
            else -> formatNumber.format(number)
        }
    }
}
