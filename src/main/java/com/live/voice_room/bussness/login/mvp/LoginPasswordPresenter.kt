/*
 * Implements the password-login presenter by requesting a country code from LoginApi and handing
 * it to the view.
 */
package com.live.voice_room.bussness.login.mvp

import android.content.Intent
import android.os.Bundle
import com.privador.library.util.http.HttpErrorException
import com.privador.library.util.http.HttpObserver
import com.privador.library.util.rx.RxUtil
import com.live.voice_room.bussness.login.data.api.LoginApi
import com.live.voice_room.bussness.login.data.bean.Code

class LoginPasswordPresenter : LoginPasswordControl.ILoginPasswordPresenter() {
    override fun start(intent: Intent?, savedInstanceState: Bundle?) {
    }

    override fun getCode() {
        // The request is bound to the login activity's lifecycle through RxUtil.bindLifecycle,
        // taken from mView at call time.
        LoginApi.getInstance().getCode().`as`(RxUtil.bindLifecycle(mView?.getLoginActivity()))
            .subscribe(object : HttpObserver<Code>() {
                override fun onSuccess(t: Code?) {
                    // A null response or a null code falls back to "1", so the view always
                    // receives a non-null string on success.
                    mView?.getCountCode(t?.code ?: "1")
                }

                // Failures are ignored, so the view gets no callback when the request fails.
                override fun onError(e: HttpErrorException) {

                }

            })
    }
}
