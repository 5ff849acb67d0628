/*
 * A bottom sheet lets the user pick a noble level, shows that level's price, diamond rebate and
 * validity window, picks a live-room beneficiary, and on pay hands amount, level and beneficiary
 * to the recharge screen. onCreate fills placeholder views, wires clicks, then starts three
 * requests whose callbacks land in any order. The config and record callbacks each re-run
 * setSelLevelView, and the beneficiary callback runs setBeneficiaryInfo, so the views refresh once
 * each one arrives. The selection, current level, price and beneficiary fields are shared across
 * these methods and must be set before the views that read them are redrawn.
 */
package com.live.voice_room.bussness.user.nobleCenter.dialog

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Color
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView

import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.text.HtmlCompat

import com.privador.library.util.common.ToastUtil
import com.privador.library.util.glide.ImageUtil
import com.privador.library.util.http.HttpErrorException
import com.privador.library.util.http.HttpObserver
import com.privador.library.util.language.SupportLanguageUtil
import com.privador.library.util.rx.RxUtil
import com.privador.library.widget.setClickNotDoubleListener
import com.live.voice_room.R
import com.live.voice_room.bussness.live.manager.LiveRoomManager
import com.live.voice_room.bussness.pay.activity.RechargeChannelActivity
import com.live.voice_room.bussness.user.nobleCenter.data.NobleCenterApi
import com.live.voice_room.bussness.user.nobleCenter.data.bean.NobleConfig
import com.live.voice_room.bussness.user.nobleCenter.data.bean.NobleIncome
import com.live.voice_room.bussness.user.nobleCenter.data.bean.NobleRecord
import com.live.voice_room.bussness.user.nobleCenter.widget.NobleOpenItemView
import com.live.voice_room.event.OpenNoble
import com.live.voice_room.util.UserUtil
import com.live.voice_room.util.Utils
import com.lxj.xpopup.XPopup
import com.lxj.xpopup.core.BottomPopupView
import com.seldalia.module_common_business.event.CloseDialog

import java.util.Calendar
import java.util.Date

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * 当前类注释:  开贵族弹框
 */
class NobleOpenNewDialog(context: Context) : BottomPopupView(context) {
    /**
     * Null until the config request succeeds; while null, setSelLevelView leaves price and rebate
     * texts at their placeholders.
     */
    private var configList: List<NobleConfig>? = null
    /**
     * Selected level, set by showDialog before onCreate; 2 to 5 map to their own items and
     * anything below 2 highlights qtView.
     */
    private var mSelLevel = 1 // 当前选择的等级
    /**
     * Copied from UserUtil.nobleType in initData; compared with the selection to decide renewal
     * pricing and the validity start.
     */
    private var level = 0// 目前贵族等级
    /**
     * Expiry from the record response in milliseconds; it stays 0 until that request succeeds, so
     * the renewal branch of setUseValidTime formats time 0 before then.
     */
    private var start_time: Long = 0
    /**
     * Amount passed to the recharge screen; it stays 0.0 if no config entry has matched the
     * selection yet.
     */
    private var money: Double = 0.0
    /**
     * Beneficiary user id, where 0 means none chosen; a non-zero value from showDialog makes
     * getBeneficiary skip the list request.
     */
    private var mId: Long = 0L
    /**
     * Id sent with the payment, where -1 means no beneficiary; setBeneficiaryInfo fills it and the
     * pay click resets it when renewing.
     */
    private var beneficiary_id: Long = -1
    private var mNickname = ""
    private var mHead = ""

    private var nobleRecord: NobleRecord? = null

    override fun getImplLayoutId(): Int {
        return R.layout.user_dialog_noble_open_new
    }

    @SuppressLint("SetTextI18n")
    override fun onCreate() {
        super.onCreate()
        // Registered before any request starts, and unregistered in onDestroy.
        EventBus.getDefault().register(this)
        // Must run before setSelLevelView, because it fills level, which the pricing and validity
        // checks read.
        initData()
        initClick()
        // A caller passing type 0 falls back to level 1.
        if (mSelLevel == 0) {
            mSelLevel = 1
        }
        // On this first pass configList is still null, so only the highlight, validity and
        // beneficiary views change.
        setSelLevelView(mSelLevel)
        setUseValidTime()
        getBeneficiary()
        getNobleConfig()
        getNobleRecord()
    }

    /**
     * 选择等级后 动态设置购买信息
     */
    private fun setSelLevelView(selLevel: Int) {
        mSelLevel = selLevel
        // Exactly one item is highlighted for selections up to 5; a value above 5 highlights none.
        findViewById<NobleOpenItemView>(R.id.zsView).setSelectView(mSelLevel == 5)
        findViewById<NobleOpenItemView>(R.id.bjView).setSelectView(mSelLevel == 4)
        findViewById<NobleOpenItemView>(R.id.hjView).setSelectView(mSelLevel == 3)
        findViewById<NobleOpenItemView>(R.id.byView).setSelectView(mSelLevel == 2)
        findViewById<NobleOpenItemView>(R.id.qtView).setSelectView(mSelLevel < 2)

        // If several entries share the selected type, each call overwrites the last, so the final
        // entry sets the price.
        configList?.forEach {
            if (it.type == selLevel) {
                setPayInfoView(it)
            }
        }
        // Validity and beneficiary both depend on the new selection: the renewal check reads
        // mSelLevel.
        setUseValidTime()
        setBeneficiaryInfo()

    }

    /**
     * 设置有效期时间
     */
    private fun setUseValidTime() {
        val s: String
        val s1: String
        // When renewing the current level, the window runs from the stored expiry to one month
        // later; Calendar clamps the day, so a 31 January start ends on the last day of February.
        if (level == mSelLevel) {
            s = Utils.longTimeToDate(start_time, true)
            val c = Calendar.getInstance()
            c.time = Date(start_time)
            c.add(Calendar.MONTH, 1)
            s1 = Utils.longTimeToDate(c.time.time, true)

        } else {
            val d = Date()
            // This local shadows the field, so the stored expiry is left unchanged.
            val start_time = d.time
            s = Utils.longTimeToDate(start_time, true)
            val c = Calendar.getInstance()
            c.add(Calendar.MONTH, 1)
            s1 = Utils.longTimeToDate(c.time.time, true)
        }
        // The string receives 1 plus the formatted start and end dates.
        findViewById<AppCompatTextView>(R.id.tv_info2).text = HtmlCompat.fromHtml(context.getString(R.string.noble_info2, 1, s, s1), HtmlCompat.FROM_HTML_MODE_LEGACY)
    }

    /**
     * 根据选择的等级设置支付价格/钻石赠送
     */
    private fun setPayInfoView(config: NobleConfig) {
        // Renewal price applies only when this entry is the user's current level and nobleOpenType
        // is not 3, which is the same test as hasRenew.
        var isNowLevel = level == config.type &&  UserUtil.nobleOpenType != 3
        val useTimes = Utils.getToday()
        // The date is built from the first three entries of getToday; with fewer entries the texts
        // stay as they were, but money is still updated below.
        if (useTimes.size > 2) {

            val time = "${useTimes[0]}-${useTimes[1]}-${useTimes[2]}"
            if (isNowLevel) {
                findViewById<AppCompatTextView>(R.id.tv_pay).text = context.getString(R.string.noble_pay2, Utils.getFormatNumber(config.renewPrice))
                findViewById<AppCompatTextView>(R.id.tv_info1).text = HtmlCompat.fromHtml(context.getString(R.string.noble_info11, config.renewRebateDiamond, time), HtmlCompat.FROM_HTML_MODE_LEGACY)
            } else {
                findViewById<AppCompatTextView>(R.id.tv_pay).text = context.getString(R.string.noble_pay, Utils.getFormatNumber(config.moneyPrice))
                findViewById<AppCompatTextView>(R.id.tv_info1).text = HtmlCompat.fromHtml(context.getString(R.string.noble_info1, config.rebateDiamond, time), HtmlCompat.FROM_HTML_MODE_LEGACY)
            }
        }
        // Example: with the current level 3 and an open type other than 3, choosing type 3 charges
        // renewPrice and any other type charges moneyPrice.
        money = if (isNowLevel) {
            config.renewPrice
        } else {
            config.moneyPrice
        }
    }

    /**
     * 获取贵族记录
     */
    private fun getNobleRecord() {
        NobleCenterApi.getInstance().noble_my_record()
            ?.`as`(RxUtil.bindLifecycle<NobleRecord>())
            ?.subscribe(object : HttpObserver<NobleRecord>() {
                override fun onError(e: HttpErrorException?) {
                    // Error code 1 is dropped silently; every other error shows a toast.
                    if (e?.code != 1) {
                        ToastUtil.showMsg(e?.message)
                    }
                }

                override fun onSuccess(t: NobleRecord?) {
                    if (t == null) return
                    // Written to the global before re-rendering so that hasRenew and isNowLevel
                    // see the fresh open type.
                    UserUtil.nobleOpenType = t.nobleOpenType
                    nobleRecord = t
                    start_time = t.expireTime
                    setSelLevelView(mSelLevel)
                }
            })
    }

    /**
     * 获取开通贵族配置项
     */
    private fun getNobleConfig() {
        NobleCenterApi.getInstance().noble_config_open_list()
            ?.`as`(RxUtil.bindLifecycle<List<NobleConfig>>())
            ?.subscribe(object : HttpObserver<List<NobleConfig>>() {
                override fun onError(e: HttpErrorException?) {
                    ToastUtil.showMsg(e?.message)
                    // Without a config there is no price, so paying is blocked.
                    findViewById<AppCompatTextView>(R.id.tv_pay).isEnabled = false
                }

                override fun onSuccess(t: List<NobleConfig>?) {
                    configList = t
                    if (t != null) {
                        for (i in t) {
                            // Types 2 to 5 fill their own items; every other type, including 1,
                            // goes to qtView, so several such entries overwrite each other.
                            when (i.type) {
                                2 -> {
                                    findViewById<NobleOpenItemView>(R.id.byView).initData(i)
                                }
                                3 -> {
                                    findViewById<NobleOpenItemView>(R.id.hjView).initData(i)
                                }
                                4 -> {
                                    findViewById<NobleOpenItemView>(R.id.bjView).initData(i)
                                }
                                5 -> {
                                    findViewById<NobleOpenItemView>(R.id.zsView).initData(i)
                                }
                                else -> {
                                    findViewById<NobleOpenItemView>(R.id.qtView).initData(i)
                                }
                            }
                        }
                    }

                    // Re-renders the current selection so the price for it appears now that
                    // configList is set.
                    setSelLevelView(mSelLevel)
                }
            })
    }

    /**
     * 获取直播间的受益人列表
     */
    private fun getBeneficiary() {
        // Outside a live room there is no beneficiary, and no request is made.
        if (!LiveRoomManager.getInstance().isLiveRoom) {//不在直播间时无受益人
            setNullBeneficiary()
            return
        }
        // A beneficiary passed to showDialog is shown directly, and the list stays hidden.
        if (mId != 0L) {//有受益人直接显示
            setBeneficiaryInfo()
            findViewById<ScrollView>(R.id.sv_beneficiary).visibility = View.GONE
        } else {
            NobleCenterApi.getInstance().noble_income_list(LiveRoomManager.getInstance().roomId)
                ?.`as`(RxUtil.bindLifecycle<List<NobleIncome>>())
                ?.subscribe(object : HttpObserver<List<NobleIncome>>() {
                    override fun onError(e: HttpErrorException?) {
                        // As with the record request, code 1 leaves the beneficiary view as it
                        // was.
                        if (e?.code != 1) {
                            setNullBeneficiary()
                        }
                    }

                    override fun onSuccess(t: List<NobleIncome>?) {
                        // Cleared first so a repeat response does not duplicate rows.
                        findViewById<LinearLayout>(R.id.ll_beneficiary).removeAllViews()
                        if (t == null || t.isEmpty()) {
                            setNullBeneficiary()
                        } else {
                            // The first entry is chosen by default before the list is built.
                            mNickname = t[0].nickname
                            mId = t[0].userId
                            mHead = t[0].headimgUrl
                            setBeneficiaryInfo()
                            for (i in t) {
                                val mChildView = View.inflate(context, R.layout.user_item_beneficiary, null)
                                val iv_head = mChildView.findViewById<ImageView>(com.chunfeng.live.cavs.R.id.iv_head)
                                val tv_name = mChildView.findViewById<TextView>(com.chunfeng.live.cavs.R.id.tv_name)
                                val tv_id = mChildView.findViewById<TextView>(R.id.tv_id)
                                ImageUtil.loadCircleImg(context, iv_head, Utils.handleImg(i.headimgUrl))
                                tv_name.text = "${i.nickname}"
                                tv_id.text = "(${i.userId})"

                                // Tapping a row makes it the beneficiary and collapses the list.
                                mChildView.setOnClickListener {
                                    mNickname = i.nickname
                                    mId = i.userId
                                    mHead = i.headimgUrl
                                    setBeneficiaryInfo()
                                    findViewById<ScrollView>(R.id.sv_beneficiary).visibility = View.GONE

                                }
                                findViewById<LinearLayout>(R.id.ll_beneficiary).addView(mChildView)
                            }
                        }
                    }
                })
        }
    }

    /**
     * 初始化单击添加
     */
    private fun initClick() {
        findViewById<AppCompatTextView>(R.id.tv_beneficiary).setClickNotDoubleListener {
            // Toggles the beneficiary list; setNullBeneficiary disables this view, so the list
            // cannot open when there is no beneficiary.
            if (findViewById<ScrollView>(R.id.sv_beneficiary).isShown) {
                findViewById<ScrollView>(R.id.sv_beneficiary).visibility = View.GONE
            } else {
                findViewById<ScrollView>(R.id.sv_beneficiary).visibility = View.VISIBLE
            }
        }

        findViewById<AppCompatTextView>(R.id.tv_pay).setClickNotDoubleListener {
            // The sheet closes before the recharge screen starts, using the current money, level
            // and beneficiary values.
            dismiss()
            // Renewals never carry a beneficiary, whatever was selected earlier.
            if (hasRenew()) {
                beneficiary_id = -1
            }
            RechargeChannelActivity.start2(context, money, mSelLevel, beneficiary_id)
        }

        findViewById<NobleOpenItemView>(R.id.zsView).setOnClickListener {
            setSelLevelView(5)
        }
        findViewById<NobleOpenItemView>(R.id.bjView).setOnClickListener {
            setSelLevelView(4)
        }
        findViewById<NobleOpenItemView>(R.id.hjView).setOnClickListener {
            setSelLevelView(3)
        }
        findViewById<NobleOpenItemView>(R.id.byView).setOnClickListener {
            setSelLevelView(2)
        }
        findViewById<NobleOpenItemView>(R.id.qtView).setOnClickListener {
            setSelLevelView(1)
        }
    }

    /**
     * 初始化默认显示数据
     */
    private fun initData() {
        level = UserUtil.nobleType
        // Placeholder values until the config and record requests fill in real figures.
        findViewById<AppCompatTextView>(R.id.tv_info1).text = HtmlCompat.fromHtml(context.getString(R.string.noble_info1, 0, "0"), HtmlCompat.FROM_HTML_MODE_LEGACY)
        findViewById<AppCompatTextView>(R.id.tv_info2).text = HtmlCompat.fromHtml(context.getString(R.string.noble_info2, 0, "1", "2"), HtmlCompat.FROM_HTML_MODE_LEGACY)
        findViewById<AppCompatTextView>(R.id.tv_name).text = UserUtil.nickname
        ImageUtil.loadCircleImg(context, findViewById<AppCompatImageView>(R.id.iv_head), UserUtil.headImg)
        // English texts are given two lines, presumably because they run longer.
        if (SupportLanguageUtil.isEnglishLng(context)) {
            findViewById<AppCompatTextView>(R.id.tv_info1).setLines(2)
            findViewById<AppCompatTextView>(R.id.tv_info2).setLines(2)
        }
    }

    /**
     * 判断是否是续费
     */
    private fun hasRenew(): Boolean {
        // Reads UserUtil.nobleType directly rather than the level field copied in initData.
        return mSelLevel == UserUtil.nobleType  && UserUtil.nobleOpenType != 3
    }

    /**
     * 设置受益人
     */
    private fun setBeneficiaryInfo() {
        // Any of the three conditions (not in a live room, renewing, or no chosen id) shows the
        // empty state instead.
        if (!LiveRoomManager.getInstance().isLiveRoom || hasRenew() || mId == 0L) {
            setNullBeneficiary()
            return
        }
        findViewById<AppCompatTextView>(R.id.tv_beneficiary).text = "$mNickname($mId)"
        // Only here is beneficiary_id given a real id.
        beneficiary_id = mId
        findViewById<AppCompatTextView>(R.id.tv_beneficiary).setTextColor(Color.parseColor("#FBD1A3"))
        findViewById<AppCompatTextView>(R.id.tv_beneficiary).setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, R.mipmap.beneficiary_down, 0)
        findViewById<AppCompatTextView>(R.id.tv_beneficiary).isEnabled = true
    }

    /**
     * 设置没有受益人
     */
    private fun setNullBeneficiary() {
        findViewById<AppCompatTextView>(R.id.tv_beneficiary).text = context.getString(R.string.null_value)
        findViewById<AppCompatTextView>(R.id.tv_beneficiary).setTextColor(Color.parseColor("#99FFFFFF"))
        findViewById<AppCompatTextView>(R.id.tv_beneficiary).setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, 0, 0)
        // Disabled so the toggle click in initClick does nothing.
        findViewById<AppCompatTextView>(R.id.tv_beneficiary).isEnabled = false
        findViewById<ScrollView>(R.id.sv_beneficiary).visibility = View.GONE
    }


    /**
     * Both events close the sheet; they arrive on the main thread, so dismiss touches views
     * safely.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(event: OpenNoble?) {
        dismiss()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(event: CloseDialog?) {
        dismiss()
    }

    companion object {
        /**
         * Fields are written before show, so onCreate already sees the preset level and
         * beneficiary.
         */
        fun showDialog(context: Context?, type: Int = 1, id: Long = 0L, nickname: String = "", head: String = "") {
            if (context == null) return
            val window = NobleOpenNewDialog(context)
            window.mSelLevel = type
            window.mId = id
            window.mNickname = nickname
            window.mHead = head

            // Shown without a shadow and without drag-to-dismiss.
            XPopup.Builder(context).hasShadowBg(false).enableDrag(false).asCustom(window).show()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Pairs with the register call in onCreate so the destroyed popup no longer receives
        // events.
        EventBus.getDefault().unregister(this)
    }
}
