/*
 * Holds one page of mic-link queue entries plus a total count. Each entry carries the user's
 * profile, queue sequence, timing, medal and avatar-frame display flags. fastjson fills
 * roomGuardian from the JSON key isRoomGuardian, and isVideoLinker reads lianmaiType to tell video
 * links from voice links.
 */
package com.live.voice_room.bussness.live.data.bean

import com.alibaba.fastjson.annotation.JSONField
import com.live.voice_room.bussness.user.userInfo.data.bean.HeadimgInfo
import com.live.voice_room.bussness.user.userInfo.data.bean.Medal

class LiveMicroSortList {
    var result: List<LiveMicroSort>? = null
    /**
     * A count sent alongside the page, kept separately from the size of result.
     */
    var totalCount: Int = 0

    class LiveMicroSort {

        var age: Int = 0     /*年龄*/
        var controlLianmai: Int = 0            /*控制按钮 轮训接口*/
        var id: Long = 0            /*id*/
        var lianmaiDuration: Int = 0   /*房管面板 语音剩余时间*/
        var lianmaiSeq: Int = 0        /*lianmaiSeq*/
        var lianmaiType: Long = 0      /*1 1视频2 2语聊*/
        var nickname: String = ""       /*昵称*/
        var roomId: Long = 0           /*房间id*/
        var sex: Int = 0               /*性别*/
        var startTime: Long = 0    /*startTime*/
        var status: Int = 0              /*status*/
        var userId: Long = 0
        var durationOver: Int = 0        /*语音--时长是否已到*/
        var headimgUrl: String = ""       /*头像地址*/
        var attentionStatus: Int = 0        /*是否关注*/
        /**
         * Defaults to true until the parsed data sets it.
         */
        var searching: Boolean = true          /*麦上是否有人？*/
        var wealthLevel: Int = 0               /*财富等级*/
        var medalStatus: Int = 0         /*勋章状态，0勋章未佩戴1佩戴*/
        var platformLevel: Int = 0
        var charmLevel: Int = 0
        var userMedal: Medal? = null          /*勋章信息*/

        /**
         * Maps the JSON key isRoomGuardian onto this property, whose Kotlin name drops the "is"
         * prefix.
         */
        @JSONField(name = "isRoomGuardian")
        var roomGuardian: Int = 0        /*是否是房间守护  0否 1是*/

        var headimgStatus: Int = 0    /*头像框展示状态，0不展示1展示*/
        var headimgInfo: HeadimgInfo? = null          /*头像框信息*/
        var numId: Long = 0
        var nobleType: Int = 0 /*贵族等级*/

        // 连麦类型 1-视频 2-语聊连麦
        fun isVideoLinker(): Boolean {
            // lianmaiType is a Long, so 1 is converted before comparing. A value of 1 gives true,
            // and 2 or any other value gives false.
            return lianmaiType == (1).toLong()
        }

    }
}
