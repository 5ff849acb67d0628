/*
 * Holds room identity, counters, cover image and an optional Person list.
 */
package com.live.voice_room.bussness.live.data.imresult

class RoomInfoNotice {
    var roomId: Long = 0
    var roomNum: Long = 0
    var roomName: String = ""
    var roomType = 0
    var popularity = 0
    var totalPerson = 0
    var persons: List<Person>? = null
    var coverImg: String = ""
    var charmNum = 0
    var charmLevel = 0

    /**
     * Person is inner, so each instance keeps a reference to its RoomInfoNotice and is built as
     * notice.Person().
     */
    inner class Person {
        var id: Long = 0
        var userId: Long = 0
        var numId: Long = 0
        var nickname: String = ""
        var headimgUrl: String = ""
        var role = 0
    }
}
