/*
 * Wraps the list of room expressions, which starts out empty.
 */
package com.live.voice_room.bussness.live.data.bean

class Emoji {
    var result: List<Expression> = ArrayList()
}
