/*
 * Holds one page of entries with avatar, nickname and expiry time, plus a total count.
 */
package com.live.voice_room.bussness.live.data.bean

class MyListGuard {
    var result: List<Result>? = null
    var totalCount: Int = 0

    class Result {
        var headimgUrl: String = ""
        var nickname: String = ""
        var expireTime: Long = 0
    }
}
