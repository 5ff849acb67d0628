package com.live.voice_room.event

/**
 * 直播权限申请结果
 */
data class LivePremissionResBus(var isSuccess: Boolean, var reqCode: Int)
