package com.live.voice_room.bussness.user.userInfo.data.bean

import java.io.Serializable

/**
 * The avatar frame a user wears: icon is the animated frame file, imgUrl the still frame image,
 * type the frame's kind, and expiredTime (ms) when it stops being shown.
 */
class HeadimgInfo(
    var icon: String = "",
    var type: Int = 0,
    var expiredTime: Long = 0,
    var imgUrl: String = ""
) : Serializable
