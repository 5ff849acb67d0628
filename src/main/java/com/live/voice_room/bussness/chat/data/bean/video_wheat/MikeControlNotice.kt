/*
 * Carries a room id, user id and two integer mic control values.
 */
package com.live.voice_room.bussness.chat.data.bean.video_wheat

/**
 * 麦位控制通知
 */

class MikeControlNotice {

    var roomId: Long = 0
    var userId: Long = 0
    var durationOver: Int = 0
    var controlPaimai: Int = 0
}
