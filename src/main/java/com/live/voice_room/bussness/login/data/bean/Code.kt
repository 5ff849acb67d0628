package com.live.voice_room.bussness.login.data.bean

/**
 * Reply for the country-code look-up: the dialling code of the caller's region, empty until the
 * reply fills it.
 */
class Code {
    var code: String = ""
}
