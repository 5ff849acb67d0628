/*
 * Holds a gift's count, name, icon and recipient user id, defaulting to zero or empty.
 */
package com.live.voice_room.bussness.chat.data.bean.custom

/**
 * 礼物自定义消息
 */
class GiftCustomMessage {

    var giftNum: Int = 0
    var resUserId: Long = 0 //接受礼物者
    var giftName: String = ""
    var giftIcon: String = ""

}
