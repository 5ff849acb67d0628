package com.live.voice_room.event

/**
 * 活动道具数量更新: the number of activity props (coin) the user now holds after an exchange.
 * type 1 is the lucky box's bait, 0 the other activities' props.
 */
data class ActivityCoinBus(var type: Int, var coin: Int)
