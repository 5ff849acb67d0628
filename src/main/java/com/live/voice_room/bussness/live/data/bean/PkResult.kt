/*
 * Implements Serializable and holds each side's result code and diamond total; all four default to
 * zero.
 */
package com.live.voice_room.bussness.live.data.bean

import java.io.Serializable

/**
 *===========================================================
 * 文件描述：PK结果
 *===========================================================
 */
class PkResult : Serializable {
    var otherPKResult = 0
    var pkResult = 0
    var diamondTotal = 0
    var otherDiamondTotal = 0
}
