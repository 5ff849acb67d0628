/*
 * Holds one page of guilds, each with id, name, logo, remark and chairman info, plus a total
 * count; the result may be null.
 */
package com.live.voice_room.bussness.live.data.bean

class ListGuild {
    var result: List<Result>? = null
    var totalCount: Int = 0

    class Result {
        var guildId: Int = 0
        var guildName: String = ""
        var guildLogo: String = ""
        var guildRemark: String = ""
        var chairmanPersonInfo: MyGuild.ChairmanPersonInfo = MyGuild.ChairmanPersonInfo()
    }
}
