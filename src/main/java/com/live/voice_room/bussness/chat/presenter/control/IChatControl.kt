/*
 * Declares the MVP contract for a chat page: the view can load its history and close itself, while
 * the presenter gates sending, inspects greeting messages, checks whether chatting with a user is
 * allowed and adds a friend over IM.
 */
package com.live.voice_room.bussness.chat.presenter.control

import com.privador.library.ui.base.mvp.HMvpPresenter
import com.privador.library.ui.base.mvp.HMvpView
import com.live.voice_room.bussness.chat.presenter.ChatPresenter
import com.tencent.imsdk.v2.V2TIMMessage

interface IChatControl {
    interface IChatView : HMvpView {

        fun loadHistoryChat()

        fun finishPage()
    }

    abstract class IChatPresenter : HMvpPresenter<IChatView>() {

        /**
         * The result is nullable, so callers must handle a null state.
         */
        abstract fun sendMessageCheck(): ChatPresenter.SendMessageState?

        abstract fun checkIsGreetMessage(v2TIMMessages: List<V2TIMMessage>?)

        abstract fun checkChatEnable(userId: Long)
        abstract fun addFriendIM(userId: String?)
    }

}
