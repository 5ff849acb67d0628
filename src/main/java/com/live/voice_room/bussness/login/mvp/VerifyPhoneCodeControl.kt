/*
 * Defines the contracts for a phone verification-code screen. The presenter sends a code, binds a
 * phone or checks a code. The view is told to start its countdown, that a bind succeeded (with the
 * response as text) or that a check passed.
 */
package com.live.voice_room.bussness.login.mvp

import com.privador.library.ui.base.mvp.HMvpPresenter
import com.privador.library.ui.base.mvp.HMvpView
import com.live.voice_room.bussness.login.activity.VerifyPhoneCodeActivity

class VerifyPhoneCodeControl {
    interface IVerifyPhoneCodeView : HMvpView {
        fun getActivity(): VerifyPhoneCodeActivity
        fun getCountCode(code: String)
        fun startCountDown()
        /**
         * json carries the bind response converted to a string.
         */
        fun bindPhoneSuccess(phone: String, area: String, json: String)
        fun checkCodeSuccess()
    }

    abstract class IVerifyPhoneCodePresenter : HMvpPresenter<IVerifyPhoneCodeView>() {
        abstract fun getCode(phone: String,area:String)
        abstract fun bindPhone(phone: String, area: String, code: String)
        abstract fun checkCode(phone: String, isoNum: String, code: String)
    }
}
