package com.live.voice_room.bussness.live.data.bean

import com.live.voice_room.bussness.user.userInfo.data.bean.HeadimgInfo

/**
 * 排麦用户列表
 */
class AnchorWheatListResult {

    var totalCount: Int = 0 // 排麦用户总人数

    /**
     * Defaults to null, not empty, so callers must handle both.
     */
    var result: List<AnchorWheatBean>? = null

    class AnchorWheatBean {
        var id: Long = 0L // 排麦id

        var userId = 0L // 用户id

        var roomId = 0L // 房间id

        var numId = 0L    //靓号

        var nickname: String = ""    //昵称

        var headimgUrl: String = ""  //头像

        var headimgStatus: Int = 0 //头像是否认证

        var nobleType = 0 //贵族类型

        var attentionStatus: Int = 0 // 本人是否关注主播

        /**
         * In controlPaimai, paimaiDuration and mikeStatus, 0 means allowed and 1 means not
         * allowed.
         */
        var controlPaimai: Int = 0 //是否可移除排麦, 0可移除，1不可移除

        var paimaiDuration: Int = 0 // 是否已经可开（开麦后是否已经讲了一段时间）, 0：可开，1：开麦后时间还不到n分钟

        var mikeStatus: Int = 0 //开麦是否可用 0：可用，1：不可用

        var status: Int = 0 // 状态（0排麦中；1开麦未选择主播；2开麦选择主播）

        var durationOver: Int = 0 //主播时间到，强制下麦


        //头像信息
        var headimgInfo: HeadimgInfo? = null

    }
}
