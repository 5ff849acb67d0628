/*
 * Serializable bubble data that exposes its image URL only until it expires.
 */
package com.live.voice_room.bussness.user.userInfo.data.bean

import java.io.Serializable

class BubbleInfo: Serializable {
    var businessType = 0
    var expiredTime: Long = 0
    var imgUrl = ""
    var levelMark = 0



    @get:JvmName("bubbleImgValue") val bubbleImg: String get() = getBubbleImg()
    fun getBubbleImg(): String {
        // expiredTime is compared with epoch milliseconds, so the default 0 always yields an empty
        // string.
        return if (expiredTime >= System.currentTimeMillis()) imgUrl else ""
    }
}
