/*
 * Maps a noble type number to a localized display string through LngStringUtil, using two parallel
 * lookups: a plain name and a formatted variant. Each lookup covers types 1 to 5 only, and any
 * other value, including 0 or a negative number, returns an empty string instead of throwing.
 */
package com.live.voice_room.bussness.live.util

import com.privador.library.util.common.LngStringUtil
import com.live.voice_room.R

object NobleUtil {
    /**
     * 获取贵族名称
     *
     * @param nobleType Int
     */
    fun getNobleName(nobleType: Int):String{
        // For example, nobleType 3 returns the text of R.string.noble_33, and 6 falls through to
        // "".
        return when (nobleType) {
            1 -> {
                LngStringUtil.getLngStr(R.string.noble_11)
            }
            2 -> {
                LngStringUtil.getLngStr(R.string.noble_22)
            }
            3 -> {
                LngStringUtil.getLngStr(R.string.noble_33)
            }
            4 -> {
                LngStringUtil.getLngStr(R.string.noble_44)
            }
            5 -> {
                LngStringUtil.getLngStr(R.string.noble_55)
            }
            else -> {
                ""
            }
        }
    }

    /**
     * 获取贵族名称（格式化文案）
     *
     * @param nobleType Int
     */
    fun getNobleNameFormat(nobleType: Int):String{
        // This uses the same 1 to 5 range as getNobleName but reads the single-digit resources, so
        // getNobleNameFormat(3) gives R.string.noble_3. When a type is added, both functions need
        // it, or one returns "".
        return when (nobleType) {
            1 -> {
                LngStringUtil.getLngStr(R.string.noble_1)
            }
            2 -> {
                LngStringUtil.getLngStr(R.string.noble_2)
            }
            3 -> {
                LngStringUtil.getLngStr(R.string.noble_3)
            }
            4 -> {
                LngStringUtil.getLngStr(R.string.noble_4)
            }
            5 -> {
                LngStringUtil.getLngStr(R.string.noble_5)
            }
            else -> {
                ""
            }
        }
    }
}
