/*
 * Shows a bottom popup where the user spends diamonds on one or ten draws in one of two pools. It
 * also shows the prize plate, the cost labels, a multiplier countdown and a luck bar. Switching
 * pools clears the cached KoiConfig and requests a new one from ActivityKoiApi, and the response
 * fills the widgets through initUI. A draw checks the cached balance, calls the lottery API and
 * animates the plate; when the animation ends it opens the result dialog, whose callback can start
 * the next draw. The doLottery flag blocks clicks, pool switches and dismissal from the request
 * until shortly after the animation, while EventBus (registered in onCreate, unregistered in
 * dismiss) feeds in balance updates and room multiplier notices.
 */
package com.live.voice_room.bussness.live.features.koi

import android.annotation.SuppressLint
import android.content.Context
import android.view.MotionEvent
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.text.HtmlCompat

import com.alibaba.fastjson.JSON
import com.privador.library.util.common.CommonUtil
import com.privador.library.util.common.NotClickDoubleUtil
import com.privador.library.util.common.RTLUtils
import com.privador.library.util.common.SharedPreUtils
import com.privador.library.util.common.ToastUtil
import com.privador.library.util.common.ViewUtil
import com.privador.library.util.http.HttpErrorException
import com.privador.library.util.http.HttpObserver
import com.privador.library.util.rx.RxUtil
import com.privador.library.widget.shape.widget.HLinearLayout
import com.privador.library.widget.shape.widget.HTextView
import com.live.voice_room.R
import com.live.voice_room.bussness.chat.ChatConstant
import com.live.voice_room.bussness.chat.data.bean.BaseChat
import com.live.voice_room.bussness.live.features.koi.data.ActivityKoiApi
import com.live.voice_room.bussness.live.features.koi.data.bean.KoiConfig
import com.live.voice_room.bussness.live.features.koi.data.bean.KoiLottery
import com.live.voice_room.bussness.live.features.koi.data.im.KoiMultipleNotice
import com.live.voice_room.bussness.live.features.koi.view.KoiPlayerView
import com.live.voice_room.bussness.live.features.koi.view.KoiRankView
import com.live.voice_room.bussness.live.features.koi.view.KoiResultNewDialog
import com.live.voice_room.bussness.live.features.koi.view.widget.GiftInfoFloatView
import com.live.voice_room.bussness.live.features.koi.view.widget.GiftPlateView
import com.live.voice_room.bussness.live.features.koi.view.widget.LuckView
import com.live.voice_room.bussness.live.features.koi.view.widget.MultipleCountTimeView
import com.live.voice_room.bussness.live.manager.LiveRoomManager
import com.live.voice_room.bussness.pay.activity.RechargeMasonryNewActivity
import com.live.voice_room.event.DiamondBus
import com.live.voice_room.util.UserUtil
import com.live.voice_room.util.Utils
import com.lxj.xpopup.XPopup
import com.lxj.xpopup.core.BottomPopupView

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * koiConfig is null while a pool is loading, after a switch and after a failed load, and every
 * draw path checks it before use. initScene takes 1, 2 or 3 in this code; 3 uses the scene-1
 * artwork but hides the pool selector. isActivityFinish is set only when a config request fails
 * with code 3, and is cleared by any later successful response.
 */
class KoiMainDialog(context: Context) : BottomPopupView(context), View.OnClickListener {

    /**
     * 锦鲤数据
     */
    private var koiConfig: KoiConfig? = null

    /**
     * 是否在抽奖
     */
    private var doLottery = false

    /**
     * 是否已结束
     */
    private var isActivityFinish = false

    /**
     * 礼物信息浮层自动消失时间
     */
    private val giftInfoDismissTime = 2000L

    /**
     * 出现场景
     *
     * 1.捕鱼
     * 2.抽奖
     */
    private var initScene = 1

    /**
     * Both factories show nothing when there is no network. They destroy the popup on dismiss, so
     * each call builds a fresh dialog with its own state and subscriptions.
     */
    companion object {
        fun showDialog(context: Context) {
            if (!CommonUtil.isNetwork(context)) return
            val dialog = KoiMainDialog(context)
            XPopup.Builder(context)
                .hasShadowBg(false)
                .enableDrag(false)
                .isDestroyOnDismiss(true)
                .asCustom(dialog)
                .show()
        }

        /**
         * initScene is set before show, so onCreate, which runs on show, checks the matching radio
         * button and loads that pool. The other overload keeps the default of 1.
         */
        fun showDialog(context: Context, initScene: Int) {
            if (!CommonUtil.isNetwork(context)) return
            val dialog = KoiMainDialog(context)
            dialog.initScene = initScene
            XPopup.Builder(context)
                .hasShadowBg(false)
                .enableDrag(false)
                .isDestroyOnDismiss(true)
                .asCustom(dialog)
                .show()
        }
    }

    override fun getImplLayoutId(): Int {
        return R.layout.live_koi_main
    }

    /**
     * Registers with EventBus so balance and multiplier events reach the dialog while it is shown;
     * dismiss is the only place that unregisters.
     */
    override fun onCreate() {
        super.onCreate()
        EventBus.getDefault().register(this)
        findViewById<ConstraintLayout>(R.id.mainRootView).setOnClickListener(this)
        findViewById<ImageView>(R.id.dismissImg).setOnClickListener(this)

        // In RTL the rank and rules buttons show no label text.
        if(RTLUtils.isRTL()){
            findViewById<TextView>(R.id.rankBtn).text = ""
            findViewById<TextView>(R.id.playerDescriptionBtn).text = ""
        }

        findViewById<TextView>(R.id.rankBtn).setOnClickListener(this)
        findViewById<TextView>(R.id.playerDescriptionBtn).setOnClickListener(this)
        findViewById<HTextView>(R.id.getBaitTv).setOnClickListener(this)
        findViewById<HLinearLayout>(R.id.again1View).setOnClickListener(this)
        findViewById<HLinearLayout>(R.id.again10View).setOnClickListener(this)
        findViewById<FrameLayout>(R.id.luckDescriptionView).setOnClickListener(this)
        findViewById<ConstraintLayout>(R.id.balanceEnoughLayout).setOnClickListener(this)
        findViewById<TextView>(R.id.goRechargeTv).setOnClickListener(this)

        // The button is checked before the change listener is attached, so this does not call
        // switchScenes. The single initial load happens at the end of onCreate.
        if(initScene == 1 || initScene == 3){
            findViewById<RadioGroup>(R.id.radioGroup).check(R.id.fishPondTv)
        }else{
            findViewById<RadioGroup>(R.id.radioGroup).check(R.id.seaPondTv)
        }

        // Later selections reload through switchScenes; the fishPondTv id maps to pool 1 and any
        // other checked id maps to pool 2.
        findViewById<RadioGroup>(R.id.radioGroup).setOnCheckedChangeListener { group, checkedId ->
            switchScenes(if (checkedId == R.id.fishPondTv) 1 else 2)
        }
        // Both buttons share a touch guard that can consume a press before the group changes
        // selection.
        findViewById<RadioButton>(R.id.fishPondTv).setOnTouchListener(RadioOnTouch())
        findViewById<RadioButton>(R.id.seaPondTv).setOnTouchListener(RadioOnTouch())

        if(RTLUtils.isRTL()){
            RTLUtils.setBackground(context,findViewById<TextView>(R.id.luckDescriptionTv),R.mipmap.ic_live_koi_luck_description)
        }

        findViewById<LuckView>(R.id.luckView).setOnActionListener(object : LuckView.OnActionListener {
            override fun onLuckyDescription() {
                // Taps before a config has loaded are ignored, since the text needs maxLucky.
                if (koiConfig == null) return
                findViewById<TextView>(R.id.luckDescriptionTv).text =
                    context.getString(
                        if (scenes == 1) R.string.fish_lucky_value_description else R.string.lucky_value_description,
                        koiConfig?.maxLucky
                    )
                findViewById<FrameLayout>(R.id.luckDescriptionView).visibility = View.VISIBLE
            }
        })
        findViewById<MultipleCountTimeView>(R.id.multipleView).setListener(object : MultipleCountTimeView.OnActionListener {
            override fun timeEnd() {
                refreshConfigData()
            }
        })
        findViewById<GiftPlateView>(R.id.giftPlateView).setOnActionListener(object : GiftPlateView.OnActionListener {
            override fun onItemClick(view: View, position: Int) {
                if (koiConfig == null) return
                // The size check stops a tap on a plate slot without a gift from indexing past the
                // list.
                if ((koiConfig?.gifts?.size ?: return) <= position) return
                // Converts the tapped view's screen Y into the float view's coordinates by
                // subtracting screen height minus 454dp plus the status bar height. For example, a
                // 2000px screen at density 3 with a 72px status bar gives 2000 - 1362 + 72 = 710,
                // so a gift at screen Y 1200 is drawn at 490.
                val headHeight = (ViewUtil.getScreenHeight() - ViewUtil.dip2px(454f)) + ViewUtil.getStatusBarHeight(context)
                val location = IntArray(2)
                view.getLocationOnScreen(location)
                findViewById<GiftInfoFloatView>(R.id.giftInfoFloatView).visibility = View.VISIBLE
                val giftInfo = koiConfig?.gifts!![position]
                giftInfo.setX(location[0])
                giftInfo.setY(location[1] - headHeight.toFloat())
                findViewById<GiftInfoFloatView>(R.id.giftInfoFloatView).run {
                    showGiftInfo(giftInfo)
                    // Cancels any pending hide before scheduling a new one, so each tap restarts
                    // the 2000 ms timer and an older timer cannot hide the newly shown gift early.
                    removeCallbacks(runnable)
                    postDelayed(runnable, giftInfoDismissTime)
                }

            }

            // Called by GiftPlateView once the draw animation finishes; this, not the lottery
            // response, is where doLottery normally returns to false. If the config was cleared in
            // the meantime, no result dialog is shown and the flag is cleared at once.
            override fun onLotteryAnimEnd(koiLottery: KoiLottery?) {
                if (koiConfig == null) {
                    doLottery = false
                    return
                }
                // The result dialog's repeat action goes back through clickLottery, so it passes
                // the same finished, config and balance checks as a direct tap.
                KoiResultNewDialog.showDialog(context, koiLottery, koiConfig) { lotteryNum ->
                    clickLottery(lotteryNum)
                }
                // Clearing the flag 200 ms later stops a tap made just as the result dialog opens
                // from starting a second draw here.
                findViewById<GiftPlateView>(R.id.giftPlateView).postDelayed({
                    doLottery = false
                }, 200)
            }
        })
        // Zero costs are shown until the config arrives.
        setWinNum(0, 0)
        findViewById<HTextView>(R.id.mustWinTv).text =
            HtmlCompat.fromHtml(context.getString(R.string.day_first_must_win), HtmlCompat.FROM_HTML_MODE_LEGACY)

        // Loads the starting pool.
        switchScenes(initScene)
    }

    /**
     * The order matters: hide the old multiplier timer, drop the old config and plate, then
     * request the new config. Nothing from the previous pool stays on screen or can be drawn while
     * the new one loads. Only scenes 1 to 3 change the artwork and tips; any other value just
     * reloads data.
     */
    private fun switchScenes(scene: Int) {
        initScene = scene
        findViewById<MultipleCountTimeView>(R.id.multipleView).hideTimeView()
        cleanData()
        getConfigData()
        when (scene) {
            1 -> {
                if(RTLUtils.isRTL()){
                    RTLUtils.setImageResource(context,findViewById<ImageView>(R.id.bgImg),R.mipmap.ic_live_koi_gift_fish)
                    RTLUtils.setBackground(context,findViewById<ImageView>(R.id.mainBgImg),R.mipmap.ic_live_koi_main_fish)
                }else{
                    findViewById<ImageView>(R.id.mainBgImg).setImageResource(R.mipmap.ic_live_koi_main_fish)
                    findViewById<ImageView>(R.id.bgImg).setImageResource(R.mipmap.ic_live_koi_gift_fish)
                }
                findViewById<HTextView>(R.id.tipTv).visibility = View.VISIBLE
                findViewById<HTextView>(R.id.mustWinTv).visibility = View.VISIBLE
            }
            2 -> {
                if(RTLUtils.isRTL()){
                    RTLUtils.setImageResource(context,findViewById<ImageView>(R.id.bgImg),R.mipmap.ic_live_koi_gift_sear)
                    RTLUtils.setBackground(context,findViewById<ImageView>(R.id.mainBgImg),R.mipmap.ic_live_koi_main_bg)
                }else{
                    findViewById<ImageView>(R.id.mainBgImg).setImageResource(R.mipmap.ic_live_koi_main_bg)
                    findViewById<ImageView>(R.id.bgImg).setImageResource(R.mipmap.ic_live_koi_gift_sear)
                }
                findViewById<HTextView>(R.id.tipTv).visibility = View.GONE
                findViewById<HTextView>(R.id.mustWinTv).visibility = View.GONE
            }
            3 -> {
                // INVISIBLE keeps the selector's space in the layout while hiding it, so a dialog
                // opened in scene 3 cannot be switched by touch.
                findViewById<RadioGroup>(R.id.radioGroup).visibility = View.INVISIBLE
                if(RTLUtils.isRTL()){
                    RTLUtils.setImageResource(context,findViewById<ImageView>(R.id.bgImg),R.mipmap.ic_live_koi_gift_fish)
                    RTLUtils.setBackground(context,findViewById<ImageView>(R.id.mainBgImg),R.mipmap.ic_live_koi_main_fish)
                }else{
                    findViewById<ImageView>(R.id.mainBgImg).setImageResource(R.mipmap.ic_live_koi_main_fish)
                    findViewById<ImageView>(R.id.bgImg).setImageResource(R.mipmap.ic_live_koi_gift_fish)
                }
                findViewById<HTextView>(R.id.tipTv).visibility = View.VISIBLE
                findViewById<HTextView>(R.id.mustWinTv).visibility = View.VISIBLE
            }
            else -> {
            }
        }

    }

    /**
     * Acts only when a config exists. Once it is null, clickLottery reports a load failure and
     * onLotteryAnimEnd skips the result dialog until the next config arrives.
     */
    private fun cleanData() {
        if (koiConfig != null) {
            koiConfig = null
            findViewById<GiftPlateView>(R.id.giftPlateView).showGiftList(null)
        }
    }

    //1:捕鱼
    //2.抽奖
    private val scenes: Int
        get() = (findViewById<RadioGroup>(R.id.radioGroup).getChildAt(0) as RadioButton).let {
            // The pool comes from whether the selector's first child is checked: checked gives 1,
            // otherwise 2. Config requests and the lottery call use this value rather than
            // initScene, so in scene 3 they follow whichever button onCreate checked.
            if (it.isChecked) 1 else 2
        }

    private fun getConfigData() {
        // The scene is captured at request time so the error handler can tell whether the user has
        // switched pools since. The success handler instead compares the scene returned in the
        // config.
        val requestScene = scenes
        ActivityKoiApi.instance.getConfig(scenes, LiveRoomManager.instance.roomId)
            .`as`(RxUtil.bindLifecycle<KoiConfig>())
            .subscribe(object : HttpObserver<KoiConfig>() {
                override fun onSuccess(config: KoiConfig?) {
                    isActivityFinish = false
                    // A null config, or one for a pool that is no longer selected, is dropped, so
                    // a slow response cannot overwrite the current pool's data.
                    if (config == null || config.scene != scenes) return
                    koiConfig = config
                    initUI()
                }

                override fun onError(e: HttpErrorException?) {
                    if (requestScene != scenes) return
                    // Error code 3 is treated as the activity being over, and initUI then shows
                    // zero costs and an empty plate. Any other error clears the config, so draws
                    // report a load failure.
                    if (e?.code == 3) { /* 活动已结束 */
                        isActivityFinish = true
                        initUI()
                    } else {
                        koiConfig = null
                        ToastUtil.showMsg(context.getString(R.string.get_config_failure))
                    }
                }
            })
    }

    /**
     * Fills every widget from koiConfig while the activity runs, or resets them to zero once it
     * has finished. Both branches refresh the bait label from the cached user balance. It is
     * called after a successful full load and after a code 3 error from either config request.
     */
    private fun initUI() {
        if (!isActivityFinish) {
            setMyBait(UserUtil.getUserMasonryBalance().toString())
            val koi = koiConfig ?: return
            findViewById<GiftPlateView>(R.id.giftPlateView).showGiftList(koi.gifts)
            setWinNum(koi.everyUseDia, koi.tensUseDia)
            // The rank button is visible only when viewRank is 1; INVISIBLE keeps its slot.
            findViewById<TextView>(R.id.rankBtn).visibility = if (koi.viewRank == 1) View.VISIBLE else View.INVISIBLE
            findViewById<MultipleCountTimeView>(R.id.multipleView).setData(koi.multiplier, koi.overDuration)
            findViewById<LuckView>(R.id.luckView).setData(koi.maxLucky, koi.nowLucky, koi.lucky)
            // The first-open hint is tracked per pool under a key ending in the scene number, so
            // each pool shows it once.
            if (isFirstKoi()) {
                // The 500 ms delay lets the plate lay out its slots before getGiftPoint is read.
                // The hint is marked as seen only inside this block, so if the config is cleared
                // before it runs, the hint appears again next time.
                findViewById<GiftInfoFloatView>(R.id.giftInfoFloatView).postDelayed({
                    if (koiConfig == null) return@postDelayed
                    setFirstKoi()
                    val points = findViewById<GiftPlateView>(R.id.giftPlateView).getGiftPoint()
                    val gifts = koiConfig?.gifts!!
                    var i = 0
                    // Positions at most the first seven gifts (indices 0 to 6), each only if it
                    // exists. getGiftPoint must return a point for every index used.
                    while (i <= 6) {
                        if (gifts.size > i) {
                            gifts[i].setX(points[i][0])
                            gifts[i].setY(points[i][1].toFloat())
                        }
                        i++
                    }
                    findViewById<GiftInfoFloatView>(R.id.giftInfoFloatView).showGiftInfoList(gifts)
                }, 500)

                // Hides the whole hint after 4000 ms, twice the single-gift timeout.
                findViewById<GiftInfoFloatView>(R.id.giftInfoFloatView).postDelayed({
                    findViewById<GiftInfoFloatView>(R.id.giftInfoFloatView).visibility = View.GONE
                }, giftInfoDismissTime * 2)
            }
        } else {
            findViewById<GiftPlateView>(R.id.giftPlateView).showGiftList(null)
            setWinNum(0, 0)
            findViewById<TextView>(R.id.rankBtn).visibility = View.INVISIBLE
            findViewById<MultipleCountTimeView>(R.id.multipleView).visibility = View.GONE
            findViewById<LuckView>(R.id.luckView).setData(0, 0, 0)
            setMyBait(UserUtil.getUserMasonryBalance().toString())
        }
    }

    /**
     * In RTL the labels show only the bare number with the diamond icon at the end; otherwise the
     * number is formatted into a text. It is called with 0, 0 before loading and after the
     * activity ends.
     */
    private fun setWinNum(oneNum: Int?, tenNum: Int?) {
        if (RTLUtils.isRTL()) {
            val drawable = ContextCompat.getDrawable(context, R.mipmap.ic_diamond_36x36)!!
            drawable.setBounds(0, 0, drawable.intrinsicWidth, drawable.intrinsicHeight)
            findViewById<TextView>(R.id.againOneLabelTv).text = "${oneNum}"
            findViewById<TextView>(R.id.againOneLabelTv).setCompoundDrawablesRelative(null, null, drawable, null)
            findViewById<TextView>(R.id.againTenLabelTv).text = "${tenNum}"
            findViewById<TextView>(R.id.againTenLabelTv).setCompoundDrawablesRelative(null, null, drawable, null)
        } else {
            findViewById<TextView>(R.id.againOneLabelTv).text = context.getString(R.string.bait_time_foramt, oneNum)
            findViewById<TextView>(R.id.againTenLabelTv).text = context.getString(R.string.bait_time_foramt, tenNum)
        }
    }

    /**
     * The guards run in order. During a draw, only the luck description overlay can be closed.
     * Fast repeated clicks are dropped. While the gift float is visible, a click only hides it.
     */
    override fun onClick(v: View?) {
        if (doLottery && v?.id != R.id.luckDescriptionView) {
            ToastUtil.showMsg(context.getString(R.string.please_wait_win))
            return
        }
        if (NotClickDoubleUtil.isFastDoubleClick()) return
        if (findViewById<GiftInfoFloatView>(R.id.giftInfoFloatView).visibility == View.VISIBLE) {
            findViewById<GiftInfoFloatView>(R.id.giftInfoFloatView).visibility = View.GONE
            return
        }
        when (v?.id) {
            R.id.dismissImg -> dismiss()
            R.id.rankBtn -> findViewById<KoiRankView>(R.id.koiRankView).showView(scenes)
            R.id.playerDescriptionBtn -> findViewById<KoiPlayerView>(R.id.koiPlayerView).showView(initScene)
            R.id.luckDescriptionView -> findViewById<FrameLayout>(R.id.luckDescriptionView).visibility = View.GONE
            // Both buttons hide the low-balance panel; the recharge screen opens only when
            // UserUtil.isLoginToDialog is true.
            R.id.getBaitTv, R.id.goRechargeTv -> {
                findViewById<ConstraintLayout>(R.id.balanceEnoughLayout).visibility = View.GONE
                if (UserUtil.isLoginToDialog) { /* 跳转到充值界面 */
                    RechargeMasonryNewActivity.openAct(context)
                }
            }
            R.id.again1View -> clickLottery(1)
            R.id.again10View -> clickLottery(10)
            R.id.balanceEnoughLayout -> findViewById<ConstraintLayout>(R.id.balanceEnoughLayout).visibility = View.GONE
        }
    }

    /**
     * Public so the result dialog's callback can reuse it. It shows the finished message, starts a
     * draw, or reports a load failure.
     */
    fun clickLottery(lotteryNum: Int) {
        if (isActivityFinish) {
            ToastUtil.showMsg(context.getString(R.string.over))
        } else if (koiConfig != null) {
            lottery(lotteryNum)
        } else {
            ToastUtil.showMsg(context.getString(R.string.get_config_failure))
        }
    }

    /**
     * The config is copied first so the success handler still has its lucky value if a pool switch
     * clears koiConfig while the call is in flight. Any count other than 1 is charged at the
     * ten-draw price.
     */
    private fun lottery(lotteryNum: Int) {
        val drawConfig = koiConfig!!
        val money = if (lotteryNum == 1) koiConfig?.everyUseDia else koiConfig?.tensUseDia
        val userMasonryBalance = UserUtil.getUserMasonryBalance()
        // The check uses the locally cached balance. For example, a balance of 50 with a ten-draw
        // cost of 100 shows the low-balance panel and sends no request.
        if (userMasonryBalance < money!!) {
            findViewById<ConstraintLayout>(R.id.balanceEnoughLayout).visibility = View.VISIBLE
            return
        }
        // Set before the request, so clicks, radio touches and dismiss stay blocked until the
        // animation ends or the request fails.
        doLottery = true
        // The pool is derived the same way as scenes.
        ActivityKoiApi.instance.lottery(if ((findViewById<RadioGroup>(R.id.radioGroup).getChildAt(0) as RadioButton).isChecked) 1 else 2, lotteryNum, LiveRoomManager.instance.roomId)
            .`as`(RxUtil.bindLifecycle<KoiLottery>())
            .subscribe(object : HttpObserver<KoiLottery>(HttpObserver.Builder()) {
                override fun onSuccess(koiLottery: KoiLottery) {
                    // The returned balance is written to the user cache and the room info, so the
                    // next local balance check uses it. A negative value is displayed as 0.
                    UserUtil.setUserMasonryBalance(koiLottery.diamondAalance)
                    LiveRoomManager.instance.roomInfo?.diamondAalance = koiLottery.diamondAalance.toString() //同步房间钻石
                    setMyBait(koiLottery.diamondAalance.toString())
                    if (koiLottery.diamondAalance < 0) {
                        setMyBait("0")
                    }
                    // Starts the plate animation; doLottery stays true until its onLotteryAnimEnd
                    // callback.
                    findViewById<GiftPlateView>(R.id.giftPlateView).lottery(koiLottery)
                    findViewById<LuckView>(R.id.luckView).setData(koiLottery.maxLucky, koiLottery.nowLucky, (koiConfig ?: drawConfig).lucky)
                }

                // Any failure releases the draw lock at once. Code 3 here shows the low-balance
                // panel.
                override fun onError(e: HttpErrorException?) {
                    doLottery = false
                    if (e?.code == 3) {
                        findViewById<ConstraintLayout>(R.id.balanceEnoughLayout).visibility = View.VISIBLE
                    }
                }
            })
    }

    /**
     * Refused while a draw runs, so the EventBus subscription and pending callbacks stay in place
     * until the draw ends. Otherwise it cancels the pending gift-float hide and unregisters what
     * onCreate registered.
     */
    override fun dismiss() {
        if (doLottery) {
            ToastUtil.showMsg(context.getString(R.string.please_wait_win))
            return
        }
        super.dismiss()
        findViewById<GiftInfoFloatView>(R.id.giftInfoFloatView).removeCallbacks(runnable)
        EventBus.getDefault().unregister(this)
    }

    /**
     * Keeps the bait label and the room's balance string in step with balance changes posted
     * elsewhere. The non-null assertion throws when the room info is null; the catch prints and
     * swallows that, and the label update still stands.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventUpdateMoney(events: DiamondBus) {
        setMyBait(events.diamond)
        try {
            LiveRoomManager.instance.roomInfo!!.diamondAalance = events.diamond //同步房间钻石
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun setMyBait(diamond: String) {
        findViewById<TextView>(R.id.myBaitTv).text = context.getString(R.string.my_bait_format, Utils.getFormatNumber(diamond))
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun baseChatEvent(baseChat: BaseChat) {
        // Group messages are accepted only when their userId equals this room's id as a string;
        // other messages pass through.
        if (baseChat.isGroupMessage && baseChat.userId != LiveRoomManager.instance.roomId.toString()) return
        if (baseChat.type == ChatConstant.ChatEvent.koiMultiple) {
            val koiMultipleNotice = JSON.parseObject(baseChat.data, KoiMultipleNotice::class.java)
            if (koiConfig == null) return
            // A multiplier notice is applied only while the dialog shows a loaded config for the
            // same room and pool. It restarts the countdown and then reloads the config.
            if (!isShow) return
            if (koiMultipleNotice.roomId == LiveRoomManager.instance.roomId) {
                if (koiMultipleNotice.scene == koiConfig?.scene) {
                    findViewById<MultipleCountTimeView>(R.id.multipleView).setData(koiMultipleNotice.multiplier, koiMultipleNotice.overDuration)
                    refreshConfigData()
                }
            }
        }
    }

    /**
     * A lighter reload, used when the countdown ends and when a multiplier notice arrives, that
     * updates only the luck bar. The isShow checks drop responses that arrive after the dialog has
     * closed.
     */
    private fun refreshConfigData() {
        ActivityKoiApi.instance.getConfig(scenes, LiveRoomManager.instance.roomId)
            .`as`(RxUtil.bindLifecycle<KoiConfig>())
            .subscribe(object : HttpObserver<KoiConfig>() {
                override fun onSuccess(config: KoiConfig?) {
                    if (!isShow) return
                    isActivityFinish = false
                    if (config == null || config.scene != scenes) return
                    koiConfig = config
                    findViewById<LuckView>(R.id.luckView).setData(config.maxLucky, config.nowLucky, koiConfig!!.lucky)
                }

                override fun onError(e: HttpErrorException?) {
                    if (!isShow) return
                    if (e?.code == 3) { /* 活动已结束 */
                        isActivityFinish = true
                        initUI()
                    } else {
                        koiConfig = null
                        ToastUtil.showMsg(context.getString(R.string.get_config_failure))
                    }
                }
            })
    }

    /**
     * Property initializers run during construction, before onCreate, so this runnable exists when
     * the tap handler and dismiss use it, even though it is declared later.
     */
    private val runnable = Runnable { findViewById<GiftInfoFloatView>(R.id.giftInfoFloatView).visibility = View.GONE }

    /**
     * Defaults to true, so a pool that was never marked shows the hint.
     */
    private fun isFirstKoi(): Boolean {
        return SharedPreUtils.getInstance().getBoolean("isFirstKoi$scenes", true)
    }

    private fun setFirstKoi(isFirst: Boolean = false) {
        SharedPreUtils.getInstance().putBoolean("isFirstKoi$scenes", isFirst)
    }

    /**
     * Acts only on ACTION_DOWN, where returning true consumes the press so the radio button does
     * not change and switchScenes is not called. A press during a draw shows the wait message, and
     * a press while the gift float is visible just hides it. Returning false lets the radio button
     * handle the touch as usual.
     */
    private inner class RadioOnTouch : View.OnTouchListener {
        @SuppressLint("ClickableViewAccessibility")
        override fun onTouch(v: View?, event: MotionEvent?): Boolean {
            if (event?.action == MotionEvent.ACTION_DOWN) {
                if (doLottery) {
                    ToastUtil.showMsg(context.getString(R.string.please_wait_win))
                    return true
                }
                if (findViewById<GiftInfoFloatView>(R.id.giftInfoFloatView).visibility == View.VISIBLE) {
                    findViewById<GiftInfoFloatView>(R.id.giftInfoFloatView).visibility = View.GONE
                    return true
                }
            }
            return false
        }
    }
}
