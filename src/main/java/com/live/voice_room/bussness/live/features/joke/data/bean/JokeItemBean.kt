/*
 * Serializable record of one prank entry: the gift and its quantity, the diamond cost, the user, a
 * theme text, and a status that starts at 1.
 */
package com.live.voice_room.bussness.live.features.joke.data.bean

import java.io.Serializable

class JokeItemBean : Serializable {
    var diamondNum: Long = 0L
    var giftId: Int = 0
    var giftQuantity: Int = 0
    var id: Long = 0
    var userId: Long = 0
    var themeContent: String = ""
    var giftName: String = ""
    var iconUrl: String = ""
    var status: Int = 1
}
