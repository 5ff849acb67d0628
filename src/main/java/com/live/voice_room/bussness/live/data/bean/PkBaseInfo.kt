/*
 * Carries PK setup data: two AgoraToken objects, pkTime and penaltyTime values, the opposing
 * anchor's ids, profile and levels, and a nowTime value.
 */
package com.live.voice_room.bussness.live.data.bean

/**
 *===========================================================
 * 文件描述：pk基础静态参数
 *
 *  互动功能-- pk基础信息
 *===========================================================
 */
class PkBaseInfo {
    /**
     * 监听voice点关键信息
     */
    var descToken:AgoraToken?=null
    /**
     * Both tokens are nullable and start as null.
     */
    var srcToken:AgoraToken?=null
    var pkTime = 0
    var penaltyTime = 0

    //对方主播信息
    var otherUserId: Long = 0
    var otherNumId: Long = 0
    var otherNickname = ""
    var otherHeadimgUrl = ""
    var otherRoomId: Long = 0
    var otherCharmLevel = 0
    var otherWealthLevel = 0
    var otherPlatformLevel = 0
    var nowTime: Long = 0
}
