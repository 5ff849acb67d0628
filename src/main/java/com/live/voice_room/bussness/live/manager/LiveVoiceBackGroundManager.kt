/*
 * Holds the state of a voice room while it is minimized: the presenter, the background player and
 * the messages for the public screen. Every add method forwards to addItemData, which appends to a
 * list created on demand. isBackgroundStart reports true once any message has been stored.
 * onDestroy unregisters the presenter, empties the list with a clean event, leaves the engine
 * channel and destroys the player.
 */
package com.live.voice_room.bussness.live.manager

import com.privador.library.util.common.LogUtil
import com.live.voice_room.bussness.chat.data.bean.ChatMessage
import com.live.voice_room.bussness.chat.data.bean.EmojiBean
import com.live.voice_room.bussness.live.LiveEngine
import com.live.voice_room.bussness.live.data.imresult.AttentionAnchorNotice
import com.live.voice_room.bussness.live.data.imresult.AudienceEnterNotice
import com.live.voice_room.bussness.live.data.imresult.GiftNotice
import com.live.voice_room.bussness.live.data.imresult.GuardNotice
import com.live.voice_room.bussness.live.data.imresult.LevelUpNotice
import com.live.voice_room.bussness.live.data.imresult.LoveWinNotice
import com.live.voice_room.bussness.live.data.imresult.LuckyGoddessComeVo
import com.live.voice_room.bussness.live.data.imresult.PacketNotice
import com.live.voice_room.bussness.live.features.box.data.im.KoiMultipleNotice
import com.live.voice_room.bussness.live.features.box.data.im.KoiWinNotice
import com.live.voice_room.bussness.live.presenter.LiveVoicePresenter
import com.live.voice_room.bussness.live.view.widget.player.LivePlayerKit
import com.live.voice_room.bussness.live.view.widget.publicscreen.LivePublicScreenView
import org.greenrobot.eventbus.EventBus

class LiveVoiceBackGroundManager private constructor() {
    object HolderInstance {
        var instance = LiveVoiceBackGroundManager()
    }

    /**
     * The accessors are renamed for the JVM because their default names would clash with the
     * explicit getters and setters declared below.
     */
    @get:JvmName("liveVoicePresenterValue") @set:JvmName("liveVoicePresenterSetValue")
    var liveVoicePresenter: LiveVoicePresenter? = null //语音前后台最小化过程中用来处理逻辑
    fun getAgoraMediaPlayerKit() = agoraMediaPlayerKit
    fun getLiveCommentList() = liveCommentList
    @get:JvmName("agoraMediaPlayerKitValue")
    var agoraMediaPlayerKit: LivePlayerKit? = null //后台播放器
    @get:JvmName("liveCommentListValue")
    var liveCommentList //公屏数据
            : MutableList<Any>? = null

    fun addGroupMessage(chatMessage: ChatMessage) {
        addItemData(chatMessage)
    }

    fun addKoiMultipleMessage(koiMultipleNotice: KoiMultipleNotice) {
        addItemData(koiMultipleNotice)
    }

    fun addKoiWinMessage(koiWinNotice: KoiWinNotice) {
        addItemData(koiWinNotice)
    }

    fun addLoveWinMessage(loveWinNotice: LoveWinNotice) {
        addItemData(loveWinNotice)
    }

    fun addGuardianNotice(guardNotice: GuardNotice) {
        addItemData(guardNotice)
    }

    fun addGiftNoticeMessage(giftNotice: GiftNotice) {
        addItemData(giftNotice)
    }

    fun addAudienceEnterMessage(audienceEnter: AudienceEnterNotice) {
        addItemData(audienceEnter)
    }

    fun addPacketMessage(packetNotice: PacketNotice) {
        addItemData(packetNotice)
    }

    fun addLevelUpMessage(levelUpNotice: LevelUpNotice) {
        addItemData(levelUpNotice)
    }

    fun addCommonVoiceEmoji(emojiBean: EmojiBean) {
        addItemData(emojiBean)
    }

    fun addAttentionMsg(attentionAnchorNotice: AttentionAnchorNotice) {
        addItemData(attentionAnchorNotice)
    }

    fun addGoddessComeMsg(luckyGoddessComeVo: LuckyGoddessComeVo) {
        addItemData(luckyGoddessComeVo)
    }

    /**
     * The list is created lazily, so it stays null until the first message arrives. The list is
     * not synchronized.
     */
    fun addItemData(any: Any) {
        if (liveCommentList == null) {
            liveCommentList = ArrayList()
        }
        liveCommentList?.add(any)
    }
    /**
     * Only stored messages count here; a presenter or player alone returns false.
     */
    fun isBackgroundStart() : Boolean {
        return !liveCommentList.isNullOrEmpty()
    }

    fun setLiveVoicePresenter(liveVoicePresenter: LiveVoicePresenter?) {
        this.liveVoicePresenter = liveVoicePresenter
    }

    fun getLiveVoicePresenter(): LiveVoicePresenter? {
        return liveVoicePresenter
    }

    fun onDestroy() {
        LogUtil.live("LiveVoiceBackGroundManager agoraMediaPlayerKit onDestroy: $agoraMediaPlayerKit")
        // The presenter is unregistered only if EventBus holds it, then released.
        if (liveVoicePresenter != null) {
            if (EventBus.getDefault().isRegistered(liveVoicePresenter)) {
                EventBus.getDefault().unregister(liveVoicePresenter)
            }
            liveVoicePresenter = null
        }
        // The clean event is posted only if a list existed, so the screen is not cleared when
        // there is no data.
        if (liveCommentList != null) {
            EventBus.getDefault().post(LivePublicScreenView.CleanDataEvent(0))
            liveCommentList?.clear()
            liveCommentList = null
        }
        // The channel is left and the player is released on every call, even when nothing else was
        // held.
        LiveEngine.getInstance().leaveChannel()
        agoraMediaPlayerKit?.destroyKit()
        agoraMediaPlayerKit = null
    }

    companion object {
        fun getInstance() = instance
        @get:JvmName("instanceValue")
        val instance: LiveVoiceBackGroundManager
            get() = HolderInstance.instance
    }
}
