/*
 * Wraps the two verification endpoints as RxJava Observables over a shared ApiRealCall.
 * createCertify posts the form fields to verified/create and parses a CertifyRequestBean, while
 * getCertifyResult sends a GET to verified/get/my for a CertifyResultBean. All callers share the
 * one instance and the one ApiRealCall held in HolderInstance.
 */
package com.seldalia.module_common_business.certify.data

import com.privador.library.util.http.ApiRealCall
import com.seldalia.module_common_business.certify.CertifyConstant
import com.seldalia.module_common_business.certify.data.bean.CertifyRequestBean
import com.seldalia.module_common_business.certify.data.bean.CertifyResultBean
import io.reactivex.Observable
import java.util.LinkedHashMap

class CertifyApi {

    object HolderInstance {
        /**
         * Both are var, so reassigning either replaces what every later getInstance or request
         * uses.
         */
        var instance = CertifyApi()
        var apiRealCall = ApiRealCall()
    }

    companion object {
        @JvmStatic
        fun getInstance() = HolderInstance.instance
    }

    /**
     * create a verification request
     */
    fun createCertify(
        name:String,
        idcard:String,
        idcardPositiveUrl:String,
        idcardBackUrl:String,
        type: Int
    ): Observable<CertifyRequestBean> {
        // type is sent as its decimal string; for example, CertifyType.aliPay becomes "1".
        val map = mutableMapOf<String,String>(
            "name" to name,
            "idcard" to idcard,
            "idcardPositiveUrl" to idcardPositiveUrl,
            "idcardBackUrl" to idcardBackUrl,
            "type" to "$type"
        )
        return HolderInstance.apiRealCall.reqPost(
            CertifyConstant.certifyCreate,
            map,
            CertifyRequestBean::class.java
        )
    }

    /**
     * get check results
     */
    @get:JvmName("certifyResultValue") val certifyResult: Observable<CertifyResultBean> get() = getCertifyResult()
    fun getCertifyResult(): Observable<CertifyResultBean> {
        // The map stays empty, so no parameters are passed with the request.
        val map = LinkedHashMap<String, String>()
        return HolderInstance.apiRealCall.reqGet(
            CertifyConstant.certifyResult,
            map,
            CertifyResultBean::class.java
        )
    }
}
