/*
 * Maps one page of diamond conversion records: paging counts, a summary total and the list of
 * records, each in nested inner classes.
 */
package com.live.voice_room.bussness.user.anchorCenter.data.bean

class ExchangeDetailsBean {
    var totalCount // 总数
        = 0
    var pageNo // 第几页
        = 0
    var pageSize // 页数
        = 0
    var totalPage // 总页数
        = 0
    var properties: Properties? = null
    var result: List<Result>? = null

    /**
     * Being inner, each instance holds a reference to an outer ExchangeDetailsBean and is built
     * through one.
     */
    inner class Properties {
        // 金额转换记录统计数据
        var sumExchangeDiamond // 总数
                : String = ""
    }

    inner class Result {
        // 金额转换记录
        var id // id
                : Long = 0
        var userId // 用户ID
                : Long = 0
        /**
         * Amounts arrive as strings, while balance and time are Long.
         */
        var exchangeDiamondAmt // 转换金额(USD)
                : String = ""
        var diamondBalance // 转换前钻石余额
                : Long = 0
        var exchangeDiamondNum // 转换钻石数
                : String = ""
        var exchangeTime // 转换时间
                : Long = 0
        var nickName // 转换对象昵称
                : String = ""
        var numId // 转换对象ID
                : Long = 0
    }
}
