/*
 * Holds the room id, number, name and announcement from a room-update notice.
 */
package com.live.voice_room.bussness.live.data.imresult

class UpdateRoomInfoNotice {
    var roomId:Long=0
    var roomNum:Long=0
    var  roomName=""
    var  announcement=""
}
