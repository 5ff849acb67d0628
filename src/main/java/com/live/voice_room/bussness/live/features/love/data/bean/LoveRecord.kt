/*
 * Pairs a count with a list of nested Record entries, each a mutable holder with zero or empty
 * defaults.
 */
package com.live.voice_room.bussness.live.features.love.data.bean

class LoveRecord {

    /**
     * 总数量
     */
    var totalCount = 0

    /**
     * Starts null, so readers must handle null as well as an empty list; totalCount is never
     * derived from its size here.
     */
    var result: List<Record>? = null

    class Record {
        var id = 0L
        var userId = 0L
        var activityConfigId = 0
        var giftId = 0
        var giftName = ""
        var lotteryNum = 0
        var winNum = 0
        var costDiamondNum = 0
        var createTime = 0L
    }
}
