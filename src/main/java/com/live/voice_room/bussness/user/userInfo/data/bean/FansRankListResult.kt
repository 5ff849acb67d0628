/*
 * Paged ranking response holding page counters and a list of FansBean entries.
 */
package com.live.voice_room.bussness.user.userInfo.data.bean

class FansRankListResult {

    var pageNo = 0
    /**
     * Reading result before it is assigned throws UninitializedPropertyAccessException.
     */
    lateinit var result: List<FansBean>
    var pageSize = 0
    var totalCount = 0
    var totalPage = 0
    var userId: Long = 0

    class FansBean {
        var diamondNum: Long = 0
        var headImg: String = ""
        var id = 0
        var mysteryFlag = 0         // 是否神秘人  1 是  0 否
        var numId: Long = 0
        var rankNum = 0
        var userId: Long = 0
        var userName: String = ""
        var wealthLevel = 0         // 用户财富等级
    }

}
