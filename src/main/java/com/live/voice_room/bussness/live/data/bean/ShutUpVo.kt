package com.live.voice_room.bussness.live.data.bean

/**
 * The muted users of a room ('room/mute/list').
 */
class ShutUpVo {
    var result: List<ShutUp>? = null
    var totalCount: Int = 0

    class ShutUp {
        var userId: Long = 0
        var nickname: String = ""
        var headimgUrl: String = ""
        var wealthLevel: Int = 0
    }
}
