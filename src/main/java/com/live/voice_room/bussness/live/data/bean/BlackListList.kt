/*
 * Holds one page of users (id, nickname, avatar, wealth level) and the total count; it is open so
 * other pages can reuse it.
 */
package com.live.voice_room.bussness.live.data.bean

open class BlackListList {
    var result: List<BlackList>? = null
    var totalCount: Int = 0

    class BlackList {
        var userId: Long = 0
        var nickname: String = ""
        var headimgUrl: String = ""
        var wealthLevel: Int = 0
    }
}
