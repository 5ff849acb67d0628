/*
 * Sends admin add and remove requests for the room id held by LiveRoomManager and relays the
 * result to an ApiCallBack; both methods run the same lifecycle-bound HttpObserver pipeline and
 * differ only in the LiveApi call.
 */
package com.live.voice_room.bussness.live.util

import com.privador.library.util.http.HttpErrorException
import com.privador.library.util.http.HttpObserver
import com.privador.library.util.rx.RxUtil
import com.live.voice_room.bussness.live.data.LiveApi
import com.live.voice_room.bussness.live.manager.LiveRoomManager
import com.live.voice_room.bussness.live.util.listener.ApiCallBack

/**
 *@description: 处理管理员设置/取消
 */
object AdminHelper {

    /**
     * 设置管理员请求
     */
    fun addAdmin(userId: Long, listener: ApiCallBack) {
        // If controlAdd returns null, the safe calls skip subscribing and the listener is never
        // called.
        LiveApi.instance.controlAdd(LiveRoomManager.instance.roomId, userId)?.`as`(RxUtil.bindLifecycle())
            ?.subscribe(object : HttpObserver<Any>(HttpObserver.Builder()) {
                override fun onError(e: HttpErrorException) {
                    listener.onError(e.code, e.message)
                }

                override fun onSuccess(t: Any?) {
                    // The response body is ignored; success is reported with an empty string.
                    listener.onSuccess("")

                }
            })
    }

    /**
     * 移除管理员请求
     */
    fun removeAdmin(userId: Long, listener: ApiCallBack) {
        LiveApi.instance.controlRemove(LiveRoomManager.instance.roomId, userId)?.`as`(RxUtil.bindLifecycle())
            ?.subscribe(object : HttpObserver<Any>(HttpObserver.Builder()) {
                override fun onError(e: HttpErrorException) {
                    // Forwards the code and message from HttpErrorException unchanged.
                    listener.onError(e.code, e.message)
                }

                override fun onSuccess(t: Any?) {
                    listener.onSuccess("")

                }
            })
    }
}
