package com.live.voice_room.bussness.live

import com.live.voice_room.bussness.live.data.bean.LiveBanIM
import com.live.voice_room.bussness.live.data.bean.LiveRoomInfo
import java.io.Serializable

/**
 *  use start live activity
 */
class LiveStartConfigBuilder : Serializable {

    var roomId = 0L
    var isShowPasswordDialog = false
    var password = ""
    var roomInfo: LiveRoomInfo? = null
    /**
     * Holds one of the Action constants below. The default 0 matches none of them.
     */
    var action: Int = 0
    var liveBanIM: LiveBanIM? = null
    /**
     * Must stay Serializable, because it is a field of this Serializable class.
     */
    var openGiftExt: OpenGiftExt? = null
    var isCloseH5Page = false
    var isBlackLive = false


    companion object {
        const val ActionOpenLucky = 1
        const val ActionOpenKoi = 2
        const val ActionOpenLove = 3
        const val ActionOpenGift = 4
        const val ActionMuteLive = 5
        const val ActionOpenKoiForMooth = 6

        fun create(): LiveStartConfigBuilder {
            return LiveStartConfigBuilder()
        }
    }

    //////////ext/////////////
    data class OpenGiftExt(
        var giftId: Int,
        var receiveUserId: Long,
        var receiveUserName: String,
        var receiveUserHead: String
    ) : Serializable
}
