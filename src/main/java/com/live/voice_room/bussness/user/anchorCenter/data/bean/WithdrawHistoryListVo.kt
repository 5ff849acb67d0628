/*
 * Maps one page of withdrawal history: paging counts plus a list of nested records, each with
 * status, amounts, bank name and a masked account.
 */
package com.live.voice_room.bussness.user.anchorCenter.data.bean

import com.alibaba.fastjson.annotation.JSONField

/***
 * 提现历史请求
 */
class WithdrawHistoryListVo {
    var totalCount // 总数
            = 0
    var pageNo // 第几页
            = 0
    var pageSize // 页数
            = 0
    var totalPage // 总页数
            = 0
    /**
     * Reading this before it is assigned throws UninitializedPropertyAccessException.
     */
    lateinit var result: List<WithdrawHistoryVo>

    /**
     * 提现列表信息
     */
    class WithdrawHistoryVo {
        var id: Long = 0L// 提现ID
        var userId: Long = 0L// 用户ID
        var bankCardId: Long = 0L// 银行卡ID
        var cashStatus: Int = 0  // 提现状态
        var cashAmount: String = ""// 应打款金额
        var cashDiamond: Long = 0 // 提现钻石
        var remark: String = ""// 备注
        var createTime: Long = 0 //创建时间
        var bankName: String = "" // 银行名称
        var cardAccount: String = ""  //银行账户
            get() {
                // Keeps only the last four chars of longer accounts, as in BankCardVo.
                return if (field.length > 4) {
                    field.substring(field.length - 4)
                } else field
            }  //银行账户后四位

        // fastjson skips this field when serializing, though parsing can still fill it.
        @JSONField(serialize = false)
        var createTimeYM: String = ""  //创建时间--年月
    }
}
