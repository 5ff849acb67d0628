package com.live.voice_room.event

/**
 * 关注/取消关注
 */
data class AttentionBus(var userId: Long, var isAttention: Boolean)
