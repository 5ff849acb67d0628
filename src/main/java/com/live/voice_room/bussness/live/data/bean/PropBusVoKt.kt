/*
 * Top-level compile-time constants that name the two prop type codes.
 */
package com.live.voice_room.bussness.live.data.bean

const val TYPE_LOVE = 1 // 心心
const val TYPE_BOX = 2 // 魔法盲盒
