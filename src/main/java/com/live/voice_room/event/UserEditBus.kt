package com.live.voice_room.event

/**
 * 保存用户信息任务
 */
data class UserEditBus(var eventCode: Int, val content: String)
