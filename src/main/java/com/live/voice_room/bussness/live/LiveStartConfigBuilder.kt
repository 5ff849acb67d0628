/*
 * Carries the options for starting the live screen: room id and info, password dialog flag and
 * password, an action code, ban data, gift details, an H5-close flag and a black-live flag. An
 * instance comes from create() and is filled through its properties or Java-style setters. The
 * class and its nested OpenGiftExt are Serializable, so every field type must also be serializable
 * for the whole object to serialize.
 */
package com.live.voice_room.bussness.live

import com.live.voice_room.bussness.live.data.bean.LiveBanIM
import com.live.voice_room.bussness.live.data.bean.LiveRoomInfo
import java.io.Serializable

/**
 *  use start live activity
 */
class LiveStartConfigBuilder : Serializable {

    /**
     * Renaming the generated setter avoids a JVM signature clash with the explicit setRoomId(Long)
     * below.
     */
    @set:JvmName("roomIdSetValue")
    var roomId = 0L
    fun setRoomId(v: Long) { roomId = v }
    var isShowPasswordDialog = false
    @set:JvmName("showPasswordDialogSetValue")
    var showPasswordDialog: Boolean get() = isShowPasswordDialog; set(v) { isShowPasswordDialog = v }
    var password = ""
    @set:JvmName("roomInfoSetValue")
    var roomInfo: LiveRoomInfo? = null
    fun setRoomInfo(v: LiveRoomInfo?) { roomInfo = v }
    @set:JvmName("actionSetValue")
    var action: Int = 0
    /**
     * Holds one of the Action constants below; 0 matches none of them.
     */
    fun setAction(v: Int) { action = v }
    var liveBanIM: LiveBanIM? = null
    var openGiftExt: OpenGiftExt? = null
    var isCloseH5Page = false
    @set:JvmName("closeH5PageSetValue")
    var closeH5Page: Boolean get() = isCloseH5Page; set(v) { isCloseH5Page = v }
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
