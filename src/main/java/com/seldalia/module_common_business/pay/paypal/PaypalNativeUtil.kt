/*
 * Creates a server order with type 3 and an empty adID, then passes the returned OrderInfo to
 * paypalSdkPay. Separately, queryCertifyResult inspects an Intent coming back into the app and
 * announces success through EventBus. The Activity is held only weakly, so this helper doesn't
 * keep it alive.
 */
package com.seldalia.module_common_business.pay.paypal

import android.app.Activity
import android.content.Intent
import com.privador.library.util.http.HttpErrorException
import com.privador.library.util.http.HttpObserver
import com.privador.library.util.rx.RxUtil
import com.seldalia.module_common_business.pay.PayResultEvent
import com.seldalia.module_common_business.pay.data.PayApi
import com.seldalia.module_common_business.pay.data.bean.OrderInfo
import org.greenrobot.eventbus.EventBus
import java.lang.ref.WeakReference

class PaypalNativeUtil(activity: Activity) {
    private var weakReference: WeakReference<Activity> = WeakReference(activity)

    /**
     * @param RMBNum 充值金额
     */
    fun pay(RMBNum: Double, userId: Long) {
        PayApi.getInstance().getOrderInfo(RMBNum, 3, userId, "").`as`(RxUtil.bindLifecycle())
            .subscribe(object : HttpObserver<OrderInfo>(HttpObserver.Builder("")) {
                override fun onError(e: HttpErrorException?) {
                }

                override fun onSuccess(t: OrderInfo) {
                    paypalSdkPay(t)
                }
            })
    }

    private fun paypalSdkPay(t: OrderInfo) {
    }

    fun queryCertifyResult(intent: Intent) {
        // An Intent with no data URI ends here. A "code" query value other than "1", including a
        // missing one, posts nothing either.
        val data = intent.data ?: return
        val param = data.getQueryParameter("code")
        if ("1" == param) {
            paySuccess()
        }
    }

    private fun paySuccess() {
        // Success and failure events share the first argument 3. They differ in the second
        // argument (1 or 2) and in the reason text.
        EventBus.getDefault().post(PayResultEvent(3, 1, ""))
    }

    private fun payFailure(reason: String) {
        EventBus.getDefault().post(PayResultEvent(3, 2, reason))
    }

}
