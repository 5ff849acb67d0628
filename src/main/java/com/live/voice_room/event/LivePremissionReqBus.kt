package com.live.voice_room.event

/**
 * 直播权限申请任务
 */
data class LivePremissionReqBus(var permission: Array<String>, var reqCode: Int)
