/*
 * Runs WeChat payments in three variants: plain, noble and VIP. Each variant first checks that the
 * WeChat package is installed, then creates a server order with type 2 through PayApi, and finally
 * hands the order's sdkLink to wechatPay. wechatPay parses sdkLink as JSON into a PayReq and sends
 * it through the WeChat SDK. Request failures are shown as a centered toast with the error
 * message.
 */
package com.seldalia.module_common_business.pay.wechat

import android.app.Activity
import com.privador.library.util.common.CommonUtil
import com.privador.library.util.common.ToastUtil
import com.privador.library.util.http.HttpErrorException
import com.privador.library.util.http.HttpObserver
import com.privador.library.util.rx.RxUtil
import com.tencent.mm.opensdk.modelpay.PayReq
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import com.seldalia.module_common_business.R
import com.seldalia.module_common_business.pay.data.PayApi
import com.seldalia.module_common_business.pay.data.bean.OrderInfo
import org.json.JSONObject
import java.lang.ref.WeakReference

class WechatUtil(activity: Activity) {
    private var weakReference: WeakReference<Activity> = WeakReference(activity)

    /**
     * @param RMBNum 充值金额
     * @param adId 广告位id  充值有广告位 需要传， 没有为“”
     */
    fun pay(RMBNum: Double, userId: Long, adId: String, weChatPayAppId:String) {
        // When "com.tencent.mm" isn't installed, the user gets a toast and no order is created on
        // the server.
        if(!CommonUtil.isAppInstalled(weakReference.get(), "com.tencent.mm")) {
            ToastUtil.showMsg(weakReference.get()?.getString(R.string.not_install_wechat))
            return
        }

        // adId is forwarded as given, and PayApi drops it when it is empty.
        PayApi.getInstance().getOrderInfo(RMBNum, 2, userId, adId).`as`(RxUtil.bindLifecycle())
            .subscribe(object : HttpObserver<OrderInfo>(HttpObserver.Builder("")) {
                override fun onError(e: HttpErrorException?) {
                        // The message can be null when no exception object is supplied.
                        ToastUtil.showMsgCenter(e?.message)
                }

                override fun onSuccess(t: OrderInfo) {
                    // For WeChat orders, sdkLink carries a JSON payload rather than a link.
                    wechatPay(t.sdkLink, weChatPayAppId)
                }
            })
    }

    /**
     * @param RMBNum 充值金额
     * @param adId 广告位id  充值有广告位 需要传， 没有为“”
     */
    fun payNobly(RMBNum: Double, userId: Long, adId: String,
                 nobleType:Int, receiveUserId:Long, roomId:Long, weChatPayAppId:String) {
        if(!CommonUtil.isAppInstalled(weakReference.get(), "com.tencent.mm")) {
            ToastUtil.showMsg(weakReference.get()?.getString(R.string.not_install_wechat))
            return
        }

        // PayApi always sends nobleType and roomId, and omits receiveUserId when it is -1.
        PayApi.getInstance().getOrderInfo(RMBNum, 2, userId, adId, nobleType, receiveUserId, roomId).`as`(RxUtil.bindLifecycle())
            .subscribe(object : HttpObserver<OrderInfo>(HttpObserver.Builder("")) {
                override fun onError(e: HttpErrorException?) {
                    ToastUtil.showMsgCenter(e?.message)
                }

                override fun onSuccess(t: OrderInfo) {
                    wechatPay(t.sdkLink, weChatPayAppId)
                }
            })
    }

    /**
     * @param RMBNum 充值金额
     */
    fun payVip(RMBNum: Double, userId: Long, vipConfigId: String, weChatPayAppId:String) {
        if(!CommonUtil.isAppInstalled(weakReference.get(), "com.tencent.mm")) {
            ToastUtil.showMsg(weakReference.get()?.getString(R.string.not_install_wechat))
            return
        }

        // A VIP order adds vipConfigId instead of adID. An empty vipConfigId is not sent.
        PayApi.getInstance().getOrderInfoVip(RMBNum, 2, userId, vipConfigId).`as`(RxUtil.bindLifecycle())
            .subscribe(object : HttpObserver<OrderInfo>(HttpObserver.Builder("")) {
                override fun onError(e: HttpErrorException?) {
                    ToastUtil.showMsgCenter(e?.message)
                }

                override fun onSuccess(t: OrderInfo) {
                    wechatPay(t.sdkLink, weChatPayAppId)
                }
            })
    }

    private fun wechatPay(jsonStr: String, weChatPayAppId: String) {
        // The JSONObject constructor and getString throw JSONException when the text isn't a JSON
        // object or a key is missing, so in that case no request reaches WeChat.
        val jsonObject = JSONObject(jsonStr)
        val packageValue = jsonObject.getString("package")
        val appId = jsonObject.getString("appid")
        val sign = jsonObject.getString("sign")
        val partnerId = jsonObject.getString("partnerid")
        val prepayId = jsonObject.getString("prepayid")
        val nonceStr = jsonObject.getString("noncestr")
        val timeStamp = jsonObject.getString("timestamp")
        val payReq = PayReq()
        // payReq.appId comes from the server JSON, while the API object below is registered with
        // the caller's weChatPayAppId. Both values are passed through without comparison.
        payReq.appId = appId
        payReq.partnerId = partnerId
        payReq.prepayId = prepayId
        payReq.packageValue = packageValue
        payReq.nonceStr = nonceStr
        payReq.timeStamp = timeStamp
        payReq.sign = sign
        // The context comes from the weak reference, so it is null if the Activity is already
        // gone.
        val api = WXAPIFactory.createWXAPI(weakReference.get(), weChatPayAppId)
        api.sendReq(payReq)
    }
}
