/*
 * Singleton exposing a visitor login entry point with an empty body.
 */
package com.live.voice_room.bussness.login

object LoginHelper {
    fun loginVisitor(){
    }
}
