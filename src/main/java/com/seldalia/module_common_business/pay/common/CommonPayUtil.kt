/*
 * Creates a server order for the chosen recharge channel and sends the user wherever the order
 * points, instead of calling a payment SDK. Each entry point requests an order from PayApi and
 * stores a successful one in orderInfo for callers to read later. It then branches on the order's
 * transfer type. Type 1 opens the link in H5Activity, type 2 hands it to whichever app can view
 * the URI, and other values show an unsupported-channel toast. payVip adds type 3, which returns
 * the order id through a callback, and the noble overload also posts CloseDialog.
 */
package com.seldalia.module_common_business.pay.common

import android.app.Activity
import android.content.Intent
import android.net.Uri
import com.privador.library.ui.common.H5Activity
import com.privador.library.util.common.ToastUtil
import com.privador.library.util.http.HttpErrorException
import com.privador.library.util.http.HttpObserver
import com.privador.library.util.rx.RxUtil
import com.live.voice_room.bussness.pay.data.bean.RechargeChannelBean
import com.seldalia.module_common_business.R
import com.seldalia.module_common_business.event.CloseDialog
import com.seldalia.module_common_business.pay.data.PayApi
import com.seldalia.module_common_business.pay.data.bean.OrderInfo
import org.greenrobot.eventbus.EventBus
import java.lang.ref.WeakReference

/**
 * 应用内真正的支付方法调用
 */
class CommonPayUtil(activity: Activity) {
    /**
     * Weak so that a pending request does not keep the activity alive; if the activity has been
     * collected, the navigation in onSuccess is skipped.
     */
    private var weakReference: WeakReference<Activity>
    /**
     * Last order returned to onSuccess by any entry point. It stays null until the first success,
     * each later success overwrites it, and errors leave it unchanged.
     */
    var orderInfo: OrderInfo? = null
        private set

    init {
        weakReference = WeakReference<Activity>(activity)
    }

    fun pay(
        RMBNum: Double,
        userId: Long,
        adId: String,
        rechargeChannelBean: RechargeChannelBean,
        ccy: String = ""
    ) {
        // The channel's id goes where AlipayUtil passes a PayType, and ccy defaults to an empty
        // string.
        PayApi.getInstance()
            .getOrderInfo(
                RMBNum, rechargeChannelBean.getId(), userId, adId, ccy
            )
            .`as`(RxUtil.bindLifecycle())
            .subscribe(object : HttpObserver<OrderInfo>(HttpObserver.Builder("")) {
                override fun onError(e: HttpErrorException?) {
                    // Only error code 5 gives feedback, the recharge_ok toast; other codes and a
                    // null error show nothing.
                    if (e?.getCode() == 5) {
                        if (e.getObject() is OrderInfo) {
                            val orderInfo = e.getObject() as OrderInfo
                        }
                        ToastUtil.showMsgCenter(R.string.recharge_ok)
                    }
                }

                override fun onSuccess(t: OrderInfo) {
                    orderInfo = t
                    // For example, transfer type 1 with link L opens L in H5Activity inside the
                    // app, while type 2 lets the system pick an app for L's scheme.
                    if (t.getTransferType() == 1) {
                        weakReference.get()?.let { H5Activity.Companion.start(it, t.getSdkLink()) }
                    } else if (t.getTransferType() == 2) {
                        val uri = Uri.parse(t.getSdkLink())
                        // ACTION_VIEW with the parsed URI leaves the choice of handler to the
                        // system; if no activity can handle it, startActivity throws
                        // ActivityNotFoundException.
                        val intent = Intent(Intent.ACTION_VIEW, uri)
                        weakReference.get()?.startActivity(intent)
                    } else {
                        ToastUtil.showMsg("暂时不支持该渠道支付")
                    }
                }
            })
    }

    /**
     * 开通VIP充值
     */
    fun payVip(
        RMBNum: Double,
        userId: Long,
        type: Int,
        vipConfigId: String,
        onPayCallBack: (orderNo: String) -> Unit
    ) {
        // type is sent as the pay type of the VIP order, so the caller picks the channel here.
        PayApi.getInstance()
            .getOrderInfoVip(RMBNum, type, userId, vipConfigId)
            .`as`(RxUtil.bindLifecycle())
            .subscribe(object : HttpObserver<OrderInfo>(HttpObserver.Builder("")) {
                override fun onError(e: HttpErrorException?) {
                    if (e?.getCode() == 5) {
                        ToastUtil.showMsgCenter(R.string.recharge_ok)
                    }
                }

                override fun onSuccess(t: OrderInfo) {
                    orderInfo = t
                    when (t.getTransferType()) {
                        1 -> {
                            weakReference.get()?.let { H5Activity.Companion.start(it, t.getSdkLink()) }
                        }
                        2 -> {
                            val uri = Uri.parse(t.getSdkLink())
                            val intent = Intent(Intent.ACTION_VIEW, uri)
                            weakReference.get()?.startActivity(intent)
                        }
                        3 -> {
                            // Type 3 does no navigation; the caller receives the order id and
                            // decides how to continue the payment.
                            onPayCallBack(t.orderId)
                        }
                        else -> {
                            ToastUtil.showMsg("暂时不支持该渠道支付")
                        }
                    }
                }
            })
    }

    fun pay(
        RMBNum: Double,
        userId: Long,
        adId: String,
        rechargeChannelBean: RechargeChannelBean,
        nobleType: Int,
        receiveUserId: Long,
        roomId: Long
    ) {
        // nobleType, receiveUserId and roomId are sent in the order request along with the channel
        // id.
        PayApi.getInstance()
            .getOrderInfo(
                RMBNum, rechargeChannelBean.getId(), userId, adId, nobleType, receiveUserId, roomId
            )
            .`as`(RxUtil.bindLifecycle())
            .subscribe(object : HttpObserver<OrderInfo>(HttpObserver.Builder("")) {
                override fun onError(e: HttpErrorException?) {
                    if (e?.getCode() == 5) {
                        if (e.getObject() is OrderInfo) {
                            val result = e.getObject() as OrderInfo
                        }
                        ToastUtil.showMsgCenter(R.string.recharge_ok)
                    }
                }

                override fun onSuccess(t: OrderInfo) {
                    orderInfo = t
                    if (t.getTransferType() == 1) {
                        weakReference.get()?.let { H5Activity.Companion.start(it, t.getSdkLink()) }
                    } else if (t.getTransferType() == 2) {
                        val uri = Uri.parse(t.getSdkLink())
                        val intent = Intent(Intent.ACTION_VIEW, uri)
                        weakReference.get()?.startActivity(intent)
                    } else {
                        ToastUtil.showMsg("暂时不支持该渠道支付")
                    }
                    // Posted after every successful order whatever the transfer type, including
                    // the unsupported branch; the error path does not post it.
                    EventBus.getDefault().post(CloseDialog())
                }
            })
    }
}
