/*
 * Holds the relative request paths that LoginApi passes to apiRealCall, one constant per request.
 */
package com.live.voice_room.bussness.login.data.api

object LoginApiConstan {
    const val loginForCode = "login/code"
    const val loginGetCode = "login/send/code"
    const val loginEmailGetCode = "login/send/emailCode"
    const val loginOther = "login/other"
    const val loginEmail = "login/email"
    const val login = "login/pwd"
    const val loginVisitor = "login/visitor"
    const val logout = "login/logout"
    /**
     * This path is requested with GET; every other path here is sent with POST.
     */
    const val code = "country/code/get"
    const val oneClickLogin = "phone/verify/oneClickLogin"
    const val mobileValidate = "phone/verify/mobileValidate"
    const val bindPhone = "phone/verify/bind/phone"
    const val forgetPassword = "phone/verify/update/pwd"
}
