/*
 * Holds one page of live rooms with name, tag, number, popularity, cover, status, type and anchor
 * nickname, plus a total count; the result starts as an empty mutable list.
 */
package com.live.voice_room.bussness.live.data.bean

class LiveRoomList {
    var result: MutableList<Result> = ArrayList()
    var totalCount: Int = 0

    class Result {
        var id: Long = 0
        var roomName: String = ""
        var roomTagName: String = ""
        var roomNum: Long = 0
        var popularity: Int = 0
        var coverImg: String = ""
        var status: Int = 0
        var roomType: Int = 0
        var nickname: String = ""
        var roomAttribution: Int = 1 //1 this platform's room, 2 another platform's
    }
}
