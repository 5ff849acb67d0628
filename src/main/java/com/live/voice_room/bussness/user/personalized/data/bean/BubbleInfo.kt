/*
 * Holds a chat bubble decoration whose image is exposed only until its expiry time passes.
 */
package com.live.voice_room.bussness.user.personalized.data.bean

import java.io.Serializable

class BubbleInfo : Serializable {
    var imgUrl: String = ""
    /**
     * 过期时间
     */
    var expiredTime: Long = 0

    @get:JvmName("bubbleImgValue") val bubbleImg: String get() = getBubbleImg()
    /**
     * Compares expiredTime against System.currentTimeMillis; with the default of 0 this always
     * returns an empty string.
     */
    fun getBubbleImg(): String {
        return if (expiredTime >= System.currentTimeMillis()) {
            imgUrl
        } else {
            ""
        }
    }
    /**
     * 业务类型
     */
    var businessType: Int = 0
    /**
     * 标签级别
     */
    var levelMark: Int = 0

}
