/*
 * Presenter for the recharge screen: it works out the amount to pay, loads the payment channels
 * and starts a payment through the channel the user has checked. start reads the amount (and an
 * activity ID) from the launching intent and registers on EventBus, and onDestroy unregisters.
 * getCountryList builds a single fixed country and asks the server for its channels. The three
 * commit methods look up the checked channel by scanning countryList. Each then goes to the WeChat
 * or Alipay helper by channel name, or to CommonPayUtil for any other channel. Results come back
 * as EventBus events, or as a deep link in onNewIntent that triggers an order-status query, a
 * balance refresh and navigation.
 */
package com.live.voice_room.bussness.pay.presenter

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.os.Handler

import androidx.lifecycle.LifecycleOwner

import com.privador.library.ActivityManager
import com.privador.library.ui.common.H5Activity
import com.privador.library.util.common.LngStringUtil
import com.privador.library.util.common.ToastUtil
import com.privador.library.util.http.HttpErrorException
import com.privador.library.util.http.HttpObserver
import com.privador.library.util.rx.RxUtil
import com.live.voice_room.R
import com.live.voice_room.bussness.login.activity.LoginMainActivity
import com.live.voice_room.bussness.pay.PayUtils
import com.live.voice_room.bussness.pay.activity.RechargeMasonryNewActivity
import com.live.voice_room.bussness.pay.data.PayApi
import com.live.voice_room.bussness.pay.data.bean.CountryBean
import com.live.voice_room.bussness.pay.data.bean.OrderResult
import com.live.voice_room.bussness.pay.data.bean.RechargeChannelBean
import com.live.voice_room.bussness.pay.presenter.contorl.IPayChannelControl
import com.live.voice_room.bussness.user.anchorCenter.data.bean.VipVo
import com.live.voice_room.bussness.user.userInfo.data.UserApi
import com.live.voice_room.main.view.activity.MainActivity
import com.live.voice_room.main.view.activity.SplashActivity
import com.live.voice_room.util.UserUtil
import com.live.voice_room.util.Utils
import com.uber.autodispose.ObservableSubscribeProxy
import com.seldalia.module_common_business.pay.PayResultEvent
import com.seldalia.module_common_business.pay.alipay.AlipayUtil
import com.seldalia.module_common_business.pay.common.CommonPayUtil
import com.seldalia.module_common_business.pay.wechat.WechatUtil

import java.util.Locale

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class PayChannelPresenter : IPayChannelControl.IPayChannelPresenter() {
    /**
     * Created only in the generic-channel branches of the commit methods and kept so paypalResult
     * can read its orderInfo; while it is null, that order-status query is skipped.
     */
    private var commonPayUtil: CommonPayUtil? = null

    /**
     * Exposed as a plain Java field. getCountryList fills it, and getSelectPayChannel scans it to
     * find the checked channel.
     */
    @JvmField
    var countryList: List<CountryBean>? = null
    /**
     * Set once in start. It is sent with the channel-list request and used as the amount by the
     * generic-channel branches of both payCommit overloads.
     */
    private var topupMoney = 0.00//要充值的金额
    /**
     * Stays empty unless the intent carried an activityPay; passed to every non-VIP payment call.
     */
    private var adId: String = ""//活动ID
    private var activityPay: H5Activity.ActivityPay? = null

    /**
     * The branch order sets precedence: activityPay wins over vipVo, which wins over the
     * "cnyMoney" double extra (default 0.00). For example, an intent with both activityPay and
     * vipVo takes its amount and ID from activityPay. A null intent reaches the else branch and
     * fails on intent!!.
     */
    override fun start(intent: Intent?, savedInstanceState: Bundle?) {
        val mVipVo: VipVo? = intent?.getSerializableExtra("vipVo") as? VipVo
        when {
            intent?.getSerializableExtra("activityPay") != null -> {
                this.activityPay = intent.getSerializableExtra("activityPay") as H5Activity.ActivityPay
                topupMoney = activityPay?.money!!.toDouble()
                adId = activityPay?.id!!
            }

            mVipVo != null -> {
                topupMoney = mVipVo!!.moneyTotal
            }

            else -> {
                topupMoney = intent!!.getDoubleExtra("cnyMoney", 0.00)
            }
        }

        // Needed so payResult and paypalResult receive events. EventBus throws if the same
        // subscriber registers twice, so start must run once per instance before the matching
        // unregister in onDestroy.
        EventBus.getDefault().register(this)
    }

    /**
     * The list always holds one preselected entry, and its channels are requested at once.
     * getSelectPayChannel therefore only finds a channel after that request has filled this entry.
     */
    override fun getCountryList() {
        //充值国家列表固定为中国
        countryList = listOf(CountryBean("China"))
        countryList!![0].isSelect = true
        getChannelList(countryList!![0])
    }

    /**
     * If the country already has channels, the view just redraws the list, with isUserChange
     * always false. Otherwise ChannelListObserver gets both the country and this presenter to
     * handle the server response.
     */
    override fun getChannelList(country: CountryBean) {
        //请求充值渠道列表
        val isUserChange = false
        if (country.payChannelList != null) {
            mView?.showCountryList(isUserChange, countryList)
        } else {//请求接口更新充值渠道列表
            (PayApi.instance.getRechargeChannelList(country.payCountry, topupMoney)
                .`as`(RxUtil.bindLifecycle()) as ObservableSubscribeProxy<List<RechargeChannelBean>>).subscribe(
                ChannelListObserver(
                    country, this
                )
            )
        }
    }

    /**
     * Handles the deep link that an external payment page opens on return. Links that match
     * nothing, and intents without data, are ignored.
     */
    override fun onNewIntent(intent: Intent?) {
        intent ?: return
        intent.data?.also {
            var uri = it.toString()
            when {
                uri.contains("sampleapp://codapaynotify") || uri.contains("sampleapp://codapaynotify") -> {
                    //支付结果返回跳转到APP
                    if (UserUtil.isLogin()) {
                        //登录状态下,跳转过来的,查询支付结果
                        if (uri.indexOf("orderId=") > 0 && uri.indexOf("&status") > 0) {
                            // The order ID is the text between "orderId=" and "&status". For
                            // example, "...?orderId=A12&status=1" yields "A12". Both markers must
                            // appear after position 0, or no query is made.
                            var orderId = uri.substring(
                                uri.indexOf("orderId=") + "orderId=".length, uri.indexOf("&status")
                            )
                            getPayResult(orderId)
                        }
                    } else {
                        // A logged-out user is sent to login when MainActivity is on the stack.
                        // Otherwise the app restarts through SplashActivity with the recharge
                        // activity's simple name under "to_recharge_masonry_new_activity". The
                        // current activity is closed in both cases.
                        if (ActivityManager.instance.isExistActivity(MainActivity::class.java)){//存在MainActivity
                            LoginMainActivity.start(mView?.activity!!)
                            mView?.activity?.finish()
                        }else {
                            val bundle = Bundle()
                            bundle.putString("to_recharge_masonry_new_activity", RechargeMasonryNewActivity::class.java.simpleName)
                            SplashActivity.startActivity(mView?.activity!!,bundle)
                            mView?.activity?.finish()
                        }
                    }
                }
            }
        }

    }

    /**
     * Status 1 refreshes the balance, shows success and navigates. Status 2 shows failure, and
     * status 0 shows the continue-waiting message. A null result or any other status does nothing.
     */
    private fun getPayResult(orderId: String) {
        (PayApi.instance.rechargeOrder(orderId)
            .`as`(RxUtil.bindLifecycle()) as ObservableSubscribeProxy<OrderResult>).subscribe(object :
            HttpObserver<OrderResult>() {
            override fun onSuccess(t: OrderResult?) {
                if (t?.orderStatus == 1) {
                    getBalance()
                    ToastUtil.showMsg(LngStringUtil.getLngStr(R.string.pay_success))

                    // Navigation has three fallbacks. If the recharge activity is on the stack,
                    // the manager is asked to finish around it. Otherwise, if MainActivity exists,
                    // a fresh recharge activity opens. Otherwise the app goes through the splash
                    // route with the same bundle key as onNewIntent.
                    if (ActivityManager.instance.isExistActivity(RechargeMasonryNewActivity::class.java)){//存在RechargeMasonryNewActivity
                        ActivityManager.instance.finishExcludeTagetActivityUp(RechargeMasonryNewActivity::class.java)
                        mView?.activity?.finish()
                    }else if (ActivityManager.instance.isExistActivity(MainActivity::class.java)){//存在MainActivity
                        RechargeMasonryNewActivity.openAct(mView?.activity)
                        mView?.activity?.finish()
                    } else {
                        val bundle = Bundle()
                        bundle.putString("to_recharge_masonry_new_activity", RechargeMasonryNewActivity::class.java.simpleName)
                        SplashActivity.startActivity(mView?.activity!!,bundle)
                        mView?.activity?.finish()
                    }
                } else if (t?.orderStatus == 2) {
                    //支付失败
                    ToastUtil.showMsg(LngStringUtil.getLngStr(R.string.pay_failure))
                } else if (t?.orderStatus == 0) {
                    ToastUtil.showMsg(LngStringUtil.getLngStr(R.string.pay_receive_continue))
                }
            }

            // Only code 403 is handled here: the server message is shown, then the same three-way
            // navigation runs as on success. Other errors get no handling in this override.
            override fun onError(e: HttpErrorException?) {
                if (e?.code == 403){
                    ToastUtil.showMsg(e?.message)
                    if (ActivityManager.instance.isExistActivity(RechargeMasonryNewActivity::class.java)){//存在RechargeMasonryNewActivity
                        ActivityManager.instance.finishExcludeTagetActivityUp(RechargeMasonryNewActivity::class.java)
                        mView?.activity?.finish()
                    }else if (ActivityManager.instance.isExistActivity(MainActivity::class.java)){//存在MainActivity
                        RechargeMasonryNewActivity.openAct(mView?.activity)
                        mView?.activity?.finish()
                    } else {
                        val bundle = Bundle()
                        bundle.putString("to_recharge_masonry_new_activity", RechargeMasonryNewActivity::class.java.simpleName)
                        SplashActivity.startActivity(mView?.activity!!,bundle)
                        mView?.activity?.finish()
                    }
                }
            }
        })
    }

    /**
     * After a successful payment the balance is fetched again on the main thread, so the new
     * diamond count reaches the screens.
     */
    private suspend fun payResultCoroutine() = withContext(Dispatchers.Main) {
        getBalance()
    }

    /**
     * Fetches the current user's info with BalanceObserver as the subscriber. If getUserInfo
     * returns null, the safe calls mean nothing is subscribed.
     */
    private fun getBalance() {
        //请求用户状态,账户信息
        (UserApi.instance.getUserInfo(UserUtil.getUserId(), false, 0)
            ?.`as`(RxUtil.bindLifecycle()) as ObservableSubscribeProxy<com.live.voice_room.bussness.user.userInfo.data.bean.UserInfo>?)?.subscribe(
            BalanceObserver()
        )
    }

    /**
     * Routing is by channel name. It is lowercased and checked for the WeChat name and then the
     * Alipay name, and the first match wins. Those two helpers receive cny, while the generic
     * branch pays topupMoney from start.
     */
    override fun payCommit(context: Activity, cny: Double) {
        //载入界面后，选择充值方式调用第三方SDK
        val payChannel = getSelectPayChannel()


        when {
            payChannel?.name?.lowercase(Locale.getDefault())?.contains("微信") == true -> {//微信支付
                val wechatUtil = WechatUtil(context)

                wechatUtil.pay(cny, UserUtil.getUserId(), adId, "WECHAT_APP_ID_PLACEHOLDER")
            }

            payChannel?.name?.lowercase(Locale.getDefault())?.contains("支付宝") == true -> {//支付宝
                val alipayUtil = AlipayUtil(context)
                alipayUtil.pay(cny, UserUtil.getUserId(), adId)
            }

            // The generic branch needs the view, because CommonPayUtil is built on the view's
            // activity rather than the passed context. The helper is kept in the field for
            // paypalResult.
            payChannel != null && mView != null -> {
                commonPayUtil = CommonPayUtil(mView?.activity!!)
                commonPayUtil!!.pay(
                    topupMoney, UserUtil.getUserId(), adId,
                    payChannel
                )

            }

            else -> {
                // Reached when countryList is null, its channels have not loaded, or no channel is
                // checked.
                ToastUtil.showMsg(LngStringUtil.getLngStr(R.string.please_select_pay_channel))
            }
        }
    }

    /**
     * Same routing as payCommit, but it carries vipConfigId instead of adId. The generic branch
     * passes cny and the channel's id, with an empty callback.
     */
    override fun payCommitVip(context: Activity, cny: Double, vipConfigId: String) {
        val payChannel = getSelectPayChannel()

        when {
            payChannel?.name?.lowercase(Locale.getDefault())?.contains("微信") == true -> {//微信支付
                val wechatUtil = WechatUtil(context)
                wechatUtil.payVip(cny, UserUtil.getUserId(), vipConfigId, "WECHAT_APP_ID_PLACEHOLDER")
            }

            payChannel?.name?.lowercase(Locale.getDefault())?.contains("支付宝") == true -> {//支付宝
                val alipayUtil = AlipayUtil(context)
                alipayUtil.payVip(cny, UserUtil.getUserId(), vipConfigId)
            }

            payChannel != null && mView != null -> {
                commonPayUtil = CommonPayUtil(mView?.activity!!)
                commonPayUtil!!.payVip(
                    cny,
                    UserUtil.getUserId(),
                    payChannel.id,
                    vipConfigId
                ) { }
            }

            else -> {
                ToastUtil.showMsg(LngStringUtil.getLngStr(R.string.please_select_pay_channel))
            }
        }
    }

    /**
     * Noble variant that adds nobleType, receiveUserId and roomId to each helper call. Its generic
     * branch pays topupMoney, as the plain payCommit does.
     */
    override fun payCommit(
        nobleType: Int,
        receiveUserId: Long,
        roomId: Long,
        context: Activity,
        cny: Double
    ) {
        //载入界面后，选择充值方式调用第三方SDK
        val payChannel = getSelectPayChannel()


        when {
            payChannel?.name?.lowercase(Locale.getDefault())?.contains("微信") == true -> {//微信支付
                val wechatUtil = WechatUtil(context)
                wechatUtil.payNobly(
                    cny,
                    UserUtil.getUserId(),
                    adId,
                    nobleType,
                    receiveUserId,
                    roomId,
                    "WECHAT_APP_ID_PLACEHOLDER"
                )
            }

            payChannel?.name?.lowercase(Locale.getDefault())?.contains("支付宝") == true -> {//支付宝
                val alipayUtil = AlipayUtil(context)
                alipayUtil.payNobly(cny, UserUtil.getUserId(), adId, nobleType, receiveUserId, roomId)
            }

            payChannel != null && mView != null -> {
                commonPayUtil = CommonPayUtil(mView?.activity!!)
                commonPayUtil!!.pay(
                    topupMoney, UserUtil.getUserId(), adId,
                    payChannel, nobleType, receiveUserId, roomId
                )

            }

            else -> {
                ToastUtil.showMsg(LngStringUtil.getLngStr(R.string.please_select_pay_channel))
            }
        }
    }

    /**
     * Picks channel code 1003 when the name contains "huawei" (case-sensitive), else 1002. For
     * example, "huawei_pay" gives 1003. Nothing is paid if commonPayUtil is still null.
     */
    private fun otherPlatformPayVip(
        context: Activity, name: String, cny: Double, vipConfigId: String
    ) {
        Utils.getFormatNumber(cny)

        //huawei渠道使用单独的支付类型
        val channel = if (name.contains("huawei")) 1003 else 1002
        commonPayUtil?.payVip(cny, UserUtil.getUserId(), channel, vipConfigId) { }

    }

    /**
     * Same channel-code rule as otherPlatformPayVip, but the payment goes through a new PayUtils
     * built from the activity, cny and adId.
     */
    private fun otherPlatformPay(
        act: Activity, name: String, cny: Double, whichType: Int, userId: Long, roomId: Long
    ) {
        Utils.getFormatNumber(cny)

        //huawei渠道使用单独的支付类型
        val channel = if (name.contains("huawei")) 1003 else 1002
        val payUtil = PayUtils(act, cny, adId)
        payUtil.payCommit(channel, whichType, userId, roomId) { }
    }

    /**
     * On success it refreshes the balance. Pay types 1, 2 and 3 each show their own success
     * message and close the screen after 1200 ms, and any other type closes it at once without a
     * message. On failure the event's payExtraInfo is shown.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun payResult(result: PayResultEvent) {
        if (result.payResult == 1) {
            // The scope is created per event and is not bound to the presenter's lifecycle.
            // payResultCoroutine switches to Main before getBalance, so the request starts on the
            // main thread.
            CoroutineScope(Dispatchers.IO).launch {
                payResultCoroutine()
            }
            when (result.payType) {
                1 -> {
                    // The no-argument Handler uses the current thread's Looper, which is the main
                    // one because of ThreadMode.MAIN. The delay lets the message appear before the
                    // activity closes.
                    Handler().postDelayed({
                        mView?.activity?.finish()
                    }, 1200)
                    ToastUtil.showMsg(LngStringUtil.getLngStr(R.string.alipay_pay_success))
                }

                2 -> {
                    Handler().postDelayed({
                        mView?.activity?.finish()
                    }, 1200)
                    ToastUtil.showMsg(LngStringUtil.getLngStr(R.string.wechat_pay_success))
                }

                3 -> {
                    Handler().postDelayed({
                        mView?.activity?.finish()
                    }, 1200)
                    ToastUtil.showMsg(LngStringUtil.getLngStr(R.string.paypal_pay_success))
                }

                else -> {
                    mView?.activity?.finish()
                }
            }
        } else {
            ToastUtil.showMsg(result.payExtraInfo)
        }
    }

    /**
     * Result from the web payment page. Success closes the screen after 1000 ms, and failure only
     * shows a message. Any other value queries the order that the last generic-channel payment
     * created, if there was one, through getPayResult.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun paypalResult(paypalResult: H5Activity.PayResult) {
        if (paypalResult.payResult == H5Activity.payResultSuccess) {
            Handler().postDelayed({
                mView?.activity?.finish()
            }, 1000)
            ToastUtil.showMsg(LngStringUtil.getLngStr(R.string.pay_success))
        } else if (paypalResult.payResult == H5Activity.payResultFailure) {
            ToastUtil.showMsg(LngStringUtil.getLngStr(R.string.pay_failure))
        } else {
            if (commonPayUtil?.orderInfo != null){
                getPayResult(commonPayUtil?.orderInfo?.orderId!!)
            }
        }
    }

    /**
     * Returns the first checked channel, walking countries and then their channels in list order.
     * It returns null when the list or every country's channels are missing, or nothing is
     * checked.
     */
    private fun getSelectPayChannel(): RechargeChannelBean? {
        if (countryList == null) return null
        for (country in countryList!!) {
            if (country.payChannelList != null) {
                for (payChannel in country.payChannelList!!) {
                    if (payChannel.isCheck) {
                        return payChannel
                    }
                }
            }
        }
        return null
    }

    /**
     * Unregisters before the base teardown, balancing the register call in start.
     */
    override fun onDestroy(owner: LifecycleOwner) {
        EventBus.getDefault().unregister(this)
        super.onDestroy(owner)
    }
}
