/*
 * Wraps seat-related requests to LiveApi in one repeated pattern. Each method builds the call,
 * passes it through RxUtil.bindLifecycle(), subscribes with an HttpObserver, and turns the outcome
 * into calls on the caller's ApiCallBack. Most methods read the room id from LiveRoomManager at
 * call time and send it as a string, while the two voiceAutoLinker methods take it from the
 * caller. Success always reports an empty string instead of the response body, and errors pass the
 * HttpErrorException code and message through. Because every chain uses safe calls, a null
 * Observable from LiveApi means no request is subscribed and the listener is never called.
 */
package com.live.voice_room.bussness.live.util

import com.privador.library.util.http.HttpErrorException
import com.privador.library.util.http.HttpObserver
import com.privador.library.util.rx.RxUtil
import com.live.voice_room.bussness.live.data.LiveApi
import com.live.voice_room.bussness.live.manager.LiveRoomManager
import com.live.voice_room.bussness.live.util.listener.ApiCallBack

object LiveVoiceLianMaiHelper {

    /**
     * 申请上麦
     *
     * @param lianmaiUserId 用户id
     * @param seatNum Int
     * @param isManager Int
     * @param listener ApiCallBack
     */
    fun applyShangMai(
        lianmaiUserId: String,
        seatNum: Int,
        isManager: Int,
        listener: ApiCallBack
    ) {
        // The room id is read from LiveRoomManager on each call rather than stored, so the request
        // targets whatever room is current at that moment; seatNum and isManager are forwarded
        // unchanged, with no range check here.
        LiveApi.getInstance().voiceShangMaiApply(LiveRoomManager.getInstance().roomId.toString(), lianmaiUserId, seatNum, isManager)
            ?.`as`(RxUtil.bindLifecycle())
            ?.subscribe(object : HttpObserver<Any>(HttpObserver.Builder()) {
                override fun onSuccess(t: Any?) {
                    listener.onSuccess("")
                }

                override fun onError(e: HttpErrorException) {
                    listener.onError(e.code, e.message)
                }
            })
    }

    /**
     * 取消上麦
     *
     * @param lianmaiUserId 用户id
     * @param listener ApiCallBack
     */
    fun voiceShangMaiCancel(lianmaiUserId: String, listener: ApiCallBack) {
        // Only the room id and user id are sent, with no seat number, so the request names the
        // user rather than a seat.
        LiveApi.getInstance().voiceShangMaiCancel(LiveRoomManager.getInstance().roomId.toString(), lianmaiUserId)
            ?.`as`(RxUtil.bindLifecycle())
            ?.subscribe(object : HttpObserver<Any>(HttpObserver.Builder()) {
                override fun onSuccess(t: Any?) {
                    listener.onSuccess("")
                }

                override fun onError(e: HttpErrorException) {
                    listener.onError(e.code, e.message)
                }
            })
    }

    /**
     * 清空所有上麦申请
     *
     * @param listener ApiCallBack
     */
    fun voiceShangMaiClear(listener: ApiCallBack) {
        // No user id is sent; the request carries only the current room id, so it is not limited
        // to a single user.
        LiveApi.getInstance().voiceShangMaiClear(LiveRoomManager.getInstance().roomId.toString())
            ?.`as`(RxUtil.bindLifecycle())
            ?.subscribe(object : HttpObserver<Any>(HttpObserver.Builder()) {
                override fun onSuccess(t: Any?) {
                    listener.onSuccess("")
                }

                override fun onError(e: HttpErrorException) {
                    listener.onError(e.code, e.message)
                }
            })
    }


    /**
     * 下麦
     *
     * @param lianmaiUserId 用户id
     * @param listener ApiCallBack
     */
    fun voiceLianMaiDown(lianmaiUserId: String, listener: ApiCallBack?) {
        // The listener is nullable here, unlike the other methods, so a caller may pass null and
        // ignore the outcome; every callback below uses a safe call for that reason.
        LiveApi.getInstance().voiceLianMaiDown(LiveRoomManager.getInstance().roomId.toString(), lianmaiUserId)
            ?.`as`(RxUtil.bindLifecycle())
            ?.subscribe(object : HttpObserver<Any>(HttpObserver.Builder()) {
                override fun onSuccess(t: Any?) {
                    listener?.onSuccess("")
                }

                override fun onError(e: HttpErrorException) {
                    // Error code 430 is reported as success and onError is skipped. For example, a
                    // 430 reply produces onSuccess(""), while a 500 reply produces onError(500,
                    // message).
                    if(e.code==430){
                        listener?.onSuccess("")
                        return
                    }
                    listener?.onError(e.code, e.message)
                }
            })
    }

    /**
     * 连麦
     *
     * @param lianmaiUserId 用户id
     * @param seatNum Int    座位号
     * @param listener ApiCallBack
     */
    fun voiceLianMai(
        lianmaiUserId: String,
        seatNum: Int,
        listener: ApiCallBack
    ) {
        // Sends the seat number with the user id, so the server decides placement from seatNum as
        // given; no validation happens on this side.
        LiveApi.getInstance().voiceLianMai(LiveRoomManager.getInstance().roomId.toString(), lianmaiUserId, seatNum)
            ?.`as`(RxUtil.bindLifecycle())
            ?.subscribe(object : HttpObserver<Any>(HttpObserver.Builder()) {
                override fun onSuccess(t: Any?) {
                    listener.onSuccess("")
                }

                override fun onError(e: HttpErrorException) {
                    listener.onError(e.code, e.message)
                }
            })
    }

    /**
     * 主播之间一键连麦
     *
     * @param roomId String
     * @param lianmaiUserId String  要连麦的主播id
     * @param listener ApiCallBack
     */
    fun voiceAutoLinkerAnchor(
        roomId: String,
        lianmaiUserId: String,
        listener: ApiCallBack
    ) {
        // Unlike the methods above, the room id comes from the parameter, so this can address a
        // room other than the one LiveRoomManager holds.
        LiveApi.getInstance().voiceAutoLinkerAnchor(roomId,lianmaiUserId)
            ?.`as`(RxUtil.bindLifecycle())
            ?.subscribe(object : HttpObserver<Any>(HttpObserver.Builder()) {
                override fun onSuccess(t: Any?) {
                    listener.onSuccess("")
                }

                override fun onError(e: HttpErrorException) {
                    listener.onError(e.code, e.message)
                }
            })
    }

    /**
     * Follows the same flow as voiceAutoLinkerAnchor but goes through LiveApi.voiceAutoLinkerUser,
     * with the caller supplying the room id.
     */
    fun voiceAutoLinkerUser(
        roomId: String,
        lianmaiUserId: String,
        listener: ApiCallBack
    ) {
        LiveApi.getInstance().voiceAutoLinkerUser(roomId,lianmaiUserId)
            ?.`as`(RxUtil.bindLifecycle())
            ?.subscribe(object : HttpObserver<Any>(HttpObserver.Builder()) {
                override fun onSuccess(t: Any?) {
                    listener.onSuccess("")
                }

                override fun onError(e: HttpErrorException) {
                    listener.onError(e.code, e.message)
                }
            })
    }

}
