/*
 * Turns a total into a timed series of running totals for a counting display, and rewrites
 * Arabic-Indic digits in a string as ASCII digits. addTotal schedules every step at once through
 * the given DelayTimeUtil, each step at oneTime times its index. All steps add to one runningTotal
 * shared by their callbacks, so the reported values are only right if those callbacks run in delay
 * order. convertArNumber is separate from this and keeps no state.
 */
package com.privador.library.util.common

object NumberHandleUtil {

    /**
     * 钻石数量，分步展示动画，避免一下子显示太多
     * @param diamondsTotal 钻石总额
     * @param delayTimeUtil 延迟工具
     * @param oneTime 每种钻石出现间隔时长
     * @param onTotal (nextTotal:Int,isEnd:Boolean)
     * (下一个需要展示的总额，是否结束)
     */
    fun addTotal(
        diamondsTotal: Int, oneTime: Long = 4,
        delayTimeUtil: DelayTimeUtil, onTotal: (Int, Boolean) -> Unit) {
        // A total or interval of zero or less skips the animation and reports the total once as
        // finished; for example, a total of 0 gives onTotal(0, true).
        if (diamondsTotal > 0 && oneTime > 0) {
            var runningTotal = 0
            val defaultSize: Int =
                100 //默认需要分100次展示，超过100跟着钻石总量*对应倍数，假如2300总量钻石，则超过100数量，每次+=23；
            // Up to 100, the count rises by one per step. A total of 3 with oneTime 4 reports 1 at
            // 0, 2 at 4 and 3 at 8, and only the last has isEnd true.
            if (diamondsTotal <= defaultSize) {
                (0 until diamondsTotal).forEach { number ->
                    delayTimeUtil.delayTime(oneTime * number) {
                        runningTotal += 1
                        onTotal.invoke(runningTotal, number == diamondsTotal - 1)
                    }
                }
            } else {
                // Larger totals take 100 equal steps plus one step for the remainder. Example:
                // 2350 gives stepSize = 23 and remainder = 50, so 101 steps: 100 × 23 = 2300, then +50 =
                // 2350. 2300 gives 100 steps of 23.
                val stepSize: Int = (diamondsTotal / defaultSize)
                val remainder: Int = (diamondsTotal % defaultSize)
                val size: Int = if (remainder > 0) defaultSize + 1 else defaultSize
                (0 until size).forEach { number ->
                    delayTimeUtil.delayTime(oneTime * number) {
                        // Only the final step may add the remainder instead of stepSize, so the last
                        // value reported always equals diamondsTotal.
                        if (number == size - 1) {
                            if (remainder > 0) {
                                runningTotal += remainder
                            } else {
                                runningTotal += stepSize
                            }
                        } else {
                            runningTotal += stepSize
                        }
                        onTotal.invoke(runningTotal, number == size - 1)
                    }
                }
            }
        } else {
            onTotal.invoke(diamondsTotal, true)
        }
    }

    /**
     * 阿拉伯数字转英文数字
     * @return 转化后的字符串
     */
    fun convertArNumber(arStr: String?): String {

        // Null or empty input returns an empty string, never null.
        if (arStr.isNullOrEmpty()) return ""

        val numSb = StringBuilder()
        arStr.forEach {
            // Each of the ten Arabic-Indic digit characters becomes its ASCII digit. Every other
            // character, including Western digits and separators, is copied unchanged, so the
            // output has the same length as the input.
            when (it) {
                '٠' -> {
                    numSb.append("0")
                }
                '١' -> {
                    numSb.append("1")
                }
                '٢' -> {
                    numSb.append("2")
                }
                '٣' -> {
                    numSb.append("3")
                }
                '٤' -> {
                    numSb.append("4")
                }
                '٥' -> {
                    numSb.append("5")
                }
                '٦' -> {
                    numSb.append("6")
                }
                '٧' -> {
                    numSb.append("7")
                }
                '٨' -> {
                    numSb.append("8")
                }
                '٩' -> {
                    numSb.append("9")
                }
                else -> {
                    numSb.append(it)
                }
            }
        }


        return numSb.toString()
    }

}
