package com.live.voice_room.event

/**
 * 首页侧边栏开关
 */
data class HomeDrawerOpentBus(var isOpen: Boolean)
