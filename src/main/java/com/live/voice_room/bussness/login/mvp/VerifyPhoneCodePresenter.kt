/*
 * Implements the phone verification-code presenter with three requests: sending a code through
 * LoginApi, binding the phone through UserApi and checking the code through SafeCenterApi. Each
 * request is bound to the view activity's lifecycle and reports to the view on success. Every
 * method dereferences mView with !!, so it must run only while a view is attached. Error handling
 * differs per call: a failed send closes the screen, a failed bind reacts only to one code, and a
 * failed check shows the message unless its code is 1.
 */
package com.live.voice_room.bussness.login.mvp

import android.content.Intent
import android.os.Bundle
import com.privador.library.util.common.LngStringUtil
import com.privador.library.util.common.ToastUtil
import com.privador.library.util.http.HttpErrorException
import com.privador.library.util.http.HttpObserver
import com.privador.library.util.rx.RxUtil
import com.live.voice_room.R
import com.live.voice_room.bussness.login.data.api.LoginApi
import com.live.voice_room.bussness.user.safeCenter.data.SafeCenterApi
import com.live.voice_room.bussness.user.userInfo.data.UserApi
import com.live.voice_room.common.dialog.MaintainDialog

class VerifyPhoneCodePresenter : VerifyPhoneCodeControl.IVerifyPhoneCodePresenter() {
    override fun start(intent: Intent?, savedInstanceState: Bundle?) {
    }

    override fun getCode(phone: String,area:String) {
        LoginApi.getInstance()
            .loginGetCode(phone,area)
            .`as`(RxUtil.bindLifecycle(mView!!.getActivity()))
            .subscribe(object : HttpObserver<Any>() {
                // The countdown starts only after the server accepts the send, not when the
                // request is made.
                override fun onSuccess(t: Any?) {
                    ToastUtil.showMsg(R.string.send_code_success)
                    mView!!.startCountDown()
                }

                // A failed send finishes the activity before showing the error toast, so the user
                // leaves this screen rather than retrying on it.
                override fun onError(e: HttpErrorException) {
                    mView!!.getActivity().finish()
                    ToastUtil.showMsg(e.message)
                }

            })
    }

    override fun bindPhone(phone: String, area: String, code: String) {
        UserApi.getInstance().bindPhone(phone, area, code)
            .`as`(
                RxUtil.bindLifecycle(
                    mView!!.getActivity()
                )
            )
            .subscribe(object : HttpObserver<Any>(HttpObserver.Builder("")) {
                override fun onSuccess(t: Any?) {
                    // The response is forwarded via toString, so a null body reaches the view as
                    // the string "null".
                    mView!!.bindPhoneSuccess(phone, area, t.toString())
                }

                override fun onError(e: HttpErrorException) {
                    //530 系统维护
                    if (e.code == 530) {
                        MaintainDialog.show(
                            mView!!.getActivity(),
                            LngStringUtil.getLngStr(R.string.system_maintain),
                            null
                        )
                    }
                }
            })
    }

    override fun checkCode(phone: String, isoNum: String, code: String) {
        SafeCenterApi.getInstance().check_code(phone, isoNum, code)
            .`as`(
                RxUtil.bindLifecycle(
                    mView!!.getActivity(),
                )
            )
            .subscribe(object : HttpObserver<Any>() {
                override fun onSuccess(t: Any?) {
                    mView!!.checkCodeSuccess()
                }

                override fun onError(e: HttpErrorException) {
                    // Errors with code 1 are swallowed silently; for any other code the server
                    // message is shown as a toast.
                    if (e.code != 1) {
                        ToastUtil.showMsg(e.message)
                    }
                }
            })
    }

}
