/*
 * Pairs a password-login view, which extends ILoginView with a country-code callback, with a
 * presenter that must fetch that code.
 */
package com.live.voice_room.bussness.login.mvp

import com.privador.library.ui.base.mvp.HMvpPresenter

interface LoginPasswordControl {
    interface ILoginPasswordView : ILoginView {
        fun getCountCode(countCode: String)
    }

    abstract class ILoginPasswordPresenter : HMvpPresenter<ILoginPasswordView>() {
        abstract fun getCode()
    }
}
