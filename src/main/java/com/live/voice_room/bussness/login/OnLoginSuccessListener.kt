/*
 * Callback contract for a login flow to report success with a credential or external id,
 * cancellation, or an error.
 */
package com.live.voice_room.bussness.login

import com.live.voice_room.bussness.login.data.bean.AuthCredential

interface OnLoginSuccessListener {
    //登陆成功
    fun onSuccess(authCredential: AuthCredential, otherType: Int)
    fun onSuccess(authCredential: AuthCredential, otherType: Int, twitterId:String)
    fun loginSuccess(otherId: String, otherType: Int)
    fun onCancel()
    fun onError(error: Exception)
}
