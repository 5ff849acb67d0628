package com.live.voice_room.bussness.live.util

import com.privador.library.util.http.HttpErrorException
import com.privador.library.util.http.HttpObserver
import com.privador.library.util.rx.RxUtil
import com.live.voice_room.bussness.live.data.LiveApi
import com.live.voice_room.bussness.live.manager.LiveRoomManager
import com.live.voice_room.bussness.live.util.listener.ApiCallBack

/**
 * Mic requests of the current room that go through the lianmai request paths: invite a user, take a
 * user off, and open or close a seated user's microphone. Each call reports to its listener; a
 * success hands over an empty string.
 */
object LiveVideoLianMaiHelper {

    /**
     * Invites userId onto the mic.
     *
     * @param lianmaiMode 1 invited by the anchor; 2 invited again after the verification prompt
     * @param lianmaiType 1 video room, 2 voice room
     */
    fun applyShangMai(lianmaiMode: Int, lianmaiType: Int, userId: Long, listener: ApiCallBack) {
        LiveApi.instance.shangMaiApply(lianmaiType, LiveRoomManager.instance.roomId.toString(), userId.toString(), lianmaiMode)
            .`as`(RxUtil.bindLifecycle())
            .subscribe(object : HttpObserver<Any>(HttpObserver.Builder()) {
                override fun onSuccess(t: Any?) {
                    listener.onSuccess("")
                }

                override fun onError(e: HttpErrorException) {
                    listener.onError(e.code, e.message)
                }
            })
    }

    /**
     * Takes lianmaiUserId off the mic.
     *
     * @param lianmaiMode 1 the user leaves, 2 the anchor removes the user, 3 time is up
     */
    fun downLianMai(lianmaiUserId: String, lianmaiMode: Int, listener: ApiCallBack) {
        LiveApi.instance.lianMaiAudienceDown(LiveRoomManager.instance.roomId.toString(), lianmaiUserId, lianmaiMode)
            .`as`(RxUtil.bindLifecycle())
            .subscribe(object : HttpObserver<Any>(HttpObserver.Builder()) {
                override fun onSuccess(t: Any?) {
                    listener.onSuccess("")
                }

                override fun onError(e: HttpErrorException) {
                    listener.onError(e.code, e.message)
                }
            })
    }

    /**
     * Opens or closes a seated user's microphone.
     *
     * @param mikeStatus 0 close, 1 open
     */
    fun lianMaiMicro(userId: Long, mikeStatus: Int, listener: ApiCallBack) {
        LiveApi.instance.lianMaiMicro(LiveRoomManager.instance.roomId.toString(), userId, mikeStatus)
            .`as`(RxUtil.bindLifecycle())
            .subscribe(object : HttpObserver<Any>(HttpObserver.Builder()) {
                override fun onSuccess(t: Any?) {
                    listener.onSuccess("")
                }

                override fun onError(e: HttpErrorException) {
                    listener.onError(e.code, e.message)
                }
            })
    }
}
