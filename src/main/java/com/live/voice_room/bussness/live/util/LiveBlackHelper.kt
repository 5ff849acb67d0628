/*
 * Adds or removes a user on the current room's blacklist and reports the result to an ApiCallBack.
 * Each method reads the room id from LiveRoomManager when called and binds the request to RxUtil's
 * lifecycle through AutoDispose's `as`. It then forwards HttpObserver's error code and message, or
 * an empty success string.
 */
package com.live.voice_room.bussness.live.util

import com.privador.library.util.http.HttpErrorException
import com.privador.library.util.http.HttpObserver
import com.privador.library.util.rx.RxUtil
import com.live.voice_room.bussness.live.data.LiveApi
import com.live.voice_room.bussness.live.manager.LiveRoomManager
import com.live.voice_room.bussness.live.util.listener.ApiCallBack
import com.uber.autodispose.ObservableSubscribeProxy

/**
 * 直播间 黑名单
 *
 */
object LiveBlackHelper {

    fun addBlackList(userId: Long, listener: ApiCallBack) {
        val observable =
            LiveApi.getInstance().blackListAdd(LiveRoomManager.getInstance().roomId, userId)
        // If blackListAdd returns null, the safe calls skip the subscription and the listener is
        // never called.
        observable?.`as`<ObservableSubscribeProxy<Any?>>(
            RxUtil.bindLifecycle<Any?>()
        )?.subscribe(object : HttpObserver<Any?>(HttpObserver.Builder()) {

            override fun onError(e: HttpErrorException) {
                listener.onError(e.code, e.message)
            }

            override fun onSuccess(t: Any?) {
                // The response body is discarded; success is always reported as an empty string.
                listener.onSuccess("")
            }
        })
    }

    fun removeBlackList(userId: Long, listener: ApiCallBack) {
        val observable =
            LiveApi.getInstance().blackListRemove(LiveRoomManager.getInstance().roomId, userId)
        // Mirrors addBlackList, including the silent no-op when the observable is null.
        observable?.`as`<ObservableSubscribeProxy<Any?>>(
            RxUtil.bindLifecycle<Any?>()
        )?.subscribe(object : HttpObserver<Any?>(HttpObserver.Builder()) {

            override fun onError(e: HttpErrorException) {
                listener.onError(e.code, e.message)
            }

            override fun onSuccess(t: Any?) {
                listener.onSuccess("")
            }
        })
    }
}
