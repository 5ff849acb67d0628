/*
 * Declares the MVP contract for the voice live room, pairing a view interface with an abstract
 * presenter typed on it through HMvpPresenter. The view side exposes its context, nullable getters
 * for widgets such as the gift animation, public and private screens, media player and packet
 * wheel, and update hooks that a presenter calls when anchor stats, room or topic info, manager
 * status or mic order change. The presenter side leaves start, close, finish and local
 * enter-message behaviour to subclasses.
 */
package com.live.voice_room.bussness.live.presenter.control

import android.content.Context
import android.view.View

import com.privador.library.ui.base.mvp.HMvpPresenter
import com.privador.library.ui.base.mvp.HMvpView
import com.live.voice_room.bussness.live.data.bean.LiveRoomInfo
import com.live.voice_room.bussness.live.data.imresult.AudienceEnterNotice
import com.live.voice_room.bussness.live.data.imresult.RoomInfoNotice
import com.live.voice_room.bussness.live.features.packet.view.PacketWheelView
import com.live.voice_room.bussness.live.view.widget.GiftAnimationView
import com.live.voice_room.bussness.live.view.widget.player.MediaPlayerView
import com.live.voice_room.bussness.live.view.widget.publicscreen.LivePublicScreenView

/**
 *@description: 语音直播间控制器、中心
 */
interface ILiveVoiceControl {

    /**
     * 页面
     */
    interface ILiveVoiceView : HMvpView {

        /**
         * 界面上下文
         */
        fun getContext(): Context

        /**
         * 更新主播魅力值、心动值
         */
        fun updateAnchorInfo(charmNum: Int, heartRate: Int)
        fun updateAnchorInfo()

        /**
         * 刷新主播和房间信息
         */
        fun updateRoomInfo(roomInfoNotice: RoomInfoNotice)
        /**
         * 观众进入直播间时的消息
         */
        fun audienceEnter(audienceEnterNotice: AudienceEnterNotice)

        /**
         * 更新管理员身份
         */
        fun isManagerUpdate(isManager: Boolean)

        /**
         * 更新房间标题
         */
        fun updateRoomTitle()

        /**
         * 礼物动画控件
         */
        fun getGiftAnimationView(): GiftAnimationView?

        /**
         * 直播间公屏控件
         */
        fun getLivePublicScreenView(): LivePublicScreenView?

        /**
         * 直播间私屏控件
         */
        fun getLivePrivateScreenView(): LivePublicScreenView?

        /**
         * 媒体播放控件
         */
        fun getMediaPlayerView(): MediaPlayerView?

        /**
         * 红包转盘控件
         */
        fun getPacketWheel(): PacketWheelView?

        /**
         * 更新麦序人数
         */
        fun updateMaixuPersonNum(personNum: Int)

        /**
         * 更新麦序信息
         */
        fun updateMicro()

        /**
         * 更新主播靓号信息
         */
        fun updateAnchorLiangNumInfo()

        /**
         *更新房间话题
         */
        fun updateRoomTitleInfo(roomTitle: String)

    }

    /**
     * 语音直播间presenter
     */
    abstract class ILiveVoicePresenter : HMvpPresenter<ILiveVoiceView>() {

        abstract fun setMvpInfo(heartbeatProcessInfo: LiveRoomInfo.HeartbeatProcessInfo)

        /**
         * Overrides in subclasses cannot declare their own default arguments, so finishLive always
         * gets true for isFinishActivity when a caller omits it.
         */
        abstract fun startLiveInit()

        /**
         * 直播间关闭按钮
         */
        abstract fun closeLiveClick(click: View)

        /**
         * 结束直播
         */
        abstract fun finishLive(isShowDialog: Boolean, isFinishActivity: Boolean = true)

        /**
         * 添加本地用户进场消息
         */
        abstract fun addLocalUserEnterMessage()

    }
}

// Property forms of the view's getters, as the presenter reads them.
val ILiveVoiceControl.ILiveVoiceView.context get() = getContext()
/**
 * Kotlin gives property syntax only to Java getters, so these extensions let presenter code write
 * view.giftAnimationView instead of calling the interface method; each read calls the getter again
 * and caches nothing.
 */
val ILiveVoiceControl.ILiveVoiceView.giftAnimationView get() = getGiftAnimationView()
/**
 * Keeps the nullable return type, so callers still need a safe call when the screen widget is
 * absent.
 */
val ILiveVoiceControl.ILiveVoiceView.livePublicScreenView get() = getLivePublicScreenView()
val ILiveVoiceControl.ILiveVoiceView.mediaPlayerView get() = getMediaPlayerView()
