/*
 * Describes a date filter: a type code from the companion constants, optional start and end dates,
 * and an income type.
 */
package com.live.voice_room.bussness.user.anchorCenter.data.bean

import com.live.voice_room.common.data.DateBean

class DateFilterBean {
    var filterType = FILTER_NULL//筛选类型，-1：不筛选，1：按天筛选
    var startDate: DateBean? = null//筛选开始日期
    var endDate: DateBean? = null//筛选结束日期
    var incomeType: String = "0" //筛选收入类型


    /**
     * Leaves endDate null; only the three-argument constructor sets it.
     */
    constructor(filterType: Int, startDate: DateBean) {
        this.filterType = filterType
        this.startDate = startDate
    }

    constructor(filterType: Int, startDate: DateBean, endDate: DateBean) {
        this.filterType = filterType
        this.startDate = startDate
        this.endDate = endDate
    }

    constructor()
    /**
     * FILTER_DAY and FILTER_MONTH match the top-level constants of the same names.
     */
    companion object {
        const val FILTER_NULL = -1
        const val FILTER_TODAY = 0
        const val FILTER_DAY = 1
        const val FILTER_MONTH = 2
    }
}
