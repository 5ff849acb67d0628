package com.live.voice_room.bussness.live.presenter.control

import android.content.Context

import com.privador.library.ui.base.mvp.HMvpPresenter
import com.privador.library.ui.base.mvp.HMvpView
import com.live.voice_room.bussness.live.data.bean.LiveRoomInfo

/**
 * @description 直播间的接口控制
 */
interface ILiveControl {

    /**
     * 直播间view
     */
    interface ILiveView : HMvpView {

        /**
         * 界面上下文
         */
        fun getContext(): Context

        /**
         * 开启准备视频直播界面
         */
        fun showPrepareFragment()

        /**
         * 开启黑屏视频直播界面
         */
        fun showBlackEmptyLive(roomInfo: LiveRoomInfo?)

        /**
         * 开启语音直播界面
         */
        fun liveVoiceStart(roomInfo: LiveRoomInfo)

        /**
         * 开启视频直播界面
         */
        fun liveVideoStart(roomInfo: LiveRoomInfo)

    }

    /**
     * 直播间presenter
     */
    abstract class ILivePresenter : HMvpPresenter<ILiveView>() {
    }
}
