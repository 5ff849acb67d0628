/*
 * Shows the diamond balance, a three-column grid of recharge packages from the server, an optional
 * custom-amount card, a banner and a support link, and sends any chosen amount to
 * RechargeChannelActivity as a CNY price plus a diamond count. initView wires the views and starts
 * the package request. getDataList then fills the adapter and stores the custom-amount settings
 * that showPayCustomDialog depends on. The balance label is set from the cached value at start,
 * from getUserInfo on each resume while logged in, and from DiamondBus events. This screen also
 * posts a DiamondBus itself after a fetch, and it stays registered on EventBus from initView until
 * onDestroy.
 */
package com.live.voice_room.bussness.pay.activity

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.Paint
import android.text.SpannableString
import android.text.TextPaint
import android.text.TextUtils
import android.text.style.ClickableSpan
import android.view.View
import androidx.appcompat.widget.AppCompatTextView
import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.privador.library.ui.base.HActivity
import com.privador.library.ui.base.mvp.HMvpPresenter
import com.privador.library.ui.common.H5Activity
import com.privador.library.ui.common.web.JsInterface
import com.privador.library.util.common.CommonUtil
import com.privador.library.util.common.NotClickDoubleUtil
import com.privador.library.util.common.ToastUtil
import com.privador.library.util.http.HttpErrorException
import com.privador.library.util.http.HttpObserver
import com.privador.library.util.rx.RxUtil
import com.privador.library.widget.CustomLinkMovementMethod
import com.privador.library.widget.setClickNotDoubleListener
import com.privador.library.widget.setSpanAny
import com.privador.library.widget.setSpanColor
import com.privador.library.widget.setTypeFaceDINExpBold
import com.live.voice_room.R
import com.live.voice_room.app.Constant
import com.live.voice_room.bussness.pay.data.PayApi
import com.live.voice_room.bussness.pay.data.bean.CustomInfoVo
import com.live.voice_room.bussness.pay.data.bean.RechargeBean
import com.live.voice_room.bussness.pay.data.bean.RechargeUsdtVo
import com.live.voice_room.bussness.pay.dialog.PayCustomMoneyDialog
import com.live.voice_room.bussness.user.userInfo.data.UserApi
import com.live.voice_room.bussness.user.userInfo.data.bean.UserInfo
import com.live.voice_room.common.widget.CommonBanner
import com.live.voice_room.event.DiamondBus
import com.live.voice_room.main.data.bean.BannerBean
import com.live.voice_room.util.BigDecimalUtils
import com.live.voice_room.util.UserUtil
import com.live.voice_room.util.Utils
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

@SuppressLint("SetTextI18n")
class RechargeMasonryNewActivity : HActivity<HMvpPresenter<*>>() {

    /**
     * Makes initObserver attach the LiveData observer at most once per activity instance.
     */
    private var isInitObserver = false

    private lateinit var mAdapter: BaseQuickAdapter<RechargeBean, BaseViewHolder>
    /**
     * Stays null until getDataList succeeds with a customInfo; while null, showPayCustomDialog
     * returns without showing a dialog.
     */
    private var mCustomInfoVo: CustomInfoVo? = null

    override fun setLayoutId(): Int = R.layout.pay_activity_recharge_masonry_new

    override fun initView() {
        // Registering here, before getBalance can run in onResume, lets this activity receive the
        // DiamondBus it posts itself.
        EventBus.getDefault().register(this)
        setTypeFaceDINExpBold(findViewById(R.id.tv_diamond_num), assets)
        onlineService()
        initObserver()
        findViewById<AppCompatTextView>(R.id.tv_diamond_num).text = Utils.getFormatNumber(UserUtil.getUserMasonryBalance())
        findViewById<AppCompatTextView>(R.id.tv_recharge).apply {
            paint.flags = Paint.UNDERLINE_TEXT_FLAG // 下划线
            paint.isAntiAlias = true // 抗锯齿
        }
        findViewById<CommonBanner>(R.id.banner_view).apply {
            setRound(8f)
            getData(9)
            setOnBannerClickListener(object : CommonBanner.OnBannerClickListener {
                override fun onBannerClick(bannerData: BannerBean) {
                    // Only banners whose transferType equals 1 react to clicks; the login and
                    // double-click checks run before the link is touched.
                    if (bannerData.transferType == 1) {
                        if (UserUtil.isLoginToDialog().not()) return
                        if (NotClickDoubleUtil.isFastDoubleClick()) return
                        // Both spellings of the placeholder are filled in, e.g. "?userid=*"
                        // becomes "?userid=123" for user 123. The replacement is written back into
                        // bannerData, so a later click finds no placeholder left; links without
                        // one are opened unchanged.
                        if (bannerData.linkUrl.contains("userid=*")) {
                            bannerData.linkUrl = bannerData.linkUrl.replace("userid=*", "userid=${UserUtil.getUserId()}")
                        }
                        if (bannerData.linkUrl.contains("userId=*")) {
                            bannerData.linkUrl = bannerData.linkUrl.replace("userId=*", "userId=${UserUtil.getUserId()}")
                        }
                        H5Activity.start(this@RechargeMasonryNewActivity, bannerData.linkUrl)
                    }
                }
            })
        }

        val recyclerView = findViewById<RecyclerView>(R.id.recyclerView_recharge)
        recyclerView.layoutManager = GridLayoutManager(this, 3)
        mAdapter = object : BaseQuickAdapter<RechargeBean, BaseViewHolder>(
            R.layout.pay_item_recharge_item_new
        ) {
            override fun convert(holder: BaseViewHolder, item: RechargeBean) {
                // The label shows base plus bonus, e.g. 600 base and 60 given shows as 660. The
                // click handler passes the same sum, so the shown and purchased counts match.
                holder.setText(R.id.tv_diamond_num, Utils.getFormatNumber2((item.diamondsBaseNum + item.diamondsGiveNum).toString()).toString())

                holder.setText(R.id.tv_money, "¥ ${CommonUtil.doubleToString(item.moneyTotal, true)}")
            }
        }
        mAdapter.setOnItemClickListener { adapter, _, position ->
            if (NotClickDoubleUtil.isFastDoubleClick()) return@setOnItemClickListener
            // If the item is missing or not a RechargeBean, the click ends without navigating.
            val item = adapter.getItem(position) as? RechargeBean ?: return@setOnItemClickListener
            toRechargeMasonryActivity(item.moneyTotal, item.diamondsBaseNum + item.diamondsGiveNum)
        }
        recyclerView.adapter = mAdapter

        // The custom card opens the same dialog that web request 1111 opens in initObserver.
        findViewById<CardView>(R.id.cardview_custom_pay).setClickNotDoubleListener {
            showPayCustomDialog()
        }
        findViewById<AppCompatTextView>(R.id.tv_recharge).setClickNotDoubleListener {
            H5Activity.start(this, Constant.H5LinkUrl.topupProtocol)
        }

        // 拉取网络数据
        getDataList()
    }

    private fun onlineService() {
        val customInfo = getString(R.string.online_custom)
        val tvInfo = getString(R.string.recharge_info_3)
        val sbString = SpannableString(tvInfo)
        // The search is case-sensitive. If the support phrase is not found, startPos is -1 and the
        // text is shown plain, with no link or colour; endPos is only used when the phrase was
        // found.
        val startPos = tvInfo.indexOf(customInfo, 0, false)
        val endPos = startPos + customInfo.length
        if (startPos >= 0) {
            sbString.setSpanAny(
                object : ClickableSpan() {
                    override fun onClick(widget: View) {
                        if (NotClickDoubleUtil.isFastDoubleClick()) return
                        H5Activity.start(this@RechargeMasonryNewActivity, Constant.H5LinkUrl.feedback, false)
                    }

                    override fun updateDrawState(ds: TextPaint) {
                        // Drops the default link underline, so the white colour alone marks the
                        // link.
                        ds.isUnderlineText = false
                    }
                },
                startPos, //开始位置
                endPos //结束位置
            )

            sbString.setSpanColor(Color.parseColor("#ffffff"), startPos, endPos)
        }
        findViewById<AppCompatTextView>(R.id.tv_recharge_info_3).apply {
            text = sbString
            movementMethod = CustomLinkMovementMethod.getInstance() //超链接跳转必须否则点击无效
            // A transparent highlight keeps the tapped link from flashing a background.
            highlightColor = 0
        }
    }


    private fun initObserver() {
        if (isInitObserver) return
        isInitObserver = true

        // 1111: request from the web page to open the custom amount dialog
        JsInterface.jsLiveData.observe(this) {
            // LiveData hands its last value to the observer again after the screen becomes active
            // again. Resetting the value to null stops one 1111 request from reopening the dialog
            // later.
            if (it != null && 1111 == it) {
                showPayCustomDialog()
                JsInterface.jsLiveData.value = null
            }
        }
    }

    private fun showPayCustomDialog() {
        // The early return on a null mCustomInfoVo means nothing happens before the package data
        // has loaded.
        PayCustomMoneyDialog.showDialog(this, mCustomInfoVo ?: return) { money ->
            if (money.isEmpty()) return@showDialog
            // runCatching absorbs parse failures, so non-numeric input from the dialog leads to no
            // navigation and no message.
            kotlin.runCatching {
                mCustomInfoVo?.diamondsBaseNum?.toString()?.let { baseNum ->
                    val rechargePrice = money.toDouble()
                    // The product from BigDecimalUtils.moneyMul is converted to Double and
                    // truncated toward zero by toInt, e.g. a product of 123.4 becomes 123
                    // diamonds.
                    val diamondNum = BigDecimalUtils.moneyMul(money, baseNum).toDouble().toInt()
                    toRechargeMasonryActivity(rechargePrice, diamondNum)
                }
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // When logged out, the label keeps the cached balance that initView set.
        if (UserUtil.isLogin()) {
            getBalance()
        }
    }

    private fun toRechargeMasonryActivity(cny: Double, diamond: Int) {
        // This is the single exit for both the package grid and the custom-amount flow.
        RechargeChannelActivity.start(this, cny, diamond)
    }

    private fun getBalance() {
        UserApi.getInstance().getUserInfo(UserUtil.getUserId(), false, 0)?.`as`(RxUtil.bindLifecycle())?.subscribe(object :
            HttpObserver<UserInfo?>() {
            // Errors are ignored, so the label keeps its previous value.
            override fun onError(e: HttpErrorException) {}

            @SuppressLint("SetTextI18n")
            override fun onSuccess(userInfo: UserInfo?) {
                userInfo?.apply {
                    // Every registered subscriber gets this event, including this activity's
                    // onEventMainThread, which sets the same label a second time.
                    EventBus.getDefault().post(DiamondBus(diamondBalance.toString()))
                    UserUtil.setUserMasonryBalance(diamondBalance)
                    findViewById<AppCompatTextView>(R.id.tv_diamond_num).text =
                        Utils.getFormatNumber(diamondBalance)
                }
            }
        })
    }

    private fun getDataList() {
        PayApi.getInstance().getRechargeUSDTInfo().`as`(RxUtil.bindLifecycle()).subscribe(
            object : HttpObserver<RechargeUsdtVo?>() {
                override fun onError(e: HttpErrorException?) {
                    ToastUtil.showMsg(e?.message)
                }

                override fun onSuccess(t: RechargeUsdtVo?) {
                    // A missing rateList stops the whole update. The custom card and minimum
                    // amount then stay as the layout defines them, and mCustomInfoVo stays null.
                    if (t?.rateList == null) return
                    mAdapter.setList(t.rateList)

                    mCustomInfoVo = t.customInfo
                    // The card is hidden when customInfo is absent, which matches the early return
                    // in showPayCustomDialog.
                    findViewById<CardView>(R.id.cardview_custom_pay).visibility =
                        if (t.customInfo == null) View.GONE else View.VISIBLE
                    t.customInfo?.let {
                        findViewById<AppCompatTextView>(R.id.tv_min_pay_money).text =
                            String.format(getString(R.string.str_min_pay_money), it.minPayAmount.toInt().toString())
                    }
                }

            }
        )

    }

    companion object {

        /**
         * A null context is silently ignored.
         */
        fun openAct(context: Context?) {
            if (context == null) return
            context.startActivity(
                Intent(
                    context,
                    RechargeMasonryNewActivity::class.java
                )
            )
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(diamond: DiamondBus) {
        // An empty diamond string leaves the current label as it is.
        if (TextUtils.isEmpty(diamond.diamond)) return
        findViewById<AppCompatTextView>(R.id.tv_diamond_num).text = Utils.getFormatNumber(diamond.diamond.toInt())
    }


    override fun onDestroy() {
        super.onDestroy()
        // Pairs with the registration in initView, so the destroyed activity no longer receives
        // DiamondBus events.
        EventBus.getDefault().unregister(this)
    }


}
