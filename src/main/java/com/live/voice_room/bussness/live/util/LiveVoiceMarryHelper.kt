/*
 * Sends room actions for the marry flow to LiveApi and hands each typed response object straight
 * to the caller's ApiCallBack. Every method takes the room id as a Long from the caller, rather
 * than reading a current room, and passes its other arguments through unchanged. Each chain goes
 * through RxUtil.bindLifecycle() before subscribing, and the safe calls mean a null Observable
 * from LiveApi sends nothing and never reaches the listener. Errors pass the HttpErrorException
 * code and message through unchanged.
 */
package com.live.voice_room.bussness.live.util

import com.privador.library.util.http.HttpErrorException
import com.privador.library.util.http.HttpObserver
import com.privador.library.util.rx.RxUtil
import com.live.voice_room.bussness.live.data.LiveApi
import com.live.voice_room.bussness.live.data.imresult.MarryChooseLoveNotice
import com.live.voice_room.bussness.live.data.imresult.MarryPairNotice
import com.live.voice_room.bussness.live.data.imresult.MarryProcessChangerNotice
import com.live.voice_room.bussness.live.data.imresult.MarrySeatChangerNotice
import com.live.voice_room.bussness.live.util.listener.ApiCallBack

object LiveVoiceMarryHelper {

    /**
     * 房间换位
     *
     * @param roomId Long
     * @param upSeatNum Int     要去的麦序
     * @param listener ApiCallBack
     */
    fun marryReplaceSeat(roomId: Long,upSeatNum: Int,listener: ApiCallBack){
        LiveApi.getInstance().marryReplaceSeat(roomId, upSeatNum)
            ?.`as`(RxUtil.bindLifecycle())
            ?.subscribe(object : HttpObserver<MarrySeatChangerNotice>(HttpObserver.Builder()) {
                override fun onSuccess(t: MarrySeatChangerNotice?) {
                    // The parameter is nullable and is passed on without a check, so the listener
                    // must cope with a null result.
                    listener.onSuccess(t)
                }

                override fun onError(e: HttpErrorException) {
                    listener.onError(e.code, e.message)
                }
            })
    }

    /**
     * 房间换流程
     *
     * @param roomId Long
     * @param processMark Int   流程标识
     * @param listener ApiCallBack
     */
    fun marryReplaceProcess(roomId: Long,processMark: Int,listener: ApiCallBack){
        // processMark is forwarded as given; this helper does not check it against any set of
        // values.
        LiveApi.getInstance().marryReplaceProcess(roomId, processMark)
            ?.`as`(RxUtil.bindLifecycle())
            ?.subscribe(object : HttpObserver<MarryProcessChangerNotice>(HttpObserver.Builder()) {
                override fun onSuccess(t: MarryProcessChangerNotice?) {
                    listener.onSuccess(t)
                }

                override fun onError(e: HttpErrorException) {
                    listener.onError(e.code, e.message)
                }
            })
    }

    /**
     * 选定心仪id
     *
     * @param roomId Long
     * @param optUserId Long
     * @param listener ApiCallBack
     */
    fun marryChooseLove(roomId: Long,optUserId: Long,  listener: ApiCallBack){
        // optUserId is the only choice sent, so selecting someone else means another call, with
        // its own separate callback.
        LiveApi.getInstance().marryChooseLove(roomId, optUserId)
            ?.`as`(RxUtil.bindLifecycle())
            ?.subscribe(object : HttpObserver<MarryChooseLoveNotice>(HttpObserver.Builder()) {
                override fun onSuccess(t: MarryChooseLoveNotice?) {
                    listener.onSuccess(t)
                }

                override fun onError(e: HttpErrorException) {
                    listener.onError(e.code, e.message)
                }
            })
    }

    /**
     * 公布双人结果
     *
     * @param roomId Long
     * @param puUserId Long
     * @param pairUserId Long
     * @param listener ApiCallBack
     */
    fun marryPublishLove(roomId: Long,puUserId: Long,pairUserId: Long, listener: ApiCallBack){
        // Both user ids go in one request, and the result arrives as a single MarryPairNotice
        // rather than one per user.
        LiveApi.getInstance().marryPublishLove(roomId, puUserId, pairUserId)
            ?.`as`(RxUtil.bindLifecycle())
            ?.subscribe(object : HttpObserver<MarryPairNotice>(HttpObserver.Builder()) {
                override fun onSuccess(t: MarryPairNotice?) {
                    listener.onSuccess(t)
                }

                override fun onError(e: HttpErrorException) {
                    listener.onError(e.code, e.message)
                }
            })
    }

}
