/*
 * Holds a filter type, defaulting to the package-level FILTER_DAY, with start and end times.
 */
package com.live.voice_room.bussness.user.anchorCenter.data.bean

data class DateFilterVo(
    var filterType: Int = FILTER_DAY,
    var startTime: Long = 0L,
    var endTime: Long = 0L,
)
