/*
 * Holds a diamond ranking page: ranked users, a Properties block with the diamond total and an
 * overall count.
 */
package com.live.voice_room.bussness.live.data.bean

class LiveRankList {
    /**
     * This stays null when the response carries no entries.
     */
    var result: List<LiveRankList.Rank>? = null
    var properties: LiveRankList.Properties? = null
    var totalCount: Int = 0


    class Properties {
        var diamondTotal: Int = 0
    }

    class Rank {
        var id: Int = 0
        /**
         * This user's diamond amount, shown next to rankNum.
         */
        var diamondNum: Int = 0
        var headimgUrl: String = ""
        var mysteryFlag: Int = 0
        var nickname: String = ""
        var rankNum: Int = 0
        var userId: Long = 0
        var numId: Long = 0
    }
}
