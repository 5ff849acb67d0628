package com.live.voice_room.bussness.live.data.bean

/**
 * 礼物数量
 */
data class GiftNumberVo(var num: Int = 1, var str: String = "")
