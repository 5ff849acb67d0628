/*
 * Holds both sides' diamond totals, a pkStatus code and overDuration.
 */
package com.live.voice_room.bussness.live.data.bean

/**
 * 互动功能-- pkrecord
 * 记录结果的东西
 */
class PkRecord {
    var diamondTotal = 0
    var otherDiamondTotal = 0
    var pkStatus = 0
    var overDuration = 0
}
