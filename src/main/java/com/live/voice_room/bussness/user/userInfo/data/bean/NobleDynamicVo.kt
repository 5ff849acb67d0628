package com.live.voice_room.bussness.user.userInfo.data.bean

/**
 * 贵族动态封装
 *
 */
data class NobleDynamicVo(
    var nobleLevel: Int,
    var urlDynamic: String?,
    var isPreView: Boolean = false
)
