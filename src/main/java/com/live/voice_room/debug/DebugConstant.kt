/*
 * Integer codes for the two environment types the debug screen stores and switches.
 */
package com.live.voice_room.debug

object DebugConstant {
    /**
     * 开发环境
     */
    val CommonDebug = 0
    @get:JvmName("commonDebugValue") val commonDebug get() = CommonDebug

    /**
     * 线上环境
     */
    val AlphaDebug = 1
}
