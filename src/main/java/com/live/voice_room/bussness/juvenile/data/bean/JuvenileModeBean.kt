/*
 * Holds juvenile-mode state: a status code (default 2), a password and a mutable list of typed
 * restriction descriptions.
 */
package com.live.voice_room.bussness.juvenile.data.bean

class JuvenileModeBean {
    var status = 2
    var password = ""
    var restrictions = mutableListOf<Restrictions>()

    class Restrictions {
        var type = 0
        var descValue = ""
    }
}
