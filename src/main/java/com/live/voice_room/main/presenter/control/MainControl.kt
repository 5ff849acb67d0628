/*
 * Defines the contract between the main screen's presenter and its view. The presenter gets resume
 * and pause events and invite-code updates from an AppData value. The view supplies its context
 * and live button, receives unread counts, and answers whether the packet list shows.
 */
package com.live.voice_room.main.presenter.control

import android.content.Context

import cn.net.shoot.sharetracesdk.AppData

import com.privador.library.ui.base.mvp.HMvpPresenter
import com.privador.library.ui.base.mvp.HMvpView
import com.live.voice_room.main.widget.LiveCenterView

interface MainControl {
    abstract class IMainPresenter : HMvpPresenter<IMainView>() {
        abstract fun onResume()
        abstract fun onPause()
        abstract fun updateInviteCode(appData: AppData?)
    }

    interface IMainView : HMvpView {
        fun getContext(): Context
        fun getUnreadMessageCount(unreadCount: Int)
        fun getLiveBtnView(): LiveCenterView
        fun isShowPacketList(): Boolean
        fun showVoiceBackgroundImg()
    }
}
