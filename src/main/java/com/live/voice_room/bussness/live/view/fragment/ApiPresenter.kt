package com.live.voice_room.bussness.live.view.fragment

import androidx.lifecycle.Lifecycle
import com.privador.library.util.common.LogUtil
import com.privador.library.util.http.HttpErrorException
import com.privador.library.util.http.HttpObserver
import com.live.voice_room.bussness.live.data.LiveApi
import com.live.voice_room.bussness.live.data.bean.AgoraToken
import com.live.voice_room.bussness.live.manager.LiveRoomManager
import com.live.voice_room.bussness.live.util.AgoraTokenHelper
import com.live.voice_room.util.UserUtil
import com.uber.autodispose.AutoDispose
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider

/**
 * Requests the live fragments make without a presenter of their own.
 */
object ApiPresenter {

    /**
     * Fetches a fresh RTC token for the current room and user ('room/live/getswToken'), keeps it
     * with the room info and hands it to callback (null and the message on failure). The request
     * ends with lifecycle.
     *
     * @param requestToken true when the engine already lost its token, false when it is about to
     * expire
     */
    fun getAgoraToken(lifecycle: Lifecycle, requestToken: Boolean, callback: (AgoraToken?, String?) -> Unit) {
        val roomId = LiveRoomManager.instance.roomId.toString()
        LogUtil.live("getAgoraToken{roomId=$roomId, requestToken=$requestToken}")
        LiveApi.instance.getSwToken(roomId, UserUtil.getUserId().toString())
            .`as`(AutoDispose.autoDisposable<AgoraToken>(AndroidLifecycleScopeProvider.from(lifecycle)))
            .subscribe(object : HttpObserver<AgoraToken>() {
                override fun onSuccess(t: AgoraToken?) {
                    if (t != null) {
                        AgoraTokenHelper.setAgoraToken(roomId, t)
                        LiveRoomManager.instance.roomInfo?.swTokenResult = t
                    }
                    callback(t, "")
                }

                override fun onError(e: HttpErrorException) {
                    callback(null, e.message)
                }
            })
    }
}
