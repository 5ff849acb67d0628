/*
 * Applies paid-room rules for the current live room as a singleton. It holds the room's
 * OpenRoomTypeVo (room mode and payment mode), fills its price, deduction interval and password
 * from LiveApi, and sets or clears FLAG_SECURE on the LiveNewActivity window. For a non-anchor in
 * time-charge mode it runs a one-second ticker that calls the deduction API every deduction
 * interval. A successful deduction updates the user's diamond balance and shows a toast. Errors
 * stop the ticker, retry, or report through onChargeLiveListener. Anchors enter through
 * initAnchorLiveRoom and audiences through initAudienceChargeRoom; onDestroy undoes the window
 * flag, timers and requests.
 */
package com.live.voice_room.bussness.live.manager

import android.os.Handler
import android.os.Looper
import android.view.WindowManager
import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.JSONException
import com.privador.library.ActivityManager
import com.privador.library.util.common.LngStringUtil
import com.privador.library.util.common.ToastUtil
import com.privador.library.util.http.HttpErrorException
import com.privador.library.util.http.HttpObserver
import com.privador.library.util.rx.RxUtil
import com.live.voice_room.R
import com.live.voice_room.bussness.live.data.LiveApi
import com.live.voice_room.bussness.live.data.OpenRoomTypeVo
import com.live.voice_room.bussness.live.view.activity.LiveNewActivity
import com.live.voice_room.util.UserUtil
import com.live.voice_room.util.Utils
import io.reactivex.Observable
import io.reactivex.disposables.Disposable
import java.util.concurrent.TimeUnit
import org.greenrobot.eventbus.EventBus

class LiveChargeRoomManager private constructor() {

    companion object {
        @JvmStatic fun getInstance() = instance
        @get:JvmName("instanceValue")
        @JvmStatic
        val instance: LiveChargeRoomManager
            get() = HolderInstance.instance
    }

    /**
     * The subscription for the one-second ticker; timeChargeSum counts its ticks and goes back to
     * 0 in endChargeTimeInterval.
     */
    private var timeChargeTimeDisposable: Disposable? = null
    private var timeChargeSum = 0

    var mOpenRoomTypeVo: OpenRoomTypeVo? = null
    private var configDisposable: Disposable? = null
    private var deductionDisposable: Disposable? = null
    /**
     * Consecutive deduction failures of the retryable kind; a success or any terminal error sets
     * it back to 0.
     */
    private var tryApiCount = 0
    /**
     * Created on the main looper the first time a retry is needed; onDestroy removes whatever it
     * still has pending.
     */
    private var handler: Handler? = null

    /**
     * The object is stored before the fetch because getRoomChargeConfig only fills fields of the
     * existing object; with a null vo the response is dropped.
     */
    fun initAnchorLiveRoom(openRoomTypeVo: OpenRoomTypeVo?) {
        mOpenRoomTypeVo = openRoomTypeVo
        getRoomChargeConfig()

        recordScreen()

    }

    fun recordScreen() {
        // Screen capture is blocked unless the room is open and free. Examples: roomMode 1 with
        // paymentMode 0 clears the flag, while roomMode 2 or any nonzero paymentMode sets it. A
        // null vo also sets it. If the activity is not found, nothing happens.
        if (!isOpenRoom() || isChargeRoom()) {
            ActivityManager.getInstance().getActivityForClass(LiveNewActivity::class.java)
                ?.window?.addFlags(WindowManager.LayoutParams.FLAG_SECURE)
        } else {
            //设置可以录屏
            ActivityManager.getInstance().getActivityForClass(LiveNewActivity::class.java)
                ?.window?.clearFlags(WindowManager.LayoutParams.FLAG_SECURE)
        }
    }

    fun initAudienceChargeRoom(paymentMode: Int, openRoomTypeVo: OpenRoomTypeVo? = null) {
        // With no vo passed, one is built from paymentMode and the room's password flag, and
        // config is fetched only when the room charges.
        if (openRoomTypeVo == null) {
            mOpenRoomTypeVo = OpenRoomTypeVo()
            mOpenRoomTypeVo?.paymentMode = paymentMode
            // A password room gets roomMode 2 and any other room gets 1, which isOpenRoom reads as
            // open.
            mOpenRoomTypeVo?.roomMode = if (LiveRoomManager.getInstance().roomInfo?.isPasswordRoom == true) {
                2
            } else {
                1
            }
            if (isChargeRoom()) {
                getRoomChargeConfig()
            }
        } else {
            // A supplied vo is used as it is, with no config fetch.
            mOpenRoomTypeVo = openRoomTypeVo
        }
        // Only audiences in time-charge mode tick, and they get ViewPagerEnable(false). This event
        // is posted even when startChargeTimeInterval returns early for a free user.
        if (!LiveRoomManager.getInstance().isAnchor() && isTimeChargeMode()) {
            startChargeTimeInterval()
            EventBus.getDefault().post(LiveNewActivity.ViewPagerEnable(false))
        } else {
            EventBus.getDefault().post(LiveNewActivity.ViewPagerEnable(true))

        }

        recordScreen()
    }


    fun isOpenRoom(): Boolean {
        return mOpenRoomTypeVo?.roomMode == 1
    }

    fun isChargeRoom(): Boolean {
        // With no vo, paymentMode is null, and null is not 0, so this returns true.
        return mOpenRoomTypeVo?.paymentMode != 0
    }

    fun isTicketsChargeMode(): Boolean {
        return mOpenRoomTypeVo?.paymentMode == 1
    }

    /**
     * A Java-facing property named isTimeChargeModeValue so it does not clash with the function of
     * the same meaning.
     */
    @get:JvmName("isTimeChargeModeValue") val isTimeChargeMode: Boolean get() = isTimeChargeMode()
    fun isTimeChargeMode(): Boolean {
        return mOpenRoomTypeVo?.paymentMode == 2
    }

    private fun getRoomChargeConfig() {
        // The previous config request is disposed, so only the latest response writes the fields.
        configDisposable?.dispose()
        val observable = LiveApi.getInstance().getPaymentConfigByRoomId(LiveRoomManager.getInstance().getInfoRoomId())
        observable?.`as`(RxUtil.bindLifecycle())?.subscribe(object : HttpObserver<OpenRoomTypeVo>() {
            override fun onSuccess(bean: OpenRoomTypeVo?) {
                // Missing fields become 0 or "". A deductTime of 0 sends the ticker into its
                // refetch branch.
                mOpenRoomTypeVo?.let {
                    it.ticketPrice = bean?.ticketPrice ?: 0L
                    it.deductTime = bean?.deductTime ?: 0
                    it.password = bean?.password ?: ""
                }
            }

            override fun onSubscribe(d: Disposable) {
                super.onSubscribe(d)
                configDisposable = d
            }

            // Errors are ignored, and the fields keep their earlier values.
            override fun onError(e: HttpErrorException?) {
            }
        })
    }

    /**
     * 计时收费：每秒计数，到达扣费间隔时扣费
     */
    private fun startChargeTimeInterval() {
        // Users flagged as free never start the ticker.
        if (LiveRoomManager.getInstance().roomInfo?.isFreeUserFlag == true) {
            return
        }
        timeChargeTimeDisposable = Observable.interval(1, TimeUnit.SECONDS).compose(RxUtil.scheduler())
            .subscribe {
                timeChargeSum++
                val time = (mOpenRoomTypeVo?.deductTime ?: 15) * 60
                if (time > 0 && timeChargeSum % time == 0) {
                    toChargeTime()
                } else if (time <= 0 && isTimeChargeMode() && timeChargeSum % 30 == 0) {
                    getRoomChargeConfig()
                }

            }
    }

    /**
     * Resetting the count makes a later start wait a full interval again.
     */
    private fun endChargeTimeInterval() {
        timeChargeSum = 0
        timeChargeTimeDisposable?.dispose()
    }


    private fun toChargeTime() {
        // Any earlier deduction request is disposed before a new one starts.
        deductionDisposable?.dispose()
        val observable = LiveApi.getInstance().deductionPrice(LiveRoomManager.getInstance().getInfoRoomId())
        observable?.`as`(RxUtil.bindLifecycle())?.subscribe(object : HttpObserver<String>() {
            override fun onSuccess(bean: String?) {
                tryApiCount = 0
                try {
                    // The response is expected to be JSON with a diamondBalance field. A
                    // JSONException is only logged, and the toast below still shows.
                    val diamondBalance = JSON.parseObject(bean).getLong("diamondBalance")
                    UserUtil.setUserMasonryBalance(diamondBalance)
                } catch (e: JSONException) {
                    e.printStackTrace()
                }
                // The toast shows ticketPrice, or 0 when there is no vo.
                ToastUtil.showMsgCenter(
                    LngStringUtil.getLngStr(
                        R.string.time_charge_diamond,
                        Utils.getFormatNumber2((mOpenRoomTypeVo?.ticketPrice ?: 0).toString())
                    )
                )
            }

            override fun onSubscribe(d: Disposable) {
                super.onSubscribe(d)
                deductionDisposable = d
            }

            override fun onError(e: HttpErrorException?) {
                // Code 3 stops the ticker silently. Codes 4 and 5 report too few diamonds and then
                // stop it. Any other code is retried.
                when (e?.code) {
                    3 -> {
                        tryApiCount = 0
                        endChargeTimeInterval()
                    }
                    4, 5 -> {
                        //钻石不足回调
                        tryApiCount = 0
                        onChargeLiveListener?.timeChargeDiamondNotEnough()
                        endChargeTimeInterval()
                    }
                    else -> {
                        //3次后关闭计算
                        tryApiCount++
                        if (tryApiCount >= 3) {
                            tryApiCount = 0
                            //主动扣取费用失败回调
                            onChargeLiveListener?.timeChargeFailure()
                            endChargeTimeInterval()
                        } else {
                            if (handler == null) {
                                handler = Handler(Looper.getMainLooper())
                            }

                            // The retry runs on the main looper; removeCallbacksAndMessages in
                            // onDestroy cancels a retry that has not run yet.
                            handler?.postDelayed({
                                toChargeTime()
                            }, 30 * 1000)
                        }
                    }

                }
            }
        })
    }


    interface OnChargeLiveListener {
        /**
         * 计时扣费失败
         */
        fun timeChargeFailure()

        /**
         * 钻石不足
         */
        fun timeChargeDiamondNotEnough()
    }

    /**
     * Called only from the deduction error paths; onDestroy sets it to null.
     */
    var onChargeLiveListener: OnChargeLiveListener? = null

    /**
     * The window flag is cleared whatever the room type was, and the retry counter, config
     * request, vo and ticker are all reset.
     */
    fun onDestroy() {
        ActivityManager.getInstance().getActivityForClass(LiveNewActivity::class.java)
            ?.window?.clearFlags(WindowManager.LayoutParams.FLAG_SECURE)
        tryApiCount = 0
        configDisposable?.dispose()
        mOpenRoomTypeVo = null
        endChargeTimeInterval()
        onChargeLiveListener = null
        // Drops any pending 30-second deduction retry.
        handler?.removeCallbacksAndMessages(null)
    }

    object HolderInstance {
        var instance = LiveChargeRoomManager()
    }

}
