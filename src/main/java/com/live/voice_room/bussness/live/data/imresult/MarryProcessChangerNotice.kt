/*
 * Carries a read-only VoiceLianmaiBean list and a LiveRoomInfo.HeartbeatProcessInfo, both null by
 * default, so readers must null-check each.
 */
package com.live.voice_room.bussness.live.data.imresult

import com.live.voice_room.bussness.live.data.bean.LiveRoomInfo
import com.live.voice_room.bussness.live.data.bean.VoiceLianmaiBean

class MarryProcessChangerNotice {
    //结果
    var lianmaiResults: List<VoiceLianmaiBean>? = null
    //结婚进度回报订单详情
    var heartbeatProcessInfo: LiveRoomInfo.HeartbeatProcessInfo? = null
}
