package com.live.voice_room.util

import java.math.BigDecimal

/**
 * Exact decimal arithmetic for money amounts given as text.
 */
object BigDecimalUtils {

    /**
     * money × times, exactly; text that is not a number counts as 0.
     */
    @JvmStatic
    fun moneyMul(money: String, times: String): BigDecimal = toDecimal(money).multiply(toDecimal(times))

    /**
     * The plain text of value without trailing zeros, e.g. 8.50 gives "8.5" and 80.0 gives "80".
     */
    @JvmStatic
    fun stripTrailingZeros(value: BigDecimal): String =
        if (value.signum() == 0) "0" else value.stripTrailingZeros().toPlainString()

    private fun toDecimal(text: String): BigDecimal =
        text.trim().toBigDecimalOrNull() ?: BigDecimal.ZERO
}
