/*
 * Wraps the login, verification-code, visitor, logout, country-code, one-click, phone-binding and
 * password-reset requests for the login screens. Each method turns its arguments into a String
 * field map, picks a relative path from LoginApiConstan and hands both to the shared apiRealCall,
 * getting back an Observable of the parsed reply. Callers reach the single LoginApi through the
 * companion, which reads it from HolderInstance.
 */
package com.live.voice_room.bussness.login.data.api

import com.privador.library.util.http.ApiRealCall
import com.live.voice_room.bussness.login.data.api.LoginApi.HolderInstance.apiRealCall
import com.live.voice_room.bussness.login.data.bean.Code
import com.live.voice_room.bussness.login.data.bean.VisitorBean
import com.live.voice_room.bussness.user.userInfo.data.bean.UserInfo
import com.live.voice_room.util.UserUtil
import io.reactivex.Observable

/**
 * Each call sends a flat map of String form fields through the shared apiRealCall and parses the
 * reply into the given class.
 */
class LoginApi {
    /**
     * 验证码登录
     * out UserInfo 用户信息
     */
    fun loginForCode(phone: String, isoNum: String, code: String, deviceId: String): Observable<UserInfo> {
        val baseInfo: MutableMap<String, String>
        baseInfo = mutableMapOf(
            "phone" to phone,
            "isoNum" to isoNum,
            "code" to code,
            "deviceId" to deviceId
        )
        // The invite code is added only when UserUtil returns a non-empty one, so without it the
        // field is left out rather than sent empty; loginOther and oneClickLogin follow the same
        // rule.
        if (UserUtil.getInviteCode().isNotEmpty()) {
            baseInfo["inviteCode"] = UserUtil.getInviteCode()
        }
        return apiRealCall.reqPost(LoginApiConstan.loginForCode, baseInfo, UserInfo::class.java)
    }

    /**
     * 其他应用登录；
     * out UserInfo 用户信息
     */
    fun loginOther(otherId: String, otherType: Int, twitterId: String?): Observable<UserInfo> {
        val baseInfo: MutableMap<String, String>
        baseInfo = mutableMapOf(
            "otherId" to otherId,
            "otherType" to otherType.toString()
        )
        if (UserUtil.getInviteCode().isNotEmpty()) {
            baseInfo["inviteCode"] = UserUtil.getInviteCode()
        }
        return apiRealCall.reqPost(LoginApiConstan.loginOther, baseInfo, UserInfo::class.java)
    }

    /**
     * 邮箱登录；
     * out UserInfo 用户信息
     */
    fun loginEmail(email: String, code: String): Observable<UserInfo> {
        val baseInfo: MutableMap<String, String> = mutableMapOf(
            "email" to email,
            "code" to code
        )
        return apiRealCall.reqPost(LoginApiConstan.loginEmail, baseInfo, UserInfo::class.java)
    }

    /**
     * 密码登录；
     * out UserInfo 用户信息
     */
    fun loginPassword(phone: String, isoNum: String, pwd: String): Observable<UserInfo> {
        val baseInfo: MutableMap<String, String> = mutableMapOf(
            "phone" to phone,
            "isoNum" to isoNum,
            "pwd" to pwd
        )

        return apiRealCall.reqPost(LoginApiConstan.login, baseInfo, UserInfo::class.java)
    }

    /**
     * 发送短信验证码
     * out Any 空结果
     */
    fun loginGetCode(phone: String, isoNum: String): Observable<Any> {
        val baseInfo: MutableMap<String, String> = mutableMapOf(
            "phone" to phone,
            "isoNum" to isoNum
        )
        return apiRealCall.reqPost(LoginApiConstan.loginGetCode, baseInfo, Any::class.java)
    }

    /**
     * 发送邮箱验证码
     * out Any 空结果
     */
    fun loginEmailGetCode(email: String): Observable<Any> {
        val baseInfo: MutableMap<String, String> = mutableMapOf(
            "email" to email
        )
        return apiRealCall.reqPost(LoginApiConstan.loginEmailGetCode, baseInfo, Any::class.java)
    }


    /**
     * 游客登录
     */
    fun loginVisitor(): Observable<VisitorBean> {
        // Visitor login sends no form fields of its own.
        val baseInfo: Map<String, String> = mutableMapOf()
        return apiRealCall.reqPost(LoginApiConstan.loginVisitor, baseInfo, VisitorBean::class.java)
    }

    /**
     * 退出登录
     */
    fun logout(): Observable<VisitorBean> {
        // The logout reply is parsed into the same VisitorBean type that visitor login uses.
        val baseInfo: Map<String, String> = mutableMapOf()
        return apiRealCall.reqPost(LoginApiConstan.logout, baseInfo, VisitorBean::class.java)
    }

    /**
     * 获取区号与国家对应的列表
     */
    fun getCode(): Observable<Code> {
        val baseInfo: Map<String, String> = mutableMapOf()
        // getCode is the only request here that uses reqGet; it still passes an empty field map.
        return apiRealCall.reqGet(LoginApiConstan.code, baseInfo, Code::class.java)
    }


    // 一键登录
    fun oneClickLogin(token: String): Observable<UserInfo> {
        val baseInfo: MutableMap<String, String> = mutableMapOf(
            "token" to token
        )
        if (UserUtil.getInviteCode().isNotEmpty()) {
            baseInfo["inviteCode"] = UserUtil.getInviteCode()
        }
        return apiRealCall.reqPost(
            LoginApiConstan.oneClickLogin,
            baseInfo,
            UserInfo::class.java
        )
    }

    // 一键校验
    fun mobileValidate(token: String, mobile: String): Observable<Any> {
        val baseInfo: MutableMap<String, String> = mutableMapOf(
            "token" to token,
            "mobile" to mobile,
        )

        return apiRealCall.reqPost(
            LoginApiConstan.mobileValidate,
            baseInfo,
            Any::class.java
        )
    }

    // 第三方绑定手机号
    fun otherBindPhone(token: String): Observable<Any> {
        val baseInfo: MutableMap<String, String> = mutableMapOf(
            "token" to token
        )
        return apiRealCall.reqPost(LoginApiConstan.bindPhone, baseInfo, Any::class.java)
    }

    // 忘记密码
    fun forgetPassword(phone: String, newPwd: String, verifySign: String): Observable<Any> {
        val baseInfo: MutableMap<String, String> = mutableMapOf(
            "phone" to phone,
            "newPwd" to newPwd,
            "verifySign" to verifySign
        )
        return apiRealCall.reqPost(LoginApiConstan.forgetPassword, baseInfo, Any::class.java)
    }

    companion object {
        /**
         * The getter is renamed because its default JVM name, getInstance, would clash with the
         * getInstance function below; Java callers see instanceValue() instead.
         */
        @get:JvmName("instanceValue") val instance get() = getInstance()
        /**
         * JvmStatic lets Java call LoginApi.getInstance() without going through Companion.
         */
        @JvmStatic
        fun getInstance(): LoginApi {
            // The holder is read on every call, so reassigning HolderInstance.instance changes
            // what every later caller receives.
            return LoginApi.HolderInstance.instance
        }
    }

    /**
     * Both holders are var. Reassigning apiRealCall changes the HTTP caller for every method
     * above, since they all read it through the static import.
     */
    object HolderInstance {
        /**
         * Both values are created when HolderInstance is first accessed, not when LoginApi is
         * loaded.
         */
        var instance = LoginApi()
        var apiRealCall = ApiRealCall()
    }
}
