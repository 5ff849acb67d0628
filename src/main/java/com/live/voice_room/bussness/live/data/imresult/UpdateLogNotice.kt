/*
 * Holds a logType code and a logDate string, empty by default.
 */
package com.live.voice_room.bussness.live.data.imresult

class UpdateLogNotice {
    var logType = 0 //0:折线图 1:明细
    var logDate: String = ""
}
