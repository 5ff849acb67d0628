/*
 * Groups three independent record types. The outer class has no state, and none of the nested
 * classes is inner, so each is created without a PkNotice instance.
 */
package com.live.voice_room.bussness.live.data.imresult

class PkNotice {

    /**
     * Room and user details under a refuse prefix, with applyType defaulting to 1 like
     * RandomNotice.
     */
    class RefuseNotice {
        var refuseRoomId: Long = 0
        var refuseRoomName: String = ""
        var refuseRoomNum: Long = 0
        var refuseUserId: Long = 0
        var refuseNumId: Long = 0
        var refuseNickname: String = ""
        var refuseHeadimgUrl: String = ""
        var refusePlatformLevel = 0
        var refuseWealthLevel = 0
        var refuseCharmLevel = 0
        var applyType =1//申请方式 1.随机 2.指定
    }

    class RandomNotice{
        //主播房间信息

        var roomId : Long = 0
        var  roomName : String = ""
        var roomNum : Long = 0
        //主播用户信息
        var userId : Long = 0
        var  numId : Long = 0
        var  nickname : String = ""
        var  headimgUrl : String = ""
        var  waitTime : Int = 0//等待时间
        var  applyType =1//申请方式 1.随机 2.指定
    }

    /**
     * pkTime and penaltyTime are Int while nowTime is Long, so assigning between them needs
     * toLong() or toInt().
     */
    class AcceptNotice {
        //    -- 远端房间信息 --
        var otherRoomId: Long = 0
        var otherUserIdId: Long = 0
        var otherNumId: Long = 0
        var otherNickname: String = ""
        var otherHeadimgUrl: String = ""
        var otherPlatformLevel = 0
        var otherWealthLevel = 0
        var otherCharmLevel = 0

        //PK属性
        var pkTime = 0
        var penaltyTime = 0

        var nowTime: Long = 0
    }
}
