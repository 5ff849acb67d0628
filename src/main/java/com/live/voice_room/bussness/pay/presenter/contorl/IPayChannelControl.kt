package com.live.voice_room.bussness.pay.presenter.contorl

import android.app.Activity
import android.content.Intent
import com.privador.library.ui.base.mvp.HMvpPresenter
import com.privador.library.ui.base.mvp.HMvpView
import com.privador.library.util.http.HttpErrorException
import com.live.voice_room.bussness.pay.data.bean.CountryBean

/**
 * 支付通道的契约类
 */
interface IPayChannelControl {

    /**
     * Country lists arrive through showCountryList with an isRefresh flag; channel lookup failures
     * arrive through showChannelFailure as HttpErrorException.
     */
    interface IPayChannelView : HMvpView {
        /**
         * 展示国家列表
         * @param isRefresh Boolean
         * @param countryList MutableList<CountryBean>
         */
        fun showCountryList(isRefresh: Boolean, countryList: List<CountryBean>?)

        /**
         * 获取支付通道失败
         * @param e HttpErrorException
         */
        fun showChannelFailure(e: HttpErrorException?)

        /**
         * The hosting Activity is exposed here so the presenter can reach it when the view is all
         * it holds.
         */
        val activity: Activity
    }

    /**
     * payCommit is overloaded. The nobleType, receiveUserId and roomId form accepts a null
     * Activity, while the short form requires one. onNewIntent receives the intent delivered on
     * return from third-party payment.
     */
    abstract class IPayChannelPresenter : HMvpPresenter<IPayChannelView>() {
        /**
         * 获取国家列表
         */
        abstract fun getCountryList()

        /**
         * 获取当前选中的国家的支付通道列表
         * @param country CountryBean
         */
        abstract fun getChannelList(country: CountryBean)

        /**
         * 拉起第三方支付
         * @param nobleType Int
         * @param receiveUserId Long
         * @param roomId Long
         * @param context Activity?
         * @param cny Double
         */
        abstract fun payCommit(
            nobleType: Int,
            receiveUserId: Long,
            roomId: Long,
            context: Activity,
            cny: Double
        )

        /**
         * 发起支付
         */
        abstract fun payCommit(context: Activity, cny: Double)

        /**
         * 购买VIP
         */
        abstract fun payCommitVip(context: Activity, cny: Double, vipConfigId: String)

        /**
         * 支付完成后回到应用时的回调
         */
        abstract fun onNewIntent(intent: Intent?)
    }
}
