/*
 * Pairs a mutable VoiceLianmaiBean list with a LiveRoomInfo.HeartbeatProcessInfo; both fields stay
 * null until something assigns them.
 */
package com.live.voice_room.bussness.live.data.imresult

import com.live.voice_room.bussness.live.data.bean.LiveRoomInfo
import com.live.voice_room.bussness.live.data.bean.VoiceLianmaiBean

class MarryPollingInfoNotice {
    var lianmaiList: MutableList<VoiceLianmaiBean>? = null
    var heartbeatProcessInfo: LiveRoomInfo.HeartbeatProcessInfo? = null
}
