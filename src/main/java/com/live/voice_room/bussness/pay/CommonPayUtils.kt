/*
 * Creates a payment order on the server and starts payment according to the returned transfer
 * type. Both pay overloads request an OrderInfo from PayApi and store it in orderInfo. Type 1
 * opens the link in H5Activity, type 2 hands the link to another app with ACTION_VIEW, and type 3
 * passes the order ID to the caller's IPayCallback. Any other type gets an unsupported-channel
 * toast. The activity is held through a WeakReference, and the second overload also sends receiver
 * and room data and posts CloseDialog on EventBus.
 */
package com.live.voice_room.bussness.pay

import android.app.Activity
import android.content.Intent
import android.net.Uri
import com.privador.library.ui.common.H5Activity
import com.privador.library.util.common.ToastUtil
import com.privador.library.util.http.HttpErrorException
import com.privador.library.util.http.HttpObserver
import com.privador.library.util.rx.RxUtil
import com.live.voice_room.R
import com.live.voice_room.bussness.pay.data.bean.RechargeChannelBean
import com.seldalia.module_common_business.event.CloseDialog
import com.seldalia.module_common_business.pay.data.PayApi
import com.seldalia.module_common_business.pay.data.bean.OrderInfo
import java.lang.ref.WeakReference
import org.greenrobot.eventbus.EventBus

class CommonPayUtils(activity: Activity) {
    companion object {
        /**
         * Payment type codes; the pay methods forward whatever payTypeCode they receive to PayApi
         * without comparing it against these.
         */
        const val wechatTypeCode = 1004
        const val alipayTypeCode = 1005
        const val huaweiTypeCode = 1003
        const val googleTypeCode = 1002


    }

    /**
     * Held weakly so a pending request does not keep the activity alive; a type-2 launch is
     * skipped if the activity has already been collected.
     */
    private val weakReference = WeakReference(activity)

    /**
     * 获取当前订单信息
     */
    var orderInfo: OrderInfo? = null
        private set



    /**
     * Requests an order for the amount, pay type, user and optional ad ID, then launches payment
     * asynchronously from the response.
     */
    fun pay(
        payTypeCode: Int,
        RMBNum: Double,
        userId: Long,
        adId: String?,
        rechargeChannelBean: RechargeChannelBean,
        iPayCallback: IPayCallback?
    ) {
        //根据道具信息，用户ID，支付方式，获取订单信息
        PayApi.getInstance().getOrderInfo(RMBNum, payTypeCode, userId, adId)
            .`as`(
                RxUtil.bindLifecycle<OrderInfo>()
            )
            .subscribe(object : HttpObserver<OrderInfo>(HttpObserver.Builder("")) {
                override fun onError(e: HttpErrorException?) {

                    // Only error code 5 is handled, and it shows the recharge-success toast; every
                    // other error code is ignored.
                    when (e?.code) {


                        5 -> {
                            if (e?.`object` is OrderInfo){

                                e?.`object` as OrderInfo?
                            }

                            ToastUtil.showMsgCenter(R.string.recharge_ok)
                        }


                    }

                }

                override fun onSuccess(t: OrderInfo) {
                    orderInfo = t
                    //支付方式 1:h5  2:三方app
                    when (t.transferType) {
                        1 -> {
                            H5Activity.start(weakReference.get()!!, t.sdkLink)


                        }
                        // The sdkLink string is parsed as a URI so the system can route the
                        // ACTION_VIEW intent to whichever app handles it.
                        2 -> {
                            val attribution = Uri.parse(t.sdkLink)
                            val intentAttribution = Intent(Intent.ACTION_VIEW, attribution)
                            weakReference.get()?.startActivity(intentAttribution)

                        }
                        3 -> {
                            //传递订单号给上级
                            iPayCallback?.callback(t.orderId)

                        }

                        else -> {
                            ToastUtil.showMsg("暂时不支持该渠道支付")
                        }
                    }

                }

            })

    }


    /**
     * Same flow as the first overload, but the order request also carries nobleType, receiveUserId
     * and roomId.
     */
    fun pay(
        payTypeCode: Int,
        RMBNum: Double,
        userId: Long,
        adId: String?,
        rechargeChannelBean: RechargeChannelBean,
        nobleType: Int,
        receiveUserId: Long,
        roomId: Long,
        iPayCallback: IPayCallback?
    ) {
        //根据道具信息，用户ID，支付方式，获取订单信息
        PayApi.getInstance()
            .getOrderInfo(RMBNum, payTypeCode, userId, adId, nobleType, receiveUserId, roomId)
            .`as`(
                RxUtil.bindLifecycle<OrderInfo>()
            )
            .subscribe(object : HttpObserver<OrderInfo>(HttpObserver.Builder("")) {
                override fun onError(e: HttpErrorException?) {
                    // As in the first overload, only code 5 reacts, with the recharge-success
                    // toast.
                    when (e?.code) {
                        5 -> {
                            if (e?.`object` is OrderInfo){
                                e?.`object` as OrderInfo?
                            }
                            ToastUtil.showMsgCenter(R.string.recharge_ok)
                        }
                    }
                }

                override fun onSuccess(t: OrderInfo) {
                    orderInfo = t

                    when (t.transferType) {
                        1 -> H5Activity.start(weakReference.get()!!, t.sdkLink)
                        2 -> {
                            val attribution = Uri.parse(t.sdkLink)
                            val intentAttribution = Intent(Intent.ACTION_VIEW, attribution)
                            weakReference.get()?.startActivity(intentAttribution)

                        }
                        3 -> {
                            //传递订单号给上级
                            iPayCallback?.callback(t.orderId)
                        }
                        else -> {
                            ToastUtil.showMsg("暂时不支持该渠道支付")
                        }
                    }
                    // Posted after every branch, including the unsupported-channel toast, so a
                    // CloseDialog event goes out whenever an order is returned but never on error.
                    EventBus.getDefault().post(CloseDialog())

                }

            })

    }

}
