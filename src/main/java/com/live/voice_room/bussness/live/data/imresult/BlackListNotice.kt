/*
 * Holds a blacklisted user's id, display details and levels for one room.
 */
package com.live.voice_room.bussness.live.data.imresult

class BlackListNotice {
    var userId:Long=0L
    var nickname:String= ""
    var headimgUrl:String= ""
    var charmLevel=0
    var wealthLevel=0
    var numId:Long=0L
    var roomId:Long=0L
}
