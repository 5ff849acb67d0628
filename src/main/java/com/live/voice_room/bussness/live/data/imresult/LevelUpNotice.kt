/*
 * Mutable holder for a level-up notice; every field starts at zero or an empty string, so an unset
 * field reads as that default, never null.
 */
package com.live.voice_room.bussness.live.data.imresult

class LevelUpNotice {
    var wealthLevel: Int = 0
    var charmLevel: Int = 0
    var nickname: String = ""
    var userId: Long = 0
    var platformLevel: Int = 0
    var charmNum: Int = 0
    var floatingUrl: String = ""
    var wealthNum: Int = 0
    var type: Int = 0
    var broadcastType: Int = 0
    var activeNum: Int = 0
    var levelName: String = ""
    var nextLevelNum: Int = 0
}
