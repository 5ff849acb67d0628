/*
 * Mutable holder that describes a pair of users, with the pu-prefixed fields for one user and the
 * pair-prefixed fields for the other.
 */
package com.live.voice_room.bussness.live.data.imresult

class MarryPairNotice {
    var roomId: Long = 0
    var roomNum: Long = 0
    var pairUserId: Long = 0
    var puNumId: Long = 0
    var puUserId: Long = 0
    var puSex: Int = 0
    var puSeatNum: Int = 0
    var pairSex: Int = 0
    var pairSeatNum: Int = 0
    var pairNumId: Long = 0
    var puHeartRate: Int = 0
    var pairHeartRate: Int = 0
    /**
     * Only the pu side has a time field; there is no matching pairTime.
     */
    var puTime: Long = 0




    var puNickname: String = ""
    var puHeadimgUrl: String = ""
    var pairNickname: String = ""
    var pairHeadimgUrl: String = ""


}
