/*
 * Holds one page of users with id, nickname, avatar and wealth level, plus a total count.
 */
package com.live.voice_room.bussness.live.data.bean

class ListGuard {
    var result: List<Result>? = null
    var totalCount: Int = 0

    class Result {
        var userId: Long = 0
        var nickname: String = ""
        var headimgUrl: String = ""
        var wealthLevel: Int = 0
    }
}
