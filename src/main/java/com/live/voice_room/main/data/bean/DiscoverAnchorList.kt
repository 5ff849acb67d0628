/*
 * A paged response holding page counters and a nullable list of Result entries. Each entry carries
 * profile, per-minute cost, call status and verification fields. All fields have defaults, so
 * missing values read as 0, 1 or empty.
 */
package com.live.voice_room.main.data.bean

class DiscoverAnchorList {
    /**
     * An inner class, so each Result needs an enclosing DiscoverAnchorList instance.
     */
    inner class Result {
        var userId = 0L

        var headimgUrl = ""
        var nickname = ""
        var constellation = "1"
        var age = 0 // 年龄
        var callDiamondExpend = 0 // 每分钟费用
        var sex = 0 // 1男生2女生
        var numId = 0L
        var callStatus = 0 // 0:无状态，1:忙线中 2:主播挂断
        var status = 0 // 是否隐身 0:否   1:是
        var mutualAttention = 0 // 是否 互相 关注
        //是否真人认证，0:未认证，1:待认证，2:认证通过，3:未通过
        var userVerifiedStatus = 0
        var callCountry = ""
    }

    /**
     * 接口通用解析
     */
    var pageSize = 1
    var totalPage = 1
    var pageNo = 1
    var totalCount = 1
    var result:
            List<Result>? = null
}
