package com.live.voice_room.bussness.live.data.bean

/**
 * Reply of its LiveApi call; no caller reads its fields.
 */
class PrankMy
