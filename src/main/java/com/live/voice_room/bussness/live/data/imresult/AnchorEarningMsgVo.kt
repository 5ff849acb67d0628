/*
 * Carries the diamonds newly earned by an anchor, identified by user and room.
 */
package com.live.voice_room.bussness.live.data.imresult

/**
 * 主播收益消息
 */
class AnchorEarningMsgVo {
    var roomId:Long=0L
    var userId:Long=0L
    /**
     * 新增主播钻石收益
     */
    var addDiaNum=0
}
