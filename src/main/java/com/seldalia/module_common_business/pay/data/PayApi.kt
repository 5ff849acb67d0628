/*
 * Builds the form fields for the server's single order-creation endpoint,
 * "app/order/createPayOrder", and posts them through one shared ApiRealCall, returning an
 * Observable of OrderInfo. The three builders differ only in which optional fields they add. Every
 * value is sent as a string, and optional fields are left out rather than sent empty. A single
 * PayApi instance lives in HolderInstance and is reached through getInstance or instance.
 */
package com.seldalia.module_common_business.pay.data

import android.text.TextUtils
import com.privador.library.util.http.ApiRealCall
import com.seldalia.module_common_business.pay.data.bean.OrderInfo
import io.reactivex.Observable

class PayApi {
    companion object {
        /**
         * The getter is renamed to instanceValue so that, for Java callers, it doesn't clash with
         * the static getInstance(). Each read simply delegates to getInstance.
         */
        @get:JvmName("instanceValue") val instance get() = getInstance()
        @JvmStatic
        fun getInstance(): PayApi {
            return HolderInstance.instance
        }
    }

    /**
     * Both fields are shared by every caller, and apiRealCall carries all three order requests.
     */
    object HolderInstance {
        var instance = PayApi()
        var apiRealCall = ApiRealCall()
    }

    fun getOrderInfo(
        RMBNum: Double, type: Int, userId: Long, adID: String?, ccy: String = ""
    ): Observable<OrderInfo> {
        val map: MutableMap<String, String> = mutableMapOf()
        // The amount is formatted with Double.toString, so 6.0 is sent as "6.0" and 0.5 as "0.5".
        map["RMBNum"] = RMBNum.toString()
        map["type"] = type.toString()
        map["userId"] = userId.toString()
        // A null or empty adID omits the key entirely. The payment helpers that pass "" therefore
        // send no adID.
        if (!adID.isNullOrEmpty()) {
            map["adID"] = adID
        }
        // The ccy default of "" keeps the key out of the request.
        if (!TextUtils.isEmpty(ccy)) {
            map["ccy"] = ccy
        }
        return HolderInstance.apiRealCall.reqPost(
            "app/order/createPayOrder", map, OrderInfo::class.java
        )
    }

    fun getOrderInfoVip(
        RMBNum: Double, type: Int, userId: Long, vipConfigId: String
    ): Observable<OrderInfo> {
        val map: MutableMap<String, String> = mutableMapOf()
        map["RMBNum"] = RMBNum.toString()
        map["type"] = type.toString()
        map["userId"] = userId.toString()
        // An empty vipConfigId sends only the three base fields.
        if (!TextUtils.isEmpty(vipConfigId)) {
            map["vipConfigId"] = vipConfigId
        }
        return HolderInstance.apiRealCall.reqPost(
            "app/order/createPayOrder", map, OrderInfo::class.java
        )
    }

    fun getOrderInfo(
        RMBNum: Double, type: Int, userId: Long, adID: String?,
        nobleType: Int, receiveUserId: Long, roomId: Long
    ): Observable<OrderInfo> {
        val map: MutableMap<String, String> = mutableMapOf()
        map["RMBNum"] = RMBNum.toString()
        map["type"] = type.toString()
        map["userId"] = userId.toString()
        // 添加自定义字段
        map["nobleType"] = nobleType.toString()
        // roomId is always sent, even when it is 0.
        map["roomId"] = roomId.toString()
        // -1 marks "no receiver": receiveUserId = -1 omits the key, while 42 sends "42".
        if (receiveUserId != -1L) map["receiveUserId"] = receiveUserId.toString()
        if (!adID.isNullOrEmpty()) map["adID"] = adID
        return HolderInstance.apiRealCall.reqPost(
            "app/order/createPayOrder", map, OrderInfo::class.java
        )
    }
}
