/*
 * Holds the activity configuration that getConfig returns, including the list of gifts that can be
 * won. Each Gift keeps its server fields alongside client-only state: the x and y of its first
 * layout, and a bitmap filled in later to replace giftIcon.
 */
package com.live.voice_room.bussness.live.features.koi.data.bean

import android.graphics.Bitmap

class KoiConfig {
    /**
     * gifts : [{"giftId":280,"giftName":"测试物品255","diamondNum":500,"winProbability":0.1,"giftIcon":""}...]
     * self : {"userId":1,"nowLucky":0}
     * costType : 0
     * id : 1
     * scene : 0
     * tensUseDia : 900
     * everyUseDia : 100
     * viewRank : 6
     * lucky : 549581
     * minLucky : 200000
     * maxLucky : 999999
     * multiplier : 1048578
     * luckyMultiplier : 10
     * overDuration : 1000
     */
    var id = 0
    var scene = 0
    var tensUseDia = 0
    var everyUseDia = 0
    var viewRank = 0
    var lucky = 0
    var nowLucky = 0
    var minLucky = 0
    var maxLucky = 0
    var multiplier = 0
    var luckyMultiplier = 0
    var overDuration = 0
    /**
     * Stays null until a list is assigned, so readers must check for null before iterating.
     */
    var gifts: MutableList<Gift>? = null

    class Gift {
        /**
         * giftId : 280
         * giftName : 测试物品255
         * diamondNum : 500
         * winProbability : 0.1
         * giftIcon :
         */
        var giftId = 0
        var giftName = ""
        var diamondNum = 0
        var winProbability = 0f
        var giftIcon = ""

        ///记录下原始的位置，用来首次layout的布局
        var x = 0f
        var y = 0f
        /**
         * Accepts any Number and stores it as Float, so setX(12) sets x to 12.0f. This is an
         * overload beside the generated setX(Float).
         */
        fun setX(v: Number) { x = v.toFloat() }
        fun setY(v: Number) { y = v.toFloat() }

        ///初始化后，bitmap代替giftIcon
        var bitmap: Bitmap? = null
    }
}
