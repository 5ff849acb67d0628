/*
 * Mutable record of a violation notice: user and anchor ids, message content, type codes and a
 * count.
 */
package com.live.voice_room.bussness.live.data.bean

class ViolateRuleVo {
    var anchorUserId: Long = 0
    var userId: Long = 0
    var numId: Long = 0
    var nickname: String = ""
    var sendType = 0// 类型(0-发公聊;1-发礼物;2-发弹幕)
    var warnType = 0//    处罚类型(0-警告；1-禁言30分钟)
    var contentMsg: String = ""
    var violationNum = 0

}
