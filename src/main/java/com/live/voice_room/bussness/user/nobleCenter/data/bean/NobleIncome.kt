package com.live.voice_room.bussness.user.nobleCenter.data.bean

/**
 * A user who can receive the income of a noble opened in the current room (the beneficiary
 * list of the open-noble dialog).
 */
class NobleIncome {
    var userId: Long = 0
    var nickname: String = ""
    var headimgUrl: String = ""
}
