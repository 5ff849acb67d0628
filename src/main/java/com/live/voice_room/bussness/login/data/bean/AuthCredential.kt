/*
 * Declares an empty class with no members, marked deprecated so that every use draws a warning.
 */
package com.live.voice_room.bussness.login.data.bean

@Deprecated("需要去掉")
class AuthCredential
