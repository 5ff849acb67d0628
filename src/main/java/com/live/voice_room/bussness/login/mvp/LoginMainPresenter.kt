/*
 * Runs the login screen's sign-in flows: it builds the one-key login page config with a custom
 * privacy tip and an alternate-login view, sends phone, email, password, one-key and third-party
 * login requests, and uploads missing profile data. Most login successes branch on the returned
 * user: if sex (or, for third-party login, phone) is missing, the user is saved with the
 * register-process flag false and the view is moved to a completion step; otherwise loginIM runs.
 * Only a successful IM login marks the process complete, opens MainActivity when needed, finishes
 * the login activity and posts UserLoginBus. Requests are bound to the login activity's lifecycle,
 * and isCheck and disposable are shared between the one-key action listener and onDestroy.
 */
package com.live.voice_room.bussness.login.mvp

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.lifecycle.LifecycleOwner

import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.JSONException
import com.alibaba.fastjson.JSONObject
import com.chuanglan.shanyan_sdk.OneKeyLoginManager
import com.chuanglan.shanyan_sdk.tool.ShanYanUIConfig
import com.chuanglan.shanyan_sdk.view.CmccLoginActivity
import com.chuanglan.shanyan_sdk.view.ShanYanOneKeyActivity
import com.cmic.gen.sdk.view.GenLoginAuthActivity
import com.privador.library.ActivityManager
import com.privador.library.ui.dialog.loading.LoadingDialogManager
import com.privador.library.util.common.DateUtil
import com.privador.library.util.common.LngStringUtil
import com.privador.library.util.common.SharedPreUtils
import com.privador.library.util.common.ToastUtil
import com.privador.library.util.common.ViewUtil
import com.privador.library.util.http.HttpErrorException
import com.privador.library.util.http.HttpObserver
import com.privador.library.util.rx.RxUtil
import com.live.voice_room.R
import com.live.voice_room.app.Constant
import com.live.voice_room.bussness.chat.listener.ImCallBack
import com.live.voice_room.bussness.chat.util.ImHelper
import com.live.voice_room.bussness.login.activity.LoginMainActivity
import com.live.voice_room.bussness.login.activity.VerifyPhoneCodeActivity
import com.live.voice_room.bussness.login.data.api.LoginApi
import com.live.voice_room.bussness.user.userInfo.data.UserUpdateApi
import com.live.voice_room.bussness.user.userInfo.data.bean.UserInfo
import com.live.voice_room.common.dialog.MaintainDialog
import com.live.voice_room.event.UserLoginBus
import com.live.voice_room.main.view.activity.MainActivity
import com.live.voice_room.util.UserUtil

import io.reactivex.Flowable
import io.reactivex.Observer
import io.reactivex.disposables.Disposable

import java.util.concurrent.TimeUnit

import me.jessyan.autosize.AutoSizeConfig

import org.greenrobot.eventbus.EventBus

/**
 * Presenter for LoginMainControl; mView comes from the base class and may be null, so most view
 * calls go through safe calls and are skipped once the view is gone.
 */
class LoginMainPresenter : LoginMainControl.ILoginMainPresenter() {

    interface OnSuccessListener {
        fun onSuccess()
    }

    /**
     * Mirrors the one-key page's privacy checkbox: written by action type 2, read by action type 3
     * to decide whether to show the custom tip.
     */
    private var isCheck = false//监听协议checkBox


    /**
     * Holds the pending 5-second hide timer for the custom tip; it is replaced each time the tip
     * is shown and disposed in onDestroy.
     */
    private var disposable: Disposable? = null//监听协议checkBox 提示框 5秒消失

    override fun start(intent: Intent?, bundle: Bundle?) {
    }


    /**
     * 获取一键登录的UIConfig
     *
     */
    override fun getOauthLoginUIConfig(context: Context): ShanYanUIConfig {

        // Turns off AutoSize screen adaptation for the three SDK authorization activities so the
        // layout values passed to the builder below are not rescaled by the app's adaptation.
        AutoSizeConfig.getInstance().getExternalAdaptManager()
            .addCancelAdaptOfActivity(ShanYanOneKeyActivity::class.java)
            .addCancelAdaptOfActivity(CmccLoginActivity::class.java)
            .addCancelAdaptOfActivity(GenLoginAuthActivity::class.java)

        //授权页背景图
        val mAuthBackgroundImg =
            ContextCompat.getDrawable(context, R.drawable.login_main_bg)
        //授权页返回图标
        val mCloseImg =
            ContextCompat.getDrawable(context, R.mipmap.icon_login_close)
        // 登录按钮图片
        val mLoginBt = ContextCompat.getDrawable(context, R.drawable.shape_btn_bg)
        //自定义隐私栏checkbox选中状态样式
        val mCheckedImg =
            ContextCompat.getDrawable(context, R.mipmap.icon_login_agreement_yes)
        //自定义隐私栏checkbox未选中状态样式
        val mUnCheckedImg =
            ContextCompat.getDrawable(context, R.mipmap.icon_login_agreement_no)
        // 相对布局--切换账号登录view
        val mCodeLoginView = TextView(context)
        // Alternate-login entry shown on the authorization page; it is attached through
        // setRelativeCustomView at the end of the builder chain.
        mCodeLoginView.text =
            context.getString(R.string.str_login_other_phone_login)
        mCodeLoginView.setTextColor(
            ContextCompat.getColor(
                context,
                R.color.color_text_white
            )
        )
        mCodeLoginView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16f)
        mCodeLoginView.gravity = Gravity.CENTER
        // Fixed 160x46 dp size, converted to pixels by ViewUtil.dip2px before being set as layout
        // params.
        val mCodeLoginViewParams =
            RelativeLayout.LayoutParams(ViewUtil.dip2px(160f), ViewUtil.dip2px(46f))
        mCodeLoginView.layoutParams = mCodeLoginViewParams

        // 自定义toast
        val toastView = TextView(context)
        // Custom tip shown instead of the SDK's own checkbox tip; the builder later calls
        // setCheckBoxTipDisable(true) and adds this view with addCustomView.
        toastView.text = context.getString(R.string.login_agreement_tips)
        toastView.setBackgroundResource(R.mipmap.icon_login_agreement_tips_bg)

        toastView.setTextColor(
            ContextCompat.getColor(
                context,
                R.color.color_main_3
            )
        )


        toastView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12f)
        toastView.setPadding(0, ViewUtil.dip2px(4f), 0, 0)
        toastView.gravity = Gravity.CENTER_HORIZONTAL
        val mToastViewParams = RelativeLayout.LayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )
        // Anchored to the parent bottom so the 55 dp bottom margin set in the type-3 handler
        // places it a fixed distance above the bottom edge.
        mToastViewParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM)
        toastView.layoutParams = mToastViewParams
        // Starts hidden; it becomes visible only from action type 3 while isCheck is false.
        toastView.visibility = View.GONE
        // Starts from the default checked state given by setPrivacyState(true) below.
        isCheck = true

        // The listener captures this call's toastView, so the tip it shows and hides is the same
        // view added to the config returned below.
        OneKeyLoginManager.getInstance()
            .setActionListener { type, code, message ->
                when(type){
                    // Checkbox change: isCheck is true only when code is 1, any other code counts
                    // as unchecked. Checking hides an open tip, while unchecking leaves it hidden
                    // until the next type-3 action.
                    2 -> {
                        isCheck = code == 1
                        if (isCheck) {
                            toastView.visibility = View.GONE
                        }
                    }
                    // Action type 3 only shows the tip while isCheck is false. isCheck starts
                    // from the page's default privacy state and then changes only through type 2
                    // events.
                    3 -> {
                        if (!isCheck) {
                            // 点击登录按钮
                            val checkBox = OneKeyLoginManager.getInstance().getPrivacyCheckBox()
                            // When the SDK returns the checkbox, the tip's left margin is half its
                            // screen x minus half its width; e.g. x = 200 px and width = 40 px
                            // give 100 - 20 = 80 px.
                            checkBox?.let {
                                val location = IntArray(2)
                                checkBox!!.getLocationOnScreen(location)
                                val leftMargin = location[0] / 2 - checkBox.width / 2
                                val params =
                                    toastView.layoutParams as RelativeLayout.LayoutParams
                                // Margins are written into the existing LayoutParams object, so
                                // the change applies to the same params the view already holds.
                                params.setMargins(
                                    leftMargin, 0, 0,
                                    ViewUtil.dip2px(55f)
                                )
                            } ?:let{
                                // Without a checkbox the left margin falls back to 11% of
                                // ViewUtil.getScreenWidth, truncated by toInt; e.g. 1080 gives
                                // 118.8, so 118.
                                val params =
                                    toastView.layoutParams as RelativeLayout.LayoutParams
                                val leftMargin = ViewUtil.getScreenWidth(
                                    mView?.getLoginActivity(),
                                    false
                                ) * .11f
                                params.setMargins(
                                    leftMargin.toInt(), 0, 0,
                                    ViewUtil.dip2px(55f)
                                )
                            }


                            toastView.visibility = View.VISIBLE
                            // Disposing the previous timer first means repeated taps restart the
                            // 5-second window instead of letting an older timer hide the newly
                            // shown tip early.
                            disposable?.dispose()

                            // The timer result passes through RxUtil.schedulerFlowable before
                            // touching the view; a timer error is only printed and leaves the tip
                            // visible.
                            disposable = Flowable.timer(5, TimeUnit.SECONDS).compose(
                                RxUtil.schedulerFlowable()
                            ).subscribe({
                                toastView.visibility = View.GONE
                            }, {
                                it.printStackTrace()
                            })
                        }
                    }
                }


            }

        // setPrivacyState(true) in this chain must stay in agreement with the isCheck = true set
        // above, or the first login tap would show the tip wrongly or not at all.
        return ShanYanUIConfig.Builder()
            //授权页面整体窗体背景
            .setAuthBGImgPath(mAuthBackgroundImg)
            //弹出样式授权页需通过此属性将弹窗宽度传入SDK内
            .setDialogTheme(
                true, ViewUtil.getScreenWidth(mView?.getLoginActivity(), true),
                347, 0, 0, true
            )
            //遮罩层灰度
            .setDialogDimAmount(0.5f)

            //设置状态栏是否隐藏
            .setStatusBarHidden(true)
            //设置导航栏标题文字内容
            .setNavText("")

            //导航栏返回按钮图标
            .setNavReturnImgPath(mCloseImg)
            //导航栏返回按钮图标(后退箭头)宽
            .setNavReturnBtnWidth(24)

            //返回图标高
            .setNavReturnBtnHeight(24)
            //返回按钮距导航栏右边距
            .setNavReturnBtnOffsetRightX(15)
            //设置手机号字体颜色
            .setNumberColor(
                ContextCompat.getColor(
                    context,
                    R.color.color_text_white
                )
            )
            //设置手机号字体大小
            .setNumberSize(26)
            //手机号字体加粗
            .setNumberBold(true)
            .setNumFieldOffsetY(26)

            //设置logo是否隐藏
            .setLogoHidden(true)
            //设置状态栏是否隐藏
            .setStatusBarHidden(true)

            //设置slogan字体颜色
            .setSloganTextColor(
                ContextCompat.getColor(
                    context,
                    R.color.color_text_white
                )
            )
            //设置slogan字体大小
            .setSloganTextSize(12)

            //设置slogan距导航栏底部的距离
            .setSloganOffsetY(66)

            //设置登录按钮Y偏移
            //设置登录按钮宽度
            //设置登录按钮高度
            //设置登录按钮文字
            //设置登录按钮字体大小
            //设置登录按钮文字颜色
            //设置登录按钮背景图片
            //设置登录按钮字体粗细
            .setLogBtnOffsetY(110)
            .setLogBtnWidth(327)
            .setLogBtnHeight(56)
            .setLogBtnText(context.getString(R.string.str_login_oauth_register))
            .setLogBtnTextSize(16)
            .setLogBtnTextColor(
                ContextCompat.getColor(
                    context,
                    R.color.color_main_bg_1
                )
            )
            .setLogBtnImgPath(mLoginBt)
            .setLogBtnTextBold(true)

            //设置隐私条款文字大小
            .setPrivacyTextSize(10)
            //设置隐私条款文字颜色和协议名称颜色
            .setAppPrivacyColor(
                ContextCompat.getColor(
                    context,
                    R.color.color_text_white
                ), ContextCompat.getColor(
                    context,
                    R.color.color_text_white
                )
            )
            //设置隐私条款的自定义名称和包装的H5地址
            .setAppPrivacyOne("用户协议", Constant.H5LinkUrl.softwareProtocol)
            .setAppPrivacyTwo("隐私权利", Constant.H5LinkUrl.userProtocol)
            //隐私条款距离授权页底部的距离

            .setPrivacyOffsetBottomY(16)//隐私栏位置
            //隐私条款多行显示时是否居左对齐
            .setPrivacyOffsetGravityLeft(false)
            //设置隐私条款操作框的默认状态 是否默认勾选   true:已勾选   false:未勾选；
            .setPrivacyState(true)
            //自定义隐私栏checkbox选中状态样式
            .setCheckedImgPath(mCheckedImg)
            //自定义隐私栏checkbox未选中状态样式
            .setUncheckedImgPath(mUnCheckedImg)
            //设置隐私条款名称是否加下划线
            .setPrivacyNameUnderline(true)
            //隐藏协议名称的书名号《》
            .setPrivacySmhHidden(true)
            //自定义toast文字
            .setPrivacyCustomToastText(context.getString(R.string.login_agreement_tips))
            .setCheckBoxWH(15, 15)

            //设置隐私条款的文本拼接
            .setPrivacyText("已阅读并同意 ", "\n", "&", " & ", "")
            .setCheckBoxTipDisable(true)
            //隐私条款checkbox的偏移位置
            .setcheckBoxOffsetXY(0, 5)
            //隐私条款checkbox的左上右下边距
            .setCheckBoxMargin(10, 10, 0, 10)
            //未勾选协议时的提示toast
            .addCustomView(
                toastView,
                false,
                false,null
            )
            .setRelativeCustomView(
                mCodeLoginView, true, 0, 0,
                0, 0, null
            )
            .build()

    }

    /**
     * 更改用户性别
     *
     * @param sex
     */
    override fun updateUserInfoSex(sex: String) {
        // Sends only the chosen sex for the current user id. On success the stored user is
        // reloaded, its headimgUrl is replaced only by a non-empty value from the response, and
        // loginIM runs with isRegister true so the IM profile is modified after IM login.
        UserUpdateApi.getInstance().updateUserInfoSex(
            UserUtil.userId, hashMapOf(
                "sex" to sex
            )

        ).`as`(RxUtil.bindLifecycle(mView?.getLoginActivity()))
            .subscribe(object : HttpObserver<Any>(HttpObserver.Builder("")) {
                override fun onSuccess(any: Any) {
                    // Reads the user that the sex == 0 login branches saved through
                    // UserUtil.loginSuccess.
                    val userInfo: UserInfo = UserUtil.getUserInfo()
                    try {
                        val jsonObject: JSONObject = JSON.parseObject(any.toString())
                        val headImgUrl = jsonObject.getString("headimgUrl")
                        if (!TextUtils.isEmpty(headImgUrl)) {
                            userInfo.headimgUrl = headImgUrl
                        }
                    } catch (e: JSONException) {
                        e.printStackTrace()
                    }
                    loginIM(userInfo, 0, true)
                }

                // An error only hides the loading dialog, leaving the user on the current step to
                // retry.
                override fun onError(e: HttpErrorException) {
                    LoadingDialogManager.getInstance().hideLoadingDialog()
                }
            })
    }


    /**
     * Fuller profile variant posted to the same updateUserInfoSex endpoint with five fields;
     * birthday is converted to a timestamp string by DateUtil.dateToStamp before sending.
     */
    fun updateUserInfo(
        headImgUrl: String,
        sex: String,
        birthday: String,
        age: String,
        country: String
    ) {
        val birthdayLong = DateUtil.dateToStamp(birthday).toString()
        UserUpdateApi.getInstance().updateUserInfoSex(
            UserUtil.userId, hashMapOf(
                "headimgUrl" to headImgUrl,
                "sex" to sex,
                "birthdayLong" to birthdayLong,
                "age" to age,
                "callCountry" to country
            )

        ).`as`(RxUtil.bindLifecycle(mView?.getLoginActivity()))
            .subscribe(object : HttpObserver<Any>(HttpObserver.Builder("")) {
                override fun onSuccess(any: Any) {
                    val userInfo: UserInfo = UserUtil.getUserInfo()
                    try {
                        val jsonObject: JSONObject = JSON.parseObject(any.toString())
                        val headImgUrl = jsonObject.getString("headimgUrl")
                        val promoterBindStatus = jsonObject.getInteger("promoterBindStatus")
                        if (!TextUtils.isEmpty(headImgUrl)) {
                            userInfo.headimgUrl = headImgUrl
                        }
                        // Unlike headimgUrl, promoterBindStatus is copied from the response
                        // without an emptiness check.
                        userInfo.promoterBindStatus = promoterBindStatus
                    } catch (e: JSONException) {
                        e.printStackTrace()
                    }
                    loginIM(userInfo, 0, true)
                }

                override fun onError(e: HttpErrorException) {
                    LoadingDialogManager.getInstance().hideLoadingDialog()
                }
            })
    }

    /**
     * A caller-supplied observer receives the raw result and does its own handling; without one,
     * the default observer opens the verification-code fragment on success.
     */
    override fun loginGetCode(phoneNumber: String, areaCode: String, observer: Observer<Any>?) {
        if (observer != null) {
            LoginApi.getInstance().loginGetCode(phoneNumber, areaCode).`as`(
                RxUtil.bindLifecycle(mView?.getLoginActivity())
            )
                .subscribe(observer)
        } else {
            LoginApi.getInstance().loginGetCode(phoneNumber, areaCode).`as`(
                RxUtil.bindLifecycle(mView?.getLoginActivity())
            )
                .subscribe(object : HttpObserver<Any?>(HttpObserver.Builder("")) {
                    override fun onSuccess(any: Any?) {
                        var areaCode = areaCode
                        // Strips every "+" and then trims the ends before passing the area to the
                        // fragment; e.g. "+86 " becomes "86".
                        areaCode = areaCode.replace("+", "")
                        val area = areaCode.trim()

                        mView?.getLoginActivity()?.switchFragment(
                            "VerificationCodeFragment", hashMapOf(
                                "verifyType" to LoginMainActivity.Companion.VerifyType.PHONE.type,
                                "phone" to phoneNumber,
                                "area" to area
                            )
                        )
                    }

                    // This override handles only code 530, which shows the maintenance dialog;
                    // other codes get no extra handling here.
                    override fun onError(httpErrorException: HttpErrorException) {
                        if (httpErrorException.getCode() == 530) {
                            MaintainDialog.show(
                                mView?.getLoginActivity()!!,
                                LngStringUtil.getLngStr(R.string.system_maintain),
                                null
                            )
                        }
                    }
                })
        }
    }

    /**
     * Email counterpart of loginGetCode with the same observer choice; on success the fragment
     * gets the EMAIL verify type and the address.
     */
    override fun loginEmailGetCode(email: String, observer: Observer<Any>?) {
        if (observer != null) {
            LoginApi.getInstance().loginEmailGetCode(email).`as`(
                RxUtil.bindLifecycle(mView?.getLoginActivity())
            )
                .subscribe(observer)
        } else {
            LoginApi.getInstance().loginEmailGetCode(email).`as`(
                RxUtil.bindLifecycle(mView?.getLoginActivity())
            )
                .subscribe(object : HttpObserver<Any?>(HttpObserver.Builder("")) {
                    override fun onSuccess(any: Any?) {
                        mView?.getLoginActivity()?.switchFragment(
                            "VerificationCodeFragment", hashMapOf(
                                "verifyType" to LoginMainActivity.Companion.VerifyType.EMAIL.type,
                                "email" to email
                            )
                        )
                    }

                    override fun onError(httpErrorException: HttpErrorException) {
                        if (httpErrorException.getCode() == 530) {
                            MaintainDialog.show(
                                mView?.getLoginActivity()!!,
                                LngStringUtil.getLngStr(R.string.system_maintain),
                                null
                            )
                        }
                    }
                })
        }
    }

    /**
     * Logs in with phone, area, code and the device id. A user with sex 0 is saved with the
     * process flag false and sent to SelectSexFragment, whose follow-up reaches loginIM through
     * updateUserInfoSex or updateUserInfo; otherwise loginIM runs with otherType 0.
     */
    override fun loginCode(phone: String, area: String, code: String) {
        LoginApi.getInstance().loginForCode(phone, area, code, UserUtil.getDeviceId())
            .`as`(RxUtil.bindLifecycle(mView?.getLoginActivity()))
            .subscribe(object : HttpObserver<UserInfo>(HttpObserver.Builder("")) {
                override fun onSuccess(userInfo: UserInfo) {
                    if (userInfo.sex == 0) {//没有性别
                        UserUtil.isCompleteRegisterLoginProcessState(false)
                        UserUtil.loginSuccess(userInfo)
                        //没有设置性别
                        mView?.getLoginActivity()?.switchFragment("SelectSexFragment", null)
                    } else {
                        loginIM(userInfo)
                    }
                }

                // Errors get no handling in this override, unlike the other login calls, which
                // show the maintenance dialog on 530.
                override fun onError(httpErrorException: HttpErrorException) {}
            })
    }

    /**
     * Email-and-code login with the same sex-based branching as loginCode, plus the 530
     * maintenance dialog on error.
     */
    override fun loginEmail(email: String, code: String) {
        LoginApi.getInstance().loginEmail(email, code)
            .`as`(RxUtil.bindLifecycle(mView?.getLoginActivity()))
            .subscribe(object : HttpObserver<UserInfo>(HttpObserver.Builder("")) {
                override fun onSuccess(userInfo: UserInfo) {
                    if (userInfo.sex == 0) {//没有性别
                        UserUtil.isCompleteRegisterLoginProcessState(false)
                        UserUtil.loginSuccess(userInfo)
                        //没有设置性别
                        mView?.getLoginActivity()?.switchFragment("SelectSexFragment", null)
                    } else {
                        loginIM(userInfo)
                    }
                }

                override fun onError(httpErrorException: HttpErrorException) {
                    if (httpErrorException.getCode() == 530) {
                        MaintainDialog.show(
                            mView?.getLoginActivity()!!,
                            LngStringUtil.getLngStr(R.string.system_maintain),
                            null
                        )
                    }
                }
            })
    }

    /**
     * Phone is checked before sex, so a third-party user missing both is sent to bindPhone first.
     * Both incomplete branches store otherType before saving the user; a complete user goes to
     * loginIM with that otherType.
     */
    override fun loginOther(otherId: String, otherType: Int, twitterId: String?) {
        LoginApi.getInstance().loginOther(otherId, otherType, twitterId)
            .`as`(RxUtil.bindLifecycle(mView?.getLoginActivity()))
            .subscribe(object : HttpObserver<UserInfo>(HttpObserver.Builder("")) {
                override fun onSuccess(userInfo: UserInfo) {
                    if (userInfo.phone == 0L) {//没有手机号 去绑定
                        UserUtil.isCompleteRegisterLoginProcessState(false)
                        UserUtil.setLoginOtherType(otherType)
                        UserUtil.loginSuccess(userInfo)
                        mView?.bindPhone()
                    } else if (userInfo.sex == 0) {//没有性别
                        UserUtil.isCompleteRegisterLoginProcessState(false)
                        UserUtil.setLoginOtherType(otherType)
                        UserUtil.loginSuccess(userInfo)
                        //没有设置性别
                        mView?.getLoginActivity()?.switchFragment("SelectSexFragment", null)
                    } else {
                        loginIM(userInfo, otherType)
                    }
                }

                override fun onError(httpErrorException: HttpErrorException) {
                    if (httpErrorException.getCode() == 530) {
                        MaintainDialog.show(
                            mView?.getLoginActivity()!!,
                            LngStringUtil.getLngStr(R.string.system_maintain),
                            null
                        )
                    }
                }
            })
    }

    /**
     * Password login with the same sex-based branching as loginCode and the 530 maintenance dialog
     * on error.
     */
    override fun loginPassword(phoneNumber: String, areaCode: String, password: String) {
        LoginApi.getInstance().loginPassword(phoneNumber, areaCode, password)
            .`as`(RxUtil.bindLifecycle(mView?.getLoginActivity()))
            .subscribe(object : HttpObserver<UserInfo>(HttpObserver.Builder("")) {
                override fun onSuccess(userInfo: UserInfo) {
                    if (userInfo.sex == 0) {//没有性别
                        UserUtil.isCompleteRegisterLoginProcessState(false)
                        UserUtil.loginSuccess(userInfo)
                        //没有设置性别
                        mView?.getLoginActivity()?.switchFragment("SelectSexFragment", null)
                    } else {
                        loginIM(userInfo)
                    }
                }

                override fun onError(httpErrorException: HttpErrorException) {
                    if (httpErrorException.getCode() == 530) {
                        MaintainDialog.show(
                            mView?.getLoginActivity()!!,
                            LngStringUtil.getLngStr(R.string.system_maintain),
                            null
                        )
                    }
                }
            })
    }

    /**
     * Overload chain: this passes otherType 0, and the two-argument form passes isRegister false
     * to the three-argument form that does the work.
     */
    private fun loginIM(userInfo: UserInfo) {
        loginIM(userInfo, 0)
    }

    override fun loginIM(userInfo: UserInfo, otherType: Int) {
        loginIM(userInfo, otherType, false)
    }

    /**
     * Logs into IM with the user id as a string and the user's imPassword; everything that
     * completes the login waits for this callback.
     */
    private fun loginIM(userInfo: UserInfo, otherType: Int, isRegister: Boolean) {
        ImHelper.loginIM(userInfo.id.toString(), userInfo.imPassword,
            object : ImCallBack {
                override fun onSuccess(data: Any?) {
                    LoadingDialogManager.getInstance().hideLoadingDialog()
                    // Marks the register-login process complete before saving the user, so the
                    // stored state reflects a finished login.
                    UserUtil.isCompleteRegisterLoginProcessState(true)
                    UserUtil.loginSuccess(userInfo)
                    mView?.setLoginType(true)
                    UserUtil.setLoginOtherType(otherType)
                    // MainActivity is started only when none is already in the activity stack and
                    // the view still exists, so an existing main screen is not opened a second
                    // time.
                    if (!ActivityManager.getInstance()
                            .isExistActivity(MainActivity::class.java) && mView != null
                    ) {
                        MainActivity.start(mView?.getLoginActivity()!!)
                    }
                    // Only the profile-update paths pass isRegister true, so only they push the
                    // self profile to IM.
                    if (isRegister) {
                        ImHelper.modifySelfProfile()
                    }

                    // The login activity is finished after navigation, and UserLoginBus(true) is
                    // posted last.
                    mView?.getLoginActivity()?.finish()
                    EventBus.getDefault().post(UserLoginBus(true))

                }

                override fun onError(errCode: Int, errMsg: String) {
                    ToastUtil.showMsg(LngStringUtil.getLngStr(R.string.login_failure))
                    // On IM failure the stored token preference is overwritten with an empty
                    // string and the loading dialog is hidden; the user saved earlier in
                    // incomplete branches stays saved.
                    SharedPreUtils.getInstance().putString("token", "")
                    LoadingDialogManager.getInstance().hideLoadingDialog()
                }
            })
    }

    /**
     * 一健登录
     */
    override fun oneClickLogin(token: String) {
        // Exchanges the one-key SDK token for a user; success uses the same sex-based branching,
        // and errors always hide the loading dialog and then show either the maintenance dialog
        // for 530 or the server message.
        LoginApi.getInstance().oneClickLogin(token)
            .`as`(RxUtil.bindLifecycle(mView?.getLoginActivity()))
            .subscribe(object : HttpObserver<UserInfo>(HttpObserver.Builder("")) {
                override fun onSuccess(userInfo: UserInfo) {
                    if (userInfo.sex == 0) {//没有性别
                        UserUtil.isCompleteRegisterLoginProcessState(false)
                        UserUtil.loginSuccess(userInfo)
                        //没有设置性别
                        mView?.getLoginActivity()?.switchFragment("SelectSexFragment", null)
                    } else {
                        loginIM(userInfo)
                        // The loading dialog is hidden right after loginIM is called; loginIM's
                        // callbacks hide it again, and calling it twice is harmless here.
                        LoadingDialogManager.getInstance().hideLoadingDialog()
                    }
                }

                override fun onError(httpErrorException: HttpErrorException) {
                    LoadingDialogManager.getInstance().hideLoadingDialog()
                    if (httpErrorException.getCode() == 530) {
                        MaintainDialog.show(
                            mView?.getLoginActivity()!!,
                            LngStringUtil.getLngStr(R.string.system_maintain),
                            null
                        )
                    } else {
                        ToastUtil.showMsg(httpErrorException.message)
                    }
                }
            })
    }

    /**
     * 第三方登录 绑定手机
     */
    override fun otherBindPhone(token: String) {
        // Binds the one-key token as the phone for a third-party login. A null response finishes
        // the activity; otherwise bindType picks the path and any bindType other than 1 or 2 does
        // nothing.
        LoginApi.getInstance().otherBindPhone(token).`as`(
            RxUtil.bindLifecycle(
                mView?.getLoginActivity()
            )
        )
            .subscribe(object : HttpObserver<Any?>(HttpObserver.Builder("")) {
                override fun onSuccess(any: Any?) {
                    if (any != null) {
                        val jsonObject = JSON.parseObject(any.toString())
                        val bindType = jsonObject.getIntValue("bindType")
                        val otherId = jsonObject.getString("otherId")
                        val otherType = jsonObject.getIntValue("otherType")
                        when (bindType) {
                            // Type 1 continues with the stored user: to SelectSexFragment if sex
                            // is missing, else loginIM with the returned otherType.
                            1 -> {
                                if (UserUtil.getUserInfo().sex == 0) {
                                    //没有设置性别
                                    mView?.getLoginActivity()?.switchFragment("SelectSexFragment", null)
                                } else {
                                    loginIM(UserUtil.getUserInfo(), otherType)
                                }
                            }
                            // Type 2 logs in again as the returned third-party account through
                            // loginOther, which applies its own phone and sex checks.
                            2 -> {
                                if (otherId.isNullOrEmpty()) {
                                    ToastUtil.showMsg(
                                        mView?.getLoginActivity()?.getString(R.string.login_failure)
                                    )
                                    // Returns from onSuccess only, after the failure toast,
                                    // without a login attempt.
                                    return
                                }
                                loginOther(otherId, otherType, null)
                            }
                            else -> {
                            }
                        }
                    } else {
                        mView?.getLoginActivity()?.finish()
                    }
                }

                override fun onError(httpErrorException: HttpErrorException) {
                    if (httpErrorException.getCode() == 530) {
                        MaintainDialog.show(
                            mView!!.getLoginActivity(),
                            LngStringUtil.getLngStr(R.string.system_maintain),
                            null
                        )
                    } else if (httpErrorException.getCode() == 3) {
                        ToastUtil.showMsg(httpErrorException.message)
                        VerifyPhoneCodeActivity.startActivityForResult(
                            mView?.getLoginActivity()!!,
                            VerifyPhoneCodeActivity.VERIFY_LOGIN_BIND_PHONE
                        )
                    } else {
                        ToastUtil.showMsg(httpErrorException.message)
                    }
                }
            })
    }

    /**
     * Disposes a pending tip timer so it does not fire against toastView after the presenter's
     * owner is destroyed.
     */
    override fun onDestroy(owner: LifecycleOwner) {
        super.onDestroy(owner)
        if (disposable != null) {
            if (!disposable!!.isDisposed) {
                disposable?.dispose()
            }
        }
    }
}
