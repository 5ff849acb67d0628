/*
 * Fetches upload credentials. getOssToken posts a form map to the token path in OssConstant and
 * parses the reply into a TokenBean. The companion and HolderInstance hand out one shared OssApi.
 */
package com.seldalia.module_common_business.upload.data

import com.privador.library.util.http.ApiRealCall
import com.seldalia.module_common_business.certify.data.CertifyApi
import com.seldalia.module_common_business.upload.data.bean.TokenBean
import com.seldalia.module_common_business.upload.oss.OssConstant
import io.reactivex.Observable

class OssApi {

    /**
     * Each read calls getOssToken, so every access builds a new request Observable.
     */
    @get:JvmName("ossTokenValue") val ossToken: Observable<TokenBean> get() = getOssToken()
    fun getOssToken(): Observable<TokenBean> {
        val map = mutableMapOf<String, String>()
        map["stsType"] = "1"
        // The post uses the ApiRealCall held by CertifyApi's holder, not the apiRealCall declared
        // below.
        return CertifyApi.HolderInstance.apiRealCall.reqPost(OssConstant.ossToken, map, TokenBean::class.java)
    }

    companion object {
        @get:JvmName("instanceValue") val instance get() = getInstance()
        @JvmStatic
        fun getInstance(): OssApi {
            return HolderInstance.instance
        }
    }

    object HolderInstance {
        var instance = OssApi()
        var apiRealCall: ApiRealCall = ApiRealCall()
    }


}
