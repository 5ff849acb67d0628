package com.live.voice_room.bussness.live.data.bean

/**
 * 免费礼物信息
 */
class FreeGiftInfoVo {

    var status: Int = 0 //1进行中，0已结束

    var name: String = ""    //活动名称

    var canGetNum: Int = 0   //可获取礼物个数

    var duration: Long = 0 //活动时长

    /**
     * Both progress values default to 0, so an unfilled instance has a zero maximum.
     */
    var maxNum = 0   //最大可获取礼物数量(即是进度条的最大值)

    var userFreeGiftNum = 0   //用户现有的礼物个数(即是进度条的当前值)

    var canGet = 0   //是否达到了可领取标准

    var oldLocalTime = 0L    //记录本地时间


}
