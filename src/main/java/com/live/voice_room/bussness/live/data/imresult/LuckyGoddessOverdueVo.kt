package com.live.voice_room.bussness.live.data.imresult

/**
 * Carries only ids; each stays 0L when absent from the message.
 */
class LuckyGoddessOverdueVo {
    var goddessId = 0L
    var liveRoomId = 0L
    var liveUserId = 0L
}
