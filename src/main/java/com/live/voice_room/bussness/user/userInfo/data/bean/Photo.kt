/*
 * Photo item that passes its id to setId on construction.
 */
package com.live.voice_room.bussness.user.userInfo.data.bean

class Photo(id: Int) :
    BaseItem() {
    var imgUrl: String? = null

    init {
        setId(id)
    }
}
