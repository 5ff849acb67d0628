/*
 * Holds a page of users in a room with totals for items and pages. Each entry carries profile,
 * role, location codes, levels, guardian status, avatar frame and medal data. fastjson maps the
 * JSON keys isAnchor and isRoomGuardian onto anchor and roomGuardian through @JSONField.
 */
package com.live.voice_room.bussness.live.data.bean

import com.alibaba.fastjson.annotation.JSONField
import com.live.voice_room.bussness.user.userInfo.data.bean.HeadimgInfo
import com.live.voice_room.bussness.user.userInfo.data.bean.Medal

class LivePersonList {
    /**
     * The list is mutable, so callers can add or remove entries after parsing. It stays null when
     * the response has no result.
     */
    var result: MutableList<LivePerson>? = null;
    var totalCount = 0
    var totalPage = 0;

    /*上麦用户信息*/
    class LivePerson {
        var age: Int = 0
        var createTime: Long = 0                   /*推送时间*/
        var id: Long = 0                                  /*id*/
        var nickname: String = ""                  /*昵称*/
        var personalSign: String = ""      /*个人签名*/
        var roomId: Long = 0                               /*房间id*/
        var sex: Int = 0                                              /*性别*/
        var userId: Long = 0
        var role: Int = 0          //角色 1：游客，2：平台官方，3：主播，4：房管，5：超管
        /**
         * Binds the JSON key isAnchor to this Int property instead of a Boolean "is" name.
         */
        @JSONField(name = "isAnchor")
        var anchor: Int = 0     //是否是主播
        /**
         * The province and city are numeric codes, not names.
         */
        var addressProvince: Int = 0          /*地址 省*/
        var addressCity: Int = 0                  /*地址 市*/
        var wealthLevel: Int = 0                 /*财富等级*/
        @JSONField(name = "isRoomGuardian")
        var roomGuardian: Int = 0               /*房间守护*/
        var platformLevel: Int = 0
        var charmLevel: Int = 0
        var headimgStatus: Int = 0            /*头像框展示状态，0不展示1展示*/
        var headimgUrl: String = ""             /*头像地址*/
        var headimgInfo: HeadimgInfo? = null             /*头像框信息*/
        var userMedal: Medal? = null              /*勋章信息*/
        var medalStatus: Int = 0                /*勋章状态，0勋章未佩戴1佩戴*/
        var numId: Long = 0
        var nobleType: Int = 0 //1:子爵   2:伯爵    3:公爵


        var isShowTitle: Boolean = false //是否显示同时分享  空麦的时候

    }
}
