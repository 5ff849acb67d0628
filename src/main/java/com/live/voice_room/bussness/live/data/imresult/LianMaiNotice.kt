/*
 * Mutable holder for a lianmai notice, with three helpers that read the int codes as flags.
 */
package com.live.voice_room.bussness.live.data.imresult

class LianMaiNotice {
    var applyUserId :Int=0
    var acceptUserId:Long=0
    var activeUserId:Long=0
    var refuseUserId:Long=0
    var roomId:Long=0
    var userId:Long=0
    var lianmaiUserId:Long=0
    var numId:Int=0
    var acceptNumId:Int=0
    var activeNumId:Int=0
    var mikeStatus:Int=0
    var lianmaiDuration : Int=0

    /**
     * Only a mikeStatus of exactly 0 counts as closed, so a notice whose mikeStatus was never set
     * reports a closed microphone.
     */
    fun isCloseMicro():Boolean {
       return mikeStatus == 0
    }

    var lianmaiType = 1
    var roomType = ""
    var roomName = ""
    var lianmaiMode = 1
    var activeNickname=""
    var activeHeadimgUrl = ""
    var acceptNickname=""
    var acceptHeadimgUrl=""
    var applyNickname=""
    var applyHeadimgUrl=""
    var refuseNickname=""
    var refuseHeadimgUrl=""
    var nickname=""
    /**
     * lianmaiMode defaults to 1, so this returns true unless another mode value is set.
     */
    fun isAudienceApply(): Boolean {
        return lianmaiMode == 1
    }

    /**
     * lianmaiType also defaults to 1, so a fresh notice counts as video; any other value, such as
     * 2, gives false.
     */
    fun isVideoLianMai(): Boolean {
        return lianmaiType == 1
    }
}
