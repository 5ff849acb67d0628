/*
 * Logs in to the IM service either as a visitor or as the current user, and reports the result
 * through OnActionListener. switchVisitorMode first fetches visitor credentials from LoginApi when
 * no IM password is stored or the user id is not positive, saves them in UserUtil, and then calls
 * loginIM; otherwise it goes straight to loginIM. switchUserMode only calls loginIM with whatever
 * credentials UserUtil already holds. One shared instance lives in HolderInstance and is reached
 * through the companion.
 */
package com.live.voice_room.main

import com.privador.library.util.common.LngStringUtil
import com.privador.library.util.http.HttpErrorException
import com.privador.library.util.http.HttpObserver
import com.live.voice_room.R
import com.live.voice_room.bussness.chat.listener.ImCallBack
import com.live.voice_room.bussness.chat.util.ImHelper
import com.live.voice_room.bussness.login.data.api.LoginApi
import com.live.voice_room.bussness.login.data.bean.VisitorBean
import com.live.voice_room.util.UserUtil

class UserRoleManager {

    companion object {
        fun getInstance() = instance
        /**
         * The property getter would otherwise compile to getInstance(), which would clash with the
         * function above on the JVM.
         */
        @get:JvmName("instanceValue")
        val instance: UserRoleManager
            get() = HolderInstance.instance
    }

    object HolderInstance {
        /**
         * Created on first access to HolderInstance.
         */
        var instance = UserRoleManager()
    }

    interface OnActionListener {
        fun onSuccess()
        fun onFailure(code: Int, msg: String)
    }

    fun switchVisitorMode(onActionListener: OnActionListener) {
        if (UserUtil.getImPassword()
                .isNullOrEmpty() || UserUtil.getUserId() <= 0L
        ) {
            LoginApi.getInstance().loginVisitor().subscribe(object : HttpObserver<VisitorBean>() {
                override fun onSuccess(visitorBean: VisitorBean?) {
                    // The credentials must be saved before loginIM, because loginIM reads the id
                    // and password back from UserUtil rather than from the bean.
                    UserUtil.setImPassword(visitorBean!!.imPassword)
                    UserUtil.setNickname(LngStringUtil.getLngStr(R.string.visitor))
                    UserUtil.setUserId(visitorBean.userId)
                    loginIM(onActionListener)
                }

                override fun onError(httpError: HttpErrorException?) {
                    onActionListener.onFailure(httpError!!.code, httpError.message!!)
                }
            })
        } else {
            loginIM(onActionListener)
        }
    }

    fun switchUserMode(onActionListener: OnActionListener) {
        loginIM(onActionListener)
    }

    private fun loginIM(onActionListener: OnActionListener) {
        // The numeric user id is sent as a string account name together with the stored IM
        // password.
        ImHelper.loginIM(UserUtil.getUserId().toString(), UserUtil.getImPassword(),
            object : ImCallBack {
                override fun onSuccess(data: Any?) {
                    onActionListener.onSuccess()
                }

                override fun onError(errCode: Int, errMsg: String?) {
                    onActionListener.onFailure(errCode, errMsg!!)
                }
            })
    }
}
