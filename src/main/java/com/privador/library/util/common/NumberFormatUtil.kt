package com.privador.library.util.common

import kotlin.math.abs

object NumberFormatUtil {
    /**
     * 格式化成千位数
     */
    fun formatThousands(number: Double, isEnglishNumberFormat: Boolean = true): String {
        val formatNumber = RTLUtils.getDecimalFormat(
            "#.##", isEnglishNumberFormat
        )
        return when {
            abs(number) >= 1_000_000_000 -> "${formatNumber.format(number / 1_000_000_000)}B"
            abs(number) >= 1_000_000 -> "${formatNumber.format(number / 1_000_000)}M"
            abs(number) >= 1_000 -> "${formatNumber.format(number / 1_000)}K"
            else -> formatNumber.format(number)
        }
    }
}
