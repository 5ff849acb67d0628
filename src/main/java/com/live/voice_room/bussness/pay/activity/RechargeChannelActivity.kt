/*
 * Shows a payment checkout screen and hands the payment itself to PayChannelPresenter. Each of the
 * four companion start methods puts one kind of payload into the Intent. initView reads it back to
 * set the price, the label and topupMoney, and to wire the confirm button. The channel list is
 * requested from the presenter, which answers through showCountryList or showChannelFailure.
 * Tapping a channel row leaves only that row checked. onCreate and onNewIntent forward the Intent
 * to the presenter.
 */
package com.live.voice_room.bussness.pay.activity

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.privador.library.ActivityManager
import com.privador.library.ui.base.HActivity
import com.privador.library.ui.common.H5Activity.ActivityPay
import com.privador.library.util.common.CommonUtil
import com.privador.library.util.common.DateUtil
import com.privador.library.util.common.LogUtil
import com.privador.library.util.common.NotClickDoubleUtil
import com.privador.library.util.common.ToastUtil
import com.privador.library.util.glide.ImageUtil
import com.privador.library.util.http.HttpErrorException
import com.privador.library.widget.shape.widget.HTextView
import com.privador.library.widget.viewstate.ViewState
import com.live.voice_room.R
import com.live.voice_room.bussness.live.manager.LiveRoomManager
import com.live.voice_room.bussness.pay.data.bean.CountryBean
import com.live.voice_room.bussness.pay.data.bean.RechargeChannelBean
import com.live.voice_room.bussness.pay.presenter.PayChannelPresenter
import com.live.voice_room.bussness.pay.presenter.contorl.IPayChannelControl.IPayChannelPresenter
import com.live.voice_room.bussness.pay.presenter.contorl.IPayChannelControl.IPayChannelView
import com.live.voice_room.bussness.user.anchorCenter.data.bean.VipVo
import com.live.voice_room.main.view.activity.MainActivity
import com.live.voice_room.util.UserUtil
import com.live.voice_room.util.Utils

/**
 * The presenter reaches this screen only through the IPayChannelView callbacks and the activity
 * property.
 */
class RechargeChannelActivity : HActivity<IPayChannelPresenter?>(), IPayChannelView {


    /**
     * Assigned in initView before getCountryList is first requested, so showCountryList always
     * finds it initialised.
     */
    private lateinit var countryAdapter: BaseQuickAdapter<RechargeChannelBean, BaseViewHolder>
    /**
     * Set only when the activityPay extra is present; otherwise it stays null.
     */
    private var activityPay: ActivityPay? = null
    /**
     * The amount handed to every payCommit variant. Each initView branch sets it, and it falls
     * back to 0.0 when the cnyMoney extra is missing.
     */
    var topupMoney: Double = 0.0

    companion object {
        /**
         * 开通贵族
         */
        val open_noble1 = 1
        val open_noble2: Int = 2
        val open_noble3: Int = 3
        val open_noble4: Int = 4
        val open_noble5: Int = 5

        /**
         * 续费贵族
         */
        val renew_noble1: Int = 6
        /**
         * Renewal codes are the open codes plus 5. The confirm handler undoes this, for example
         * renew_noble3 = 8 becomes 3.
         */
        val renew_noble2: Int = 7
        val renew_noble3: Int = 8
        val renew_noble4: Int = 9
        val renew_noble5: Int = 10

        /**
         * Noble purchase entry point. A type from 1 to 10 sends confirm down the level-based
         * payCommit path with receiveUserId.
         */
        @JvmOverloads
        fun start2(
            context: Context, cnyMoney: Double, type: Int,
            receiveUserId: Long
        ) {
            context.startActivity(
                Intent(
                    context,
                    RechargeChannelActivity::class.java
                ).putExtra("cnyMoney", cnyMoney).putExtra("type", type).putExtra(
                    "receiveUserId",
                    receiveUserId
                )
            )
        }

        /**
         * Plain top-up entry point. No type extra is set, so type reads as 0 and confirm uses the
         * two-argument payCommit.
         */
        @JvmOverloads
        fun start(context: Context, cnyMoney: Double, diamonds: Int) {
            context.startActivity(
                Intent(
                    context,
                    RechargeChannelActivity::class.java
                ).putExtra(
                    "cnyMoney",
                    cnyMoney
                ).putExtra("diamonds", diamonds)
            )
        }

        /**
         * initView checks this extra first. It reads money and mess with non-null assertions, so
         * callers must fill both. Confirm then pays activityPay.money through the plain payCommit,
         * since type is 0.
         */
        @JvmOverloads
        fun start(context: Context, activityPay: ActivityPay?) {
            val bundle = Bundle()
            bundle.putSerializable("activityPay", activityPay)
            context.startActivity(
                Intent(context, RechargeChannelActivity::class.java).putExtras(bundle)
            )
        }

        /**
         * VIP entry point. initView prices the screen with moneyTotal, and confirm sends the VipVo
         * id as a string to payCommitVip.
         */
        @JvmOverloads
        fun start(context: Context, vipVo: VipVo) {
            val bundle = Bundle()
            bundle.putSerializable("vipVo", vipVo)
            context.startActivity(
                Intent(context, RechargeChannelActivity::class.java).putExtras(bundle)
            )
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The presenter is null-checked, so nothing is forwarded if it does not exist yet.
        presenter?.onNewIntent(this.intent)
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        // A relaunch that reuses this activity passes its new Intent to the presenter too.
        presenter?.onNewIntent(intent)
    }

    override fun createPresenter(): IPayChannelPresenter {
        return PayChannelPresenter()
    }

    override fun setLayoutId(): Int {
        return R.layout.pay_activity_recharge_channel
    }

    /**
     * Payload precedence is activityPay, then vipVo, then the cnyMoney and diamonds extras. type,
     * receiveUserId and mVipVo are read once here and captured by the confirm listener.
     */
    override fun initView() {
        val type = intent.getIntExtra("type", 0)
        val receiveUserId = intent.getLongExtra("receiveUserId", 0)
        val mVipVo: VipVo? = intent.getSerializableExtra("vipVo") as? VipVo
        if (intent.getSerializableExtra("activityPay") != null) {
            activityPay = intent.getSerializableExtra("activityPay") as ActivityPay
            // The amount is shown after a ¥ sign, formatted by CommonUtil.doubleToString.
            findViewById<TextView>(R.id.rechargeTv).text =
                "\u00A5" + CommonUtil.doubleToString(activityPay!!.money!!.toDouble(), true)
            findViewById<TextView>(R.id.rechargeLabelTv).text = activityPay!!.mess
            topupMoney = activityPay!!.money!!.toDouble()
        } else if (mVipVo != null) {
            topupMoney = mVipVo.moneyTotal
            findViewById<TextView>(R.id.rechargeTv).text = "\u00A5" + CommonUtil.doubleToString(
                mVipVo.moneyTotal
            )
            findViewById<TextView>(R.id.rechargeLabelTv).text =
                getString(R.string.str_vip) + " " + DateUtil.getVipTime(
                    mVipVo.durationNum
                )
        } else {
            topupMoney = intent.getDoubleExtra("cnyMoney", 0.0)
            val diamonds = intent.getIntExtra("diamonds", 0)
            findViewById<TextView>(R.id.rechargeTv).text =
                "\u00A5" + CommonUtil.doubleToString(topupMoney, true)
            findViewById<TextView>(R.id.rechargeLabelTv).text = getString(R.string.top_up)
            // open_noble1..renew_noble5 spans 1 to 10, so the diamond count is hidden for every
            // open and renew code.
            findViewById<TextView>(R.id.tv_pay_diamond).visibility =
                if (type in open_noble1..renew_noble5) View.GONE else View.VISIBLE
            findViewById<TextView>(R.id.tv_pay_diamond).text =
                Utils.getFormatNumber2(diamonds.toString())

            // For types 1 to 10 these branches replace the top_up label with open or renew plus
            // the level name. Any other type keeps top_up.
            if (type == open_noble1) {
                findViewById<TextView>(R.id.rechargeLabelTv).text =
                    getString(R.string.noble_tab_open) + getString(R.string.noble_1)
            } else if (type == open_noble2) {
                findViewById<TextView>(R.id.rechargeLabelTv).text =
                    getString(R.string.noble_tab_open) + getString(R.string.noble_2)
            } else if (type == open_noble3) {
                findViewById<TextView>(R.id.rechargeLabelTv).text =
                    getString(R.string.noble_tab_open) + getString(R.string.noble_3)
            } else if (type == open_noble4) {
                findViewById<TextView>(R.id.rechargeLabelTv).text =
                    getString(R.string.noble_tab_open) + getString(R.string.noble_4)
            } else if (type == open_noble5) {
                findViewById<TextView>(R.id.rechargeLabelTv).text =
                    getString(R.string.noble_tab_open) + getString(R.string.noble_5)
            } else if (type == renew_noble1) {
                findViewById<TextView>(R.id.rechargeLabelTv).text =
                    getString(R.string.noble_tab_renew) + getString(R.string.noble_1)
            } else if (type == renew_noble2) {
                findViewById<TextView>(R.id.rechargeLabelTv).text =
                    getString(R.string.noble_tab_renew) + getString(R.string.noble_2)
            } else if (type == renew_noble3) {
                findViewById<TextView>(R.id.rechargeLabelTv).text =
                    getString(R.string.noble_tab_renew) + getString(R.string.noble_3)
            } else if (type == renew_noble4) {
                findViewById<TextView>(R.id.rechargeLabelTv).text =
                    getString(R.string.noble_tab_renew) + getString(R.string.noble_4)
            } else if (type == renew_noble5) {
                findViewById<TextView>(R.id.rechargeLabelTv).text =
                    getString(R.string.noble_tab_renew) + getString(R.string.noble_5)
            }
        }

        // 充值
        findViewById<HTextView>(R.id.confirmBtn).setOnClickListener {
            // A second tap that isFastDoubleClick flags is dropped, so no duplicate payment
            // request is sent.
            if (NotClickDoubleUtil.isFastDoubleClick()) {
                return@setOnClickListener
            }
            if (UserUtil.isOpenJuvenileMode()) {
                ToastUtil.showMsg(getString(R.string.str_juvenile_use_restrict))
                return@setOnClickListener
            }
            // type is tested before mVipVo, so a positive type always takes the noble path.
            if (type > 0) {
                var type2: Int = type
                // 续费类型换算成对应的贵族等级
                if (type2 > 5) {
                    type2 -= 5
                }
                // Only the level reaches payCommit, so an open and a renew of the same level
                // arrive as the same number (8 and 3 both give 3).
                presenter?.payCommit(
                    type2,
                    receiveUserId,
                    LiveRoomManager.getInstance().roomId,
                    this,
                    topupMoney
                )
            } else if (mVipVo != null) {
                presenter?.payCommitVip(this, topupMoney, mVipVo.id.toString() + "")
            } else {
                presenter?.payCommit(this, topupMoney)
            }
        }

        findViewById<RecyclerView>(R.id.payRv).layoutManager = LinearLayoutManager(this)
        countryAdapter = getPayChannelAdapter()
        findViewById<RecyclerView>(R.id.payRv).adapter = countryAdapter
        // The loading state stays until showCountryList hides the view or showChannelFailure
        // switches it to error. Retry issues the same request again.
        findViewById<ViewState>(R.id.viewState).setState(ViewState.STATE_LOADING)
        findViewById<ViewState>(R.id.viewState).setOnTryListener { presenter?.getCountryList() }

        // The first channel request is deferred through delayTime with 200 rather than sent
        // inline.
        delayTime(200) {
            presenter?.getCountryList()
        }
    }

    /**
     * Builds a single-choice list. The checked flag lives on each RechargeChannelBean, not in the
     * view holder, so it survives row recycling.
     */
    private fun getPayChannelAdapter(): BaseQuickAdapter<RechargeChannelBean, BaseViewHolder> {
        return object : BaseQuickAdapter<RechargeChannelBean, BaseViewHolder>(
            R.layout.pay_item_channel,
            null
        ) {
            override fun convert(holder: BaseViewHolder, item: RechargeChannelBean) {
                // Loads the channel logo, using color_f2f2f2 as the placeholder.
                ImageUtil.loadImg(
                    this@RechargeChannelActivity,
                    holder.getView(R.id.payImg), item.payLogo, R.color.color_f2f2f2
                )

                val payLL = holder.getView<LinearLayout>(R.id.payItemLL)
                val checkIv = holder.getView<ImageView>(R.id.checkImg)
                // The selected state drives the check image's appearance.
                checkIv.isSelected = item.isCheck
                val text = holder.getView<TextView>(R.id.text)
                text.text = item.name

                // A tap enables confirmBtn, clears isCheck on every item, marks this one and
                // redraws all rows, so the previously checked row loses its mark.
                payLL.setOnClickListener {
                    findViewById<HTextView>(R.id.confirmBtn).isEnabled = true

                    data.forEach {
                        it.isCheck = false
                    }
                    item.isCheck = true
                    notifyDataSetChanged()
                }
            }
        }
    }

    /**
     * Lets the presenter use this screen wherever it needs an Activity.
     */
    override val activity: Activity get() {
        return this
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // The result is only logged; nothing here acts on requestCode or resultCode.
        LogUtil.d("huaweiPay", "RechargeChannelActivity-onActivityResult")
    }

    override fun showCountryList(isRefresh: Boolean, countryList: List<CountryBean>?) {
        findViewById<ViewState>(R.id.viewState).visibility = View.GONE
        if (isRefresh) {
            // On refresh, the list is replaced with the channels of the first country only. A null
            // or empty country list passes null to setList.
            countryAdapter.setList(countryList?.firstOrNull()?.payChannelList)
        } else {
            // Without refresh, the list is only redrawn from the adapter's current data.
            countryAdapter.notifyDataSetChanged()
        }
    }

    override fun showChannelFailure(e: HttpErrorException?) {
        findViewById<ViewState>(R.id.viewState).setState(ViewState.STATE_ERROR)
        // The toast shows the exception message, which may be null when e is null.
        ToastUtil.showMsg(e?.message)
    }

    override fun onBackPressed() {
        super.onBackPressed()
        // After normal back handling, MainActivity is started if ActivityManager reports none, so
        // closing this screen lands on the main screen.
        if (!ActivityManager.getInstance().isExistActivity(MainActivity::class.java)) {
            MainActivity.start(this)
        }
    }
}
