/*
 * Pairs a date value with a mutable list of per-user records; each record needs a userId, playTime
 * starts at 0, and isShow defaults to false unless the two-argument constructor sets it.
 */
package com.live.voice_room.bussness.juvenile.data.bean

class JuvenileModeManageBean(var date: Long, var userInfo: MutableList<JuvenileUserInfo>) {
    class JuvenileUserInfo {
        var userId: Long = 0
        var playTime: Long = 0
        var isShow: Boolean = false

        constructor(userId: Long) {
            this.userId = userId
        }

        constructor(userId: Long, isShow: Boolean) {
            this.userId = userId
            this.isShow = isShow
        }
    }
}
