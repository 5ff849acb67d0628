/*
 * Declares the callbacks a login host implements so its fragments can switch or close by tag and
 * start each kind of login or code request.
 */
package com.live.voice_room.bussness.login.data

import io.reactivex.Observer

interface LoginFragmentListener {

    fun switchFragment(tag: String, hash: HashMap<String, String>?)
    fun updateUserInfoSex(sex: String)
    fun oneClickLogin()
    /**
     * The observer may be null and, when given, receives the result of the code request.
     */
    fun loginEmailGetCode(email: String, observer: Observer<Any>?)
    fun loginEmail(email: String, code: String)
    fun loginGetCode(phoneNumber: String, areaCode: String, observer: Observer<Any>?)
    fun closeFragment(tag: String)
    fun loginPassword(phoneNumber: String, areaCode: String, password: String)
    fun loginCode(phone: String, area: String, code: String)
    fun loginOtherThird(loginType:Int)
}
