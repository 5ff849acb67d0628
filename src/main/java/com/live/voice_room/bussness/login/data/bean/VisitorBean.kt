/*
 * Holds the fields parsed from visitor-login and logout replies; userId defaults to zero and both
 * strings to empty.
 */
package com.live.voice_room.bussness.login.data.bean

class VisitorBean {
    var userId:Long = 0
    var imPassword:String = ""
    var nickname:String = ""
}
