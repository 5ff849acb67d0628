/*
 * Exposes the payment backend endpoints as RxJava Observables. Each method puts its arguments into
 * a map of strings. It then passes the endpoint path, that map and the expected result class to
 * the imported apiRealCall. The companion's instance and getInstance() both return the one PayApi
 * held in HolderInstance. Kotlin creates that object the first time HolderInstance is accessed.
 */
package com.live.voice_room.bussness.pay.data

import com.privador.library.util.http.ApiRealCall
import com.privador.library.util.http.basebean.HttpResult
import com.live.voice_room.bussness.pay.data.bean.CountryBean
import com.live.voice_room.bussness.pay.data.bean.OrderResult
import com.live.voice_room.bussness.pay.data.bean.RechargeBean
import com.live.voice_room.bussness.pay.data.bean.RechargeChannelBean
import com.live.voice_room.bussness.pay.data.bean.RechargeUsdtVo
import com.seldalia.module_common_business.pay.data.PayApi.HolderInstance.apiRealCall
import io.reactivex.Observable
import java.util.LinkedHashMap

class PayApi {

    companion object {
        /**
         * The JVM name instanceValue keeps this property's getter from clashing with the explicit
         * getInstance() below.
         */
        @get:JvmName("instanceValue") val instance get() = getInstance()
        @JvmStatic
        fun getInstance(): PayApi {
            return HolderInstance.instance
        }
    }

    /**
     * Holds the shared singleton. It is built once, when HolderInstance is first accessed.
     */
    object HolderInstance {
        val instance = PayApi()
        val apiRealCall = ApiRealCall()
    }
    /**
     * Sends no parameters and decodes the response as a list of RechargeBean.
     */
    fun getRechargeList(): Observable<List<RechargeBean>> {
        return apiRealCall.reqGetList(
            "recharge/rate/list",
            LinkedHashMap<String, String>(),
            RechargeBean::class.java
        )
    }

    /**
     * Unlike getRechargeList, this decodes a single object: the preset options plus the
     * custom-recharge limits.
     */
    fun getRechargeUSDTInfo(): Observable<RechargeUsdtVo> {
        return apiRealCall.reqGet("recharge/rate/new/info",LinkedHashMap<String, String>(),
            RechargeUsdtVo::class.java
        )
    }

    /**
     * payAmount 是 默认查全部传0，查实际金额传实际金额
     */
    fun getRechargeChannelList(payCountry:String,payAmount:Double): Observable<List<RechargeChannelBean>> {
        // The Double is sent as text, so 0 becomes "0.0" and 9.5 becomes "9.5".
        val params = mutableMapOf("payCountry" to payCountry, "payAmount" to payAmount.toString())
        return apiRealCall.reqGetList(
            "sys/pay/type/list",
            params,
            RechargeChannelBean::class.java
        )
    }

    fun rechargeOrder(
        orderId: String
    ): Observable<OrderResult> {
        val params = mutableMapOf(
            "orderId" to orderId
        )
        // Looks up one existing order by its id, using GET rather than POST.
        return apiRealCall.reqGet("app/order/seeThePayOrder",params,
            OrderResult::class.java
        )
    }

    fun getRechargeCountryList():Observable<List<CountryBean>>{
        return apiRealCall.reqGetList(
            "sys/pay/country/list",
            LinkedHashMap<String, String>(),
            CountryBean::class.java
        )
    }

    fun rechargeAddChannel(keyword: String):Observable<Any>{
        val params = mutableMapOf(
            "keyword" to keyword
        )
        // The result is typed as Any, so nothing in it is read here.
        return apiRealCall.reqPost("sys/pay/add/user",params, Any::class.java)
    }

    /**
     * Returns the keywords as plain strings, which rechargeAddChannel can then send.
     */
    fun rechargeGetChannelKey():Observable<List<String>>{
        return apiRealCall.reqGetList("sys/pay/list/keyword",LinkedHashMap<String, String>(), String::class.java)
    }


    /**
     * Passes no result class and returns the HttpResult wrapper itself, not just its data.
     */
    fun checkOnlyStorePay(): Observable<HttpResult<String>> {
        return apiRealCall.reqGetSubcode(
            "sys/pay/find/user", LinkedHashMap<String, String>()
        )
    }

    /**
     * 华为支付通知服务端
     */
    fun huaweiPayDeduct(
        orderId: String,
        purchaseToken: String,
        productId: String,
        orderIdType: Int = 0
    ): Observable<String> {
        // orderIdType defaults to 0 and is sent as its decimal string, for example "0".
        val params = mutableMapOf(
            "orderId" to orderId,
            "purchaseToken" to purchaseToken,
            "productId" to productId,
            "orderIdType" to orderIdType.toString()
        )
        return apiRealCall.reqPost("notify/pay/huawei/huaweiPayDeduct",params,String::class.java)
    }


}
