/*
 * Groups the view and presenter contracts for the main login screen. The view hands out its
 * activity, switches its login type flag and starts phone binding. The presenter declares every
 * sign-in path a concrete subclass must provide: one-click login with a token, third-party login
 * and its phone binding, phone code or password login, email code login and IM login. It also
 * declares a sex update on the user profile and building the ShanYanUIConfig for the one-click
 * screen.
 */
package com.live.voice_room.bussness.login.mvp

import android.content.Context
import com.chuanglan.shanyan_sdk.tool.ShanYanUIConfig
import com.privador.library.ui.base.mvp.HMvpPresenter
import com.privador.library.ui.base.mvp.HMvpView
import com.live.voice_room.bussness.login.activity.LoginMainActivity
import com.live.voice_room.bussness.user.userInfo.data.bean.UserInfo
import io.reactivex.Observer

/**
 * 登陆界面
 */
interface LoginMainControl {
    interface ILoginMainView : HMvpView {
        fun getLoginActivity(): LoginMainActivity
        fun setLoginType(isLogin: Boolean)
        fun bindPhone()
    }

    /**
     * The generic argument ties this presenter to ILoginMainView, so mView in subclasses has the
     * main-view callbacks.
     */
    abstract class ILoginMainPresenter : HMvpPresenter<ILoginMainView>() {
        abstract fun oneClickLogin(token: String)
        abstract fun otherBindPhone(token: String)
        abstract fun loginOther(otherId: String, otherType: Int, twitterId: String?)
        abstract fun loginGetCode(phoneNumber: String, areaCode: String, observer: Observer<Any>?)
        abstract fun loginCode(phone: String, area: String, code: String)
        abstract fun loginPassword(phoneNumber: String, areaCode: String, password: String)
        abstract fun loginEmailGetCode(email: String, observer: Observer<Any>?)
        abstract fun loginEmail(email: String, code: String)
        abstract fun loginIM(t: UserInfo, otherType: Int)
        abstract fun updateUserInfoSex(sex: String)
        abstract fun getOauthLoginUIConfig(context: Context): ShanYanUIConfig
    }
}
