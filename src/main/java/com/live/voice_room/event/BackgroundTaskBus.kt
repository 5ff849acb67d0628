package com.live.voice_room.event

/**
 * 后台状态通知
 */
data class BackgroundTaskBus(var isBackground: Boolean)
