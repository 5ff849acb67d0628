/*
 * Pairs a user id with a room id; both default to 0.
 */
package com.live.voice_room.bussness.live.features.joke.data.bean

class JokeUpdateIM {
    var userId: Long = 0
    var roomId: Long = 0
}
