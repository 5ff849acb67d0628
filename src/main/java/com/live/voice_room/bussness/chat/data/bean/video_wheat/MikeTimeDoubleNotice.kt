/*
 * Carries a mic-time doubling notice: room, target user, the operator's id, nickname and avatar,
 * plus durationOver and durationTotal counts.
 */
package com.live.voice_room.bussness.chat.data.bean.video_wheat

/**
 * 麦上时长翻倍通知
 */
class MikeTimeDoubleNotice {

    var operateUserId: Long = 0
    var userId: Long = 0
    var roomId: Long = 0
    var operateNickname: String = ""
    var operateHeadimgUrl: String = ""
    var durationOver: Int = 0
    var durationTotal: Int = 0
}
