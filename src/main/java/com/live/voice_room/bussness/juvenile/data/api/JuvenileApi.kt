/*
 * Builds the juvenile-mode server requests as Observables, all sent through one shared ApiRealCall
 * kept in HolderInstance beside the single JuvenileApi instance. Each method fills a string
 * parameter map, picks GET or POST and names the type to parse the reply into; callers subscribe
 * to run the request.
 */
package com.live.voice_room.bussness.juvenile.data.api

import com.privador.library.util.http.ApiRealCall
import com.live.voice_room.bussness.juvenile.data.bean.JuvenileModeBean
import io.reactivex.Observable
import kotlin.jvm.JvmStatic

class JuvenileApi {

    object HolderInstance {
        /**
         * getInstance returns this value; it is a var, so reassigning it changes what every later
         * caller gets.
         */
        var instance = JuvenileApi()
        var apiRealCall = ApiRealCall()
    }

    companion object {
        @JvmStatic
        fun getInstance(): JuvenileApi = HolderInstance.instance
    }

    //青少年配置信息
    fun findYouthModelConfig(): Observable<JuvenileModeBean> = HolderInstance.apiRealCall.reqGet(
        JuvenileApiConstant.findYouthModelConfig, mutableMapOf(), JuvenileModeBean::class.java
    )

    /**
     * 验证密码
     */
    fun checkPwd(password: String): Observable<Any> = HolderInstance.apiRealCall.reqGet(
        JuvenileApiConstant.checkPwd, mutableMapOf<String, String>().apply {
            put("password", password)
        }, Any::class.java
    )

    /**
     * 修改啊/设置密码
     */
    fun updatePwd(type: Int, oldPwd: String, newPwd: String): Observable<JuvenileModeBean> =
        HolderInstance.apiRealCall.reqPost(
            JuvenileApiConstant.updatePwd, mutableMapOf<String, String>().apply {
                put("type", type.toString())
                // Type 1 sends only the new password; any other type also sends the old one, e.g.
                // type 2 sends type, oldPwd and newPwd.
                if (type == 1) {
                    put("newPwd", newPwd)
                } else {
                    put("oldPwd", oldPwd)
                    put("newPwd", newPwd)
                }
            }, JuvenileModeBean::class.java
        )

    /**
     * 发送验证码
     */
    fun sendCode(phone: String): Observable<Any> = HolderInstance.apiRealCall.reqPost(
        JuvenileApiConstant.sendCode, mutableMapOf<String, String>().apply {
            put("phone", phone)
            // isoNum is fixed for every number, and checkCode sends the same value, so a send and
            // its check match.
            put("isoNum", "86")
        }, Any::class.java
    )

    /**
     * 验证验证码
     */
    fun checkCode(phone: String, code: String): Observable<Any> = HolderInstance.apiRealCall.reqPost(
        JuvenileApiConstant.checkCode, mutableMapOf<String, String>().apply {
            put("phone", phone)
            put("isoNum", "86")
            put("code", code)
        }, Any::class.java
    )

    /**
     * 修改青少年模式
     */
    fun updateJuvenileMode(status: Int): Observable<JuvenileModeBean> = HolderInstance.apiRealCall.reqPost(
        JuvenileApiConstant.updateJuvenileMode, mutableMapOf<String, String>().apply {
            put("status", status.toString())
        }, JuvenileModeBean::class.java
    )


}
