/*
 * Declares the view contract shared by login screens, giving presenters access to the hosting
 * LoginMainActivity.
 */
package com.live.voice_room.bussness.login.mvp

import com.privador.library.ui.base.mvp.HMvpView
import com.live.voice_room.bussness.login.activity.LoginMainActivity

interface ILoginView : HMvpView {
    /**
     * 获取当前页面可用的fragmentActivity
     */
    fun getLoginActivity(): LoginMainActivity
}
