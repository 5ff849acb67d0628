/*
 * Declares empty view and presenter contracts for a verification-code screen; the view inherits
 * only ILoginView's activity accessor.
 */
package com.live.voice_room.bussness.login.mvp

import com.privador.library.ui.base.mvp.HMvpPresenter

interface VerificationCodeControl {
    interface VerificationCodeIView : ILoginView {

    }

    abstract class IVerificationCodePresenter : HMvpPresenter<VerificationCodeIView>() {

    }
}
