package com.live.voice_room.event

/**
 * 网络状态监听
 */
data class NetworkBus(var enable: Boolean)
