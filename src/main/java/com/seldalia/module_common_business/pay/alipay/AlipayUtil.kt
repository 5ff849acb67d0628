/*
 * Runs an Alipay payment in two stages and reports the outcome on EventBus. Each public entry
 * point asks PayApi for an order tagged PayType.Alipay and passes the returned SDK link to
 * alipayPay. alipayPay calls the Alipay SDK in a coroutine and sends the result map back through
 * mHandler, where handleMessage turns it into one PayResultEvent. Callers learn the result only by
 * subscribing to that event. An error while creating the order shows a toast and posts no event.
 */
package com.seldalia.module_common_business.pay.alipay

import android.app.Activity
import android.os.Handler
import android.os.Message
import android.text.TextUtils
import com.alipay.sdk.app.PayTask
import com.privador.library.util.common.LogUtil
import com.privador.library.util.common.ToastUtil
import com.privador.library.util.http.HttpErrorException
import com.privador.library.util.http.HttpObserver
import com.privador.library.util.rx.RxUtil
import com.seldalia.module_common_business.R
import com.seldalia.module_common_business.pay.PayConstant
import com.seldalia.module_common_business.pay.PayResultEvent
import com.seldalia.module_common_business.pay.data.PayApi
import com.seldalia.module_common_business.pay.data.bean.OrderInfo
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async
import org.greenrobot.eventbus.EventBus
import java.lang.ref.WeakReference

class AlipayUtil(activity: Activity) {
    /**
     * Message code that tags the SDK result; handleMessage ignores any message with another what.
     */
    private var payWhat = 1
    /**
     * Handler() with no Looper binds to the Looper of the thread that builds this object, so
     * building it on the main thread is what moves the result back there from the coroutine.
     */
    private val mHandler: Handler = object : Handler() {
        override fun handleMessage(msg: Message) {
            if (msg.what == payWhat) {
                // The message object is the map returned by payV2; PayResult reads its result and
                // resultStatus entries.
                val payResult = PayResult(msg.obj as Map<String?, String?>)
                val resultInfo = payResult.result
                val resultStatus = payResult.resultStatus
                // Status 9000 maps to success and 6001 to cancel; any other status maps to failure
                // carrying the SDK's result text as the reason.
                if (TextUtils.equals(resultStatus, "9000")) paySuccess() else if (TextUtils.equals(resultStatus, "6001")) payCancel() else payFailure(resultInfo)
            }
        }
    }
    /**
     * Holds the activity without keeping it alive; once it is collected, get() returns null, and
     * the default failure and cancel texts become null.
     */
    private var weakReference: WeakReference<Activity>

    init {
        weakReference = WeakReference<Activity>(activity)
    }

    /**
     * 支付
     *
     * @param RMBNum 人民币金额
     * @param userId 当前用户的Id
     * @param adId   广告位的Id
     */
    fun pay(RMBNum: Double, userId: Long, adId: String) {
        // An order error only shows a centered toast with the error message; no PayResultEvent is
        // posted for it.
        PayApi.getInstance()
            .getOrderInfo(RMBNum, PayConstant.PayType.Alipay, userId, adId)
            .`as`(RxUtil.bindLifecycle())
            .subscribe(object : HttpObserver<OrderInfo>(HttpObserver.Builder("")) {
                override fun onError(e: HttpErrorException?) {
                    ToastUtil.showMsgCenter(e?.message)
                }

                override fun onSuccess(t: OrderInfo) {
                    alipayPay(t.getSdkLink())
                }
            })
    }

    /**
     * Same flow as pay, with the noble type, the receiving user and the room also sent in the
     * order request.
     */
    fun payNobly(
        RMBNum: Double,
        userId: Long,
        adId: String,
        nobleType: Int,
        receiveUserId: Long,
        roomId: Long
    ) {
        PayApi.getInstance()
            .getOrderInfo(RMBNum, PayConstant.PayType.Alipay, userId, adId, nobleType,receiveUserId,roomId)
            .`as`(RxUtil.bindLifecycle())
            .subscribe(object : HttpObserver<OrderInfo>(HttpObserver.Builder("")) {
                override fun onError(e: HttpErrorException?) {
                    ToastUtil.showMsgCenter(e?.message)
                }

                override fun onSuccess(t: OrderInfo) {
                    alipayPay(t.getSdkLink())
                }
            })
    }

    /**
     * 开通VIP充值支付宝支付
     */
    fun payVip(RMBNum: Double, userId: Long, vipConfigId: String) {
        // Uses the VIP order request, with the config id in place of an ad id; the result path is
        // the same as in pay.
        PayApi.getInstance()
            .getOrderInfoVip(RMBNum, PayConstant.PayType.Alipay, userId, vipConfigId)
            .`as`(RxUtil.bindLifecycle())
            .subscribe(object : HttpObserver<OrderInfo>(HttpObserver.Builder("")) {
                override fun onError(e: HttpErrorException?) {
                    ToastUtil.showMsgCenter(e?.message)
                }

                override fun onSuccess(t: OrderInfo) {
                    alipayPay(t.getSdkLink())
                }
            })
    }

    /**
     * ali pay
     *
     * @param orderInfo
     */
    private fun alipayPay(orderInfo: String?) {
        // payV2 blocks until the Alipay flow ends, so it runs off the main thread; the true flag
        // asks the SDK to show its loading UI.
        GlobalScope.async {
            try {
                val activity = weakReference.get()
                val alipay = PayTask(activity)
                val result = alipay.payV2(orderInfo, true)
                LogUtil.i("[pay]alipay pay url : ", result.toString())
                val msg = Message()
                msg.what = payWhat
                msg.obj = result
                mHandler.sendMessage(msg)
            } catch (e: Exception) {
                LogUtil.i("[pay]alipay pay error : ", e.toString())
                // An exception still produces a failure event. Posting through mHandler keeps
                // EventBus delivery on the handler's thread, and the empty reason selects the
                // default pay_failure text.
                mHandler.post { payFailure("") }
            }
        }
    }

    private fun paySuccess() {
        EventBus.getDefault().post(PayResultEvent(PayConstant.PayType.Alipay, PayConstant.PayResultState.success, ""))
    }

    private fun payFailure(reason: String) {
        // An empty reason falls back to pay_failure; for example, payFailure("") posts (1 for
        // Alipay, 2 for failure, the localized text).
        EventBus.getDefault().post(PayResultEvent(PayConstant.PayType.Alipay, PayConstant.PayResultState.failure, if (reason.isNotEmpty()) reason else weakReference.get()?.getString(R.string.pay_failure)))
    }

    private fun payCancel() {
        EventBus.getDefault().post(PayResultEvent(PayConstant.PayType.Alipay, PayConstant.PayResultState.cancel, weakReference.get()?.getString(R.string.pay_cancel)))
    }
}
