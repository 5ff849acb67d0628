package com.live.voice_room.bussness.live.data.bean

class LiveHandoverList {
    /**
     * Either list stays null when the payload omits it, so check before iterating.
     */
    var before: List<LiveInfo>? = null //交接人房间信息（新交接人*交换之前）
    var after: List<LiveInfo>? = null //管理员房间信息（新管理员）

    class LiveInfo {
        var img: String = ""      /* y       首页图标*/
        var roomId: Long = 0       /* y       roomId*/
    }
}
