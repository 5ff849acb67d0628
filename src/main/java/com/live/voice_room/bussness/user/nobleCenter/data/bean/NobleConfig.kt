package com.live.voice_room.bussness.user.nobleCenter.data.bean

import java.io.Serializable

/**
 * One noble level that can be opened: type is the level (2 to 5 have their own item views),
 * moneyPrice the price of opening it and renewPrice the price of renewing the level one already
 * holds; rebateDiamond / renewRebateDiamond are the diamonds given back for each.
 */
class NobleConfig : Serializable {
    var type: Int = 0
    var name: String = ""
    var moneyPrice: Double = 0.0
    var renewPrice: Double = 0.0
    var rebateDiamond: Long = 0
    var renewRebateDiamond: Long = 0
}
