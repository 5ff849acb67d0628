package com.live.voice_room.event

/**
 * 账号被强制下线
 */
class ImKickedOffline
