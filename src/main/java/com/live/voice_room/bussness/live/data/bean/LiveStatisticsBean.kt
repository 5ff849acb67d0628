package com.live.voice_room.bussness.live.data.bean

/**
 *===========================================================
 * 文件描述：直播统计信息
 *===========================================================
 */
class LiveStatisticsBean {
    var roomId: Long = 0//房间号
    var roomType: Int = 0//房间类型
    var startTime: Long = 0//开始时间
    var endTime: Long = 0//结束时间
    var liveDuration: Long = 0//直播时长
    var popularity: Int = 0//直播间人气峰值
    var diamondIncome: Long = 0//直播间收益（钻石数量）
    var attentionCount: Int = 0//直播间新增粉丝
    var incomeExcDiamondNum: Long = 0//提钻数量
    var userId: Long = 0//用户id
    var charmPromotion: Int = 0//魅力值晋升量
    /**
     * Money amount for display only, shown with moneyCurrency; the diamond counts above stay whole
     * numbers while this may hold fractions.
     */
    var totalIncome: Double = 0.0//累计收益，金额显示用
    var moneyCurrency: String = ""//货币符号
}
