package com.live.voice_room.event

/**
 * 维护模式任务
 */
class MaintainBus
