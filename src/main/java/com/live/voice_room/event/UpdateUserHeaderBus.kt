package com.live.voice_room.event

/**
 * 更新用户头像
 */
data class UpdateUserHeaderBus(var isUpdate: Boolean)
