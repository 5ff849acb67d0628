/*
 * Holds the accepting side's ids, profile, levels and room type.
 */
package com.live.voice_room.bussness.live.data.bean

/**
 * pk接受结果
 */
class PkAcceptResult {
    var numId: Long = 0
    var userId: Long = 0
    var roomId: Long = 0
    var roomNum: Long = 0
    var nickname = ""
    var headimgUrl = ""
    /**
     * roomName has no default, so reading it before it is assigned throws
     * UninitializedPropertyAccessException.
     */
    lateinit var roomName: String
    var charmLevel = 0
    var wealthLevel = 0
    var platformLevel = 0
    var roomType = 0
}
