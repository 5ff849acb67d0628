/*
 * Holds ids, noble, expiry and heart-rate values plus an optional HeartbeatProcessInfo.
 */
package com.live.voice_room.bussness.live.data.imresult

import com.live.voice_room.bussness.live.data.bean.LiveRoomInfo

class OpenNobleMarryNotice {
    /**
     * Numeric fields default to 0 and are never null.
     */
    var roomId: Long = 0
    var userId: Long = 0
    var incomeUserId: Long = 0
    var expireTime: Long = 0
    var nobleType: Int = 0
    var heartRate: Int = 0
    var heartRateLastUpdateTime: Long = 0L

    //结婚进度回报订单详情
    var heartbeatProcessInfo: LiveRoomInfo.HeartbeatProcessInfo? = null
}
