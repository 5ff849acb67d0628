/*
 * A bottom popup that runs a two-scene prize draw inside a live room, paid for with an activity
 * coin. A scene change goes through switchScenes, getConfigData and initUI, which fill the prize
 * wheel, prices, rank button, multiplier timer and luck bar from the KoiConfig returned by
 * ActivityKoiApi. A draw goes through clickLottery, lottery, the animation view's switchLottery
 * and lotteryAnimPlayFinish, then BoxResultNewDialog, whose callback can start another draw
 * through clickLottery. The shared doLottery flag blocks button clicks, radio touches, new draws
 * and dismiss from the request until shortly after the animation ends. EventBus events keep the
 * coin count, multiplier and visibility current; the registration in onCreate is undone in
 * dismiss.
 */
package com.live.voice_room.bussness.live.features.box

import android.content.Context
import android.view.MotionEvent
import android.view.View
import android.widget.RadioButton

import androidx.core.content.ContextCompat
import androidx.core.text.HtmlCompat

import com.alibaba.fastjson.JSON
import com.privador.library.util.common.CommonUtil
import com.privador.library.util.common.NotClickDoubleUtil
import com.privador.library.util.common.ToastUtil
import com.privador.library.util.common.ViewUtil
import com.privador.library.util.http.HttpErrorException
import com.privador.library.util.http.HttpObserver
import com.privador.library.util.rx.RxUtil
import com.privador.library.widget.addClickScale
import com.live.voice_room.R
import com.live.voice_room.bussness.chat.ChatConstant
import com.live.voice_room.bussness.chat.data.bean.BaseChat
import com.live.voice_room.bussness.live.data.bean.PropBusVo
import com.live.voice_room.bussness.live.features.box.data.ActivityKoiApi
import com.live.voice_room.bussness.live.features.box.data.bean.KoiConfig
import com.live.voice_room.bussness.live.features.box.data.bean.KoiLottery
import com.live.voice_room.bussness.live.features.box.data.im.KoiMultipleNotice
import com.live.voice_room.bussness.live.features.box.view.BoxResultNewDialog
import com.live.voice_room.bussness.live.features.box.view.activity.PropsShopActivity
import com.live.voice_room.bussness.live.features.box.view.widget.LotteryAnimView
import com.live.voice_room.bussness.live.features.box.view.widget.LuckProgressContorlView
import com.live.voice_room.bussness.live.features.box.view.widget.MultipleCountTimeView
import com.live.voice_room.bussness.live.manager.LiveRoomManager
import com.live.voice_room.common.dialog.ToastDialog
import com.live.voice_room.event.ActivityCoinBus
import com.live.voice_room.util.UserUtil
import com.live.voice_room.util.Utils
import com.lxj.xpopup.XPopup
import com.lxj.xpopup.core.BottomPopupView

import io.reactivex.disposables.Disposable

import kotlinx.android.synthetic.main.live_box_view_main.view.*

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * Acts as its own click listener, so every view wired in onCreate is routed through the single
 * onClick switch.
 */
class BoxMainDialog(context: Context) : BottomPopupView(context), View.OnClickListener {

    /**活动配置 */
    private var koiConfig: KoiConfig? = null
    /**场景: 1：fishPondTv 2：seaPondTv*/
    private var initScene = 1

    /**
     * Draw lock: set in lottery before the request and cleared on a request error, a disposed
     * request, or 200 ms after the animation finishes.
     */
    private var doLottery = false
    /**
     * Copy of the coin count shown in myBaitTv; it is written only by setMyBait, and lottery
     * compares it with the draw price.
     */
    private var currBoxCoin = 0
    /**
     * Set when a config request fails with code 3 and cleared by any successful config response;
     * when true, initUI zeroes the screen and clickLottery refuses to draw.
     */
    private var isActivityFinish = false
    /**
     * Handle of the running draw request; the success and error callbacks clear it.
     */
    private var doLotteryDisposable: Disposable? = null

    companion object {

        /**
         * Shows nothing when the context is null or there is no network; otherwise the popup opens
         * on scene 1 without a shadow or drag and is destroyed on dismiss.
         */
        fun showDialog(context: Context?) {
            if (context != null && CommonUtil.isNetwork(context)) {
                val dialog = BoxMainDialog(context)
                XPopup.Builder(context).hasShadowBg(false).enableDrag(false)
                    .isDestroyOnDismiss(true).asCustom(dialog).show()
            }
        }

        fun showDialog(context: Context?, initScene: Int) {
            if (context != null && CommonUtil.isNetwork(context)) {
                val dialog = BoxMainDialog(context)
                // Set before show because onCreate reads initScene when it checks the first radio
                // button and loads the first config.
                dialog.initScene = initScene
                XPopup.Builder(context).hasShadowBg(false).enableDrag(false)
                    .isDestroyOnDismiss(true).asCustom(dialog).show()
            }
        }
    }

    /**重写layoutId */
    override fun getImplLayoutId(): Int = R.layout.live_box_view_main

    override fun onCreate() {
        super.onCreate()
        // Paired with the unregister in dismiss; the subscriber methods below receive events only
        // while the popup is registered.
        EventBus.getDefault().register(this)
        mainRootView.setOnClickListener(this)
        dismissImg.setOnClickListener(this)
        fl_rank.setOnClickListener(this)
        fl_playerDescription.setOnClickListener(this)
        getBaitTv.setOnClickListener(this)
        againOneView.addClickScale(0.84f, 200L)
        againOneView.setOnClickListener(this)
        againTenView.addClickScale(0.84f, 200L)
        againTenView.setOnClickListener(this)
        luckDescriptionView.setOnClickListener(this)

        balanceEnoughLayout.setOnClickListener(this)
        goRechargeTv.setOnClickListener(this)

        // The initial check runs before the change listener is attached, so it does not load
        // anything; the explicit switchScenes(initScene) below does the first load.
        if (initScene == 1) {
            radioGroup.check(com.chunfeng.live.cavs.R.id.fishPondTv)
        } else {
            radioGroup.check(com.chunfeng.live.cavs.R.id.seaPondTv)
        }
        radioGroup.setOnCheckedChangeListener { _, checkedId ->
            switchScenes(if (checkedId == com.chunfeng.live.cavs.R.id.fishPondTv) {
                1
            } else {
                2
            })
        }
        // These touch listeners consume ACTION_DOWN while a draw is running, so the scene cannot
        // change during a draw.
        fishPondTv.setOnTouchListener(RadioOnTouch())
        seaPondTv.setOnTouchListener(RadioOnTouch())
        luckView.setOnActionListener(object : LuckProgressContorlView.OnActionListener {
            override fun onLuckyDescription() {
                // The luck explanation opens only after a config has loaded.
                if (koiConfig != null) {
                    luckDescriptionTv.text = HtmlCompat.fromHtml(context.getString(R.string.box_title_des_2), HtmlCompat.FROM_HTML_MODE_LEGACY)
                    luckDescriptionView.visibility = View.VISIBLE
                }
            }
        })
        multipleView.setListener(object : MultipleCountTimeView.OnActionListener {
            override fun timeEnd() {
                // When the multiplier countdown ends, the config is fetched again;
                // refreshConfigData only stores it and redraws the luck bar.
                refreshConfigData()
            }
        })
        lotteryAnimView.setOnLotteryAnimListener(object : LotteryAnimView.OnLotteryAnimListener {
            override fun lotteryAnimPlayFinish(koiLottery: KoiLottery?) {
                // If the config was cleared during the animation, by a scene switch or a failed
                // refresh, the UI resets and the lock is released without a result dialog.
                if (koiConfig == null) {
                    lotteryAnimView.switchDefaultUI(if (getScenes() == 1) LotteryAnimView.LotteryTypeDelicate else LotteryAnimView.LotteryTypePrecious)
                    doLottery = false
                    return
                }
                // The result dialog's callback passes the chosen count back into clickLottery,
                // which checks the activity state and config again.
                BoxResultNewDialog.showDialog(context, koiLottery, koiConfig) { lotteryNum ->
                    clickLottery(lotteryNum)
                }
                lotteryAnimView.switchDefaultUI(if (getScenes() == 1) LotteryAnimView.LotteryTypeDelicate else LotteryAnimView.LotteryTypePrecious)
                // Releasing the lock 200 ms later keeps taps that arrive right after the result
                // dialog opens from starting another draw.
                lotteryAnimView?.postDelayed({ doLottery = false }, 200)
            }
        })
        // The price labels show 0 until a config arrives.
        setWinNum(0, 0)
        switchScenes(initScene)
        loadingImg.startAnim()
        // The animation and both draw buttons stay hidden until the asset check reports the assets
        // exist; post runs the view changes on the loading view's thread.
        BoxAssetUtil.checkBoxAssetIsExist { isExist ->
            loadingImg.post {
                loadingImg.stopAnim()
                loadingImg.visibility = View.GONE
                if (isExist) {
                    lotteryAnimView.visibility = View.VISIBLE
                    againOneView.visibility = View.VISIBLE
                    againTenView.visibility = View.VISIBLE
                } else ToastUtil.showMsg(context.getString(R.string.get_config_failure))
            }
        }
    }

    /** 切换场景 */
    private fun switchScenes(scenes: Int) {
        // The scenes argument only picks the radio backgrounds; getConfigData reads the scene from
        // the radio group, so the matching button must already be checked.
        multipleView.hideTimeView()
        // The old config is dropped first, so the other scene's prizes are not shown and
        // clickLottery refuses to draw until the new reply is stored.
        cleanData()
        getConfigData()
        when (scenes) {
            1 -> {
                fishPondTv.setBackgroundResource(R.mipmap.ic_live_box_radio_1_check)
                seaPondTv.setBackgroundResource(R.mipmap.ic_live_box_radio_2)
            }
            2 -> {
                fishPondTv.setBackgroundResource(R.mipmap.ic_live_box_radio_1)
                seaPondTv.setBackgroundResource(R.mipmap.ic_live_box_radio_2_check)
            }
        }
    }

    private fun cleanData() {
        if (koiConfig != null) {
            koiConfig = null
            // The wheel is cleared only when a config was actually held.
            boxGiftWheelView.showGiftList(null)
        }
    }

    private fun getScenes(): Int {
        // Assumes the group's first child is the scene-1 RadioButton: 1 when it is checked,
        // otherwise 2.
        return if ((radioGroup.getChildAt(0) as RadioButton).isChecked) 1 else 2
    }

    private fun getConfigData() {
        ActivityKoiApi.getInstance().getConfig(getScenes(), LiveRoomManager.getInstance().roomId)
            .`as`(RxUtil.bindLifecycle())
            .subscribe(object : HttpObserver<KoiConfig>() {
                override fun onError(e: HttpErrorException?) {
                    if (e?.code == 3) {
                        // 活动结束
                        isActivityFinish = true
                        // With isActivityFinish set, initUI takes its zeroing branch whether or
                        // not a config is still held.
                        initUI()
                    } else {
                        koiConfig = null
                        ToastUtil.showMsg(context.getString(R.string.get_config_failure))
                    }
                }
                override fun onSuccess(t: KoiConfig?) {
                    isActivityFinish = false
                    // A reply for a scene no longer selected is dropped, for example a scene-1
                    // reply that arrives after switching to scene 2; isActivityFinish has already
                    // been reset.
                    if (t?.scene != getScenes()) {
                        return
                    }
                    koiConfig = t
                    initUI()
                }
            })
    }

    private fun initUI() {
        if (!isActivityFinish) {
            // The coin is set before the null check, so it shows 0 while no config is held.
            setMyBait(koiConfig?.activitiyCoin ?: 0)
            if (koiConfig == null) {
                return
            }
            boxGiftWheelView.showGiftList(koiConfig?.gifts)
            lotteryAnimView.switchDefaultUI(if (getScenes() == 1)  LotteryAnimView.LotteryTypeDelicate else LotteryAnimView.LotteryTypePrecious)
            setWinNum(koiConfig?.everyUseDia, koiConfig?.tensUseDia)
            // The rank entry appears only when viewRank equals 1 and stays in the layout as
            // INVISIBLE otherwise.
            fl_rank.visibility = if(koiConfig?.viewRank == 1) View.VISIBLE else View.INVISIBLE
            multipleView.setData(koiConfig?.multiplier ?: 0, koiConfig?.overDuration ?: 0)
            luckView.setData(koiConfig?.maxLucky ?: 0, koiConfig?.nowLucky ?: 0, koiConfig?.lucky ?: 0)
        } else {
            // 活动结束
            boxGiftWheelView.showGiftList(null)
            setWinNum(0, 0)
            fl_rank.visibility = View.INVISIBLE
            multipleView.visibility = View.GONE
            luckView.setData(0, 0, 0)
            setMyBait(0)
        }
    }

    /**
     * Returns true, consuming the event, only for ACTION_DOWN during a draw; every other touch
     * falls through to normal radio handling.
     */
    private inner class RadioOnTouch : View.OnTouchListener {
        override fun onTouch(v: View?, event: MotionEvent?): Boolean {
            if (event?.action == MotionEvent.ACTION_DOWN) {
                if (doLottery) {
                    ToastUtil.showMsg(context.getString(R.string.please_wait_win))
                    return true
                }
            }
            return false
        }
    }

    override fun onClick(v: View?) {
        // During a draw only taps that close the luck explanation get through; every other tap
        // then passes the fast double-click filter.
        if (doLottery && v?.id != com.chunfeng.live.cavs.R.id.luckDescriptionView) {
            ToastUtil.showMsg(context.getString(R.string.please_wait_win))
            return
        } else if (NotClickDoubleUtil.isFastDoubleClick()) {
            return
        }
        when(v?.id) {
            com.chunfeng.live.cavs.R.id.dismissImg -> dismiss()
            com.chunfeng.live.cavs.R.id.fl_rank -> koiRankView.showView(getScenes())
            com.chunfeng.live.cavs.R.id.fl_playerDescription -> koiPlayerView.showView()
            com.chunfeng.live.cavs.R.id.luckDescriptionView -> {
                luckDescriptionView.visibility = View.GONE
            }
            // Both entries hide the balance layout and open the props shop only when
            // UserUtil.isLoginToDialog returns true.
            com.chunfeng.live.cavs.R.id.getBaitTv, com.chunfeng.live.cavs.R.id.goRechargeTv -> {
                balanceEnoughLayout.visibility = View.GONE
                if (UserUtil.isLoginToDialog()) {
                    PropsShopActivity.openAct(context)
                }
            }
            com.chunfeng.live.cavs.R.id.againOneView -> {
                // Juvenile mode blocks both draw buttons before any price or balance check.
                if (UserUtil.isOpenJuvenileMode()) {
                    ToastUtil.showMsg(context.getString(R.string.str_juvenile_use_restrict))
                    return
                }
                clickLottery(1)
            }
            com.chunfeng.live.cavs.R.id.againTenView -> {
                if (UserUtil.isOpenJuvenileMode()) {
                    ToastUtil.showMsg(context.getString(R.string.str_juvenile_use_restrict))
                    return
                }
                clickLottery(10)
            }
            com.chunfeng.live.cavs.R.id.balanceEnoughLayout -> balanceEnoughLayout.visibility = View.GONE
        }
    }

    /**
     * Public because the result dialog also calls it; an ended activity takes priority over a
     * missing config.
     */
    fun clickLottery(lotteryNum: Int) {
        if (isActivityFinish) {
            ToastUtil.showMsg(context.getString(R.string.over))
        } else {
            if (koiConfig != null) lottery(lotteryNum) else ToastUtil.showMsg(context.getString(R.string.get_config_failure))
        }
    }

    /** 抽奖，lotteryNum 为抽奖次数 */
    private fun lottery(lotteryNum: Int) {
        if (doLottery) {
            ToastUtil.showMsg(context.getString(R.string.please_wait_win))
            return
        }
        // A local snapshot, so the price is read from one config even if a refresh replaces the
        // field.
        val koiConfig = this.koiConfig
        // Count 1 uses everyUseDia and any other count uses tensUseDia; with 50 coins and
        // tensUseDia 100, a ten-draw opens the balance tip. A null price counts as 0, so the check
        // passes.
        val permitPrice = if (lotteryNum == 1) {
            koiConfig?.everyUseDia
        } else {
            koiConfig?.tensUseDia
        }
        if (currBoxCoin < permitPrice ?: 0) {
            showBalanceNotTips()
            return
        }
        doLottery = true
        // The scene is computed inline in the same way as getScenes. doFinally clears the lock
        // only while doLotteryDisposable is still set; the success and error callbacks clear it
        // first, so this reset applies when the request ends without either callback.
        ActivityKoiApi.getInstance().lottery(if ((radioGroup.getChildAt(0) as RadioButton).isChecked) 1 else 2, lotteryNum, LiveRoomManager.getInstance().roomId)
            .doFinally { doLotteryDisposable?.apply { doLottery = false } }
            .`as`(RxUtil.bindLifecycle())
            .subscribe(object : HttpObserver<KoiLottery>(HttpObserver.Builder()) {
                override fun onSubscribe(d: Disposable) {
                    doLotteryDisposable = d
                }
                // Code 3 opens the balance tip here; other errors only unlock.
                override fun onError(e: HttpErrorException?) {
                    doLottery = false
                    doLotteryDisposable = null
                    if (e?.code == 3) {
                        showBalanceNotTips()
                    }
                }
                override fun onSuccess(t: KoiLottery?) {
                    doLotteryDisposable = null
                    // The diamond balance from the reply updates both the user's stored balance
                    // and the room info.
                    UserUtil.setUserMasonryBalance(t?.diamondAalance ?: 0L)
                    LiveRoomManager.getInstance().roomInfo?.setDiamondAalance(t?.diamondAalance.toString())
                    setMyBait(t?.activitiyCoin ?: 0)
                    // The lock stays set after success; the animation's finish listener releases
                    // it.
                    lotteryAnimView.switchLottery(if (getScenes() == 1) LotteryAnimView.LotteryTypeDelicate else LotteryAnimView.LotteryTypePrecious, t)
                    // Max and current luck come from the reply, but the lucky value still comes
                    // from the stored config.
                    luckView.setData(t?.maxLucky ?: 0, t?.nowLucky ?: 0, this@BoxMainDialog.koiConfig?.lucky ?: 0)
                }
            })
    }

    private fun setWinNum(oneNum: Int?, tenNum: Int?) {
        // One drawable, sized 9×12 dp, is shared by both price labels.
        val d = ContextCompat.getDrawable(context, R.mipmap.ic_live_box_coin)!!
        d.setBounds(0, 0, ViewUtil.dip2px(9F), ViewUtil.dip2px(12F))
        againOneLabelTv.text = "${oneNum}"
        againOneLabelTv.setCompoundDrawablesRelative(d, null, null, null)
        againTenLabelTv.text = "${tenNum}"
        againTenLabelTv.setCompoundDrawablesRelative(d, null, null, null)
    }

    private fun showBalanceNotTips() {
        // The tip closes after 5000 ms; a true callback opens the props shop.
        ToastDialog.showDialog(context, context.getString(R.string.str_battery_not_hint), 5000L) {
            if (it) PropsShopActivity.openAct(context)
        }
    }

    override fun dismiss() {
        // A draw in progress blocks every dismiss path, including the PropBusVo event and the
        // close button.
        if (doLottery) {
            ToastUtil.showMsg(context.getString(R.string.please_wait_win))
            return
        }
        doLotteryDisposable?.apply {
            dispose()
        }
        // Unregisters before the popup is destroyed, so no events reach views that no longer
        // exist.
        EventBus.getDefault().unregister(this)
        super.dismiss()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventUpdateMoney(activityCoinBus: ActivityCoinBus) {
        // Only type 1 updates this popup's coin count.
        if (activityCoinBus.type == 1) {
            setMyBait(activityCoinBus.coin)
        }
    }

    private fun setMyBait(boxCoin: Int) {
        currBoxCoin = boxCoin
        myBaitTv.text = "${Utils.getFormatNumber(boxCoin.toLong())}"
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun baseChatEvent(baseChat: BaseChat) {
        // Group messages are handled only when their userId matches this room's id as a string;
        // private messages always pass.
        if (baseChat.isGroupMessage && baseChat.userId != LiveRoomManager.getInstance().roomId.toString()
        ) {
            return
        }
        when (baseChat.type) {
            ChatConstant.ChatEvent.koiMultiple -> {
                // The payload is parsed before the config and visibility checks.
                val multipleNotice = JSON.parseObject(baseChat.data, KoiMultipleNotice::class.java)
                if (koiConfig == null) {
                    return
                }
                if (!isShow) {
                    return
                }
                // The notice applies only when both its room and its scene match what is on
                // screen; it resets the countdown and then refreshes the luck data.
                if (multipleNotice.roomId == LiveRoomManager.getInstance().roomId) {
                    if (multipleNotice.scene == koiConfig?.scene) {
                        multipleView.setData(multipleNotice.multiplier, multipleNotice.overDuration)
                        refreshConfigData()
                    }
                }
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(dialogBusVo: PropBusVo) {
        // A type 2 event whose isShowDialog is false closes this popup, subject to the draw lock
        // in dismiss.
        if (dialogBusVo.type == 2 && !dialogBusVo.isShowDialog) {
            dismiss()
        }
    }

    /** 刷新配置并更新幸运值 */
    private fun refreshConfigData() {
        ActivityKoiApi.getInstance().getConfig(getScenes(), LiveRoomManager.getInstance().roomId)
            .`as`(RxUtil.bindLifecycle())
            .subscribe(object : HttpObserver<KoiConfig>() {
                override fun onError(e: HttpErrorException?) {
                    // Replies that arrive after the popup is hidden are ignored.
                    if (!isShow) {
                        return
                    }
                    if (e?.code == 3) {
                        // 活动结束
                        isActivityFinish = true
                        initUI()
                    } else {
                        koiConfig = null
                        ToastUtil.showMsg(context.getString(R.string.get_config_failure))
                    }
                }
                override fun onSuccess(t: KoiConfig?) {
                    if (!isShow) {
                        return
                    }
                    isActivityFinish = false
                    // Unlike getConfigData, a null reply is also dropped here, so an existing
                    // config is never replaced with null on success.
                    if (t == null || t.scene != getScenes()) {
                        return
                    }
                    koiConfig = t
                    // Only the luck bar is redrawn; the prizes, prices and multiplier from the new
                    // config are not shown until initUI runs again.
                    luckView.setData(t.maxLucky, t.nowLucky, koiConfig?.lucky ?: 0)
                }
            })
    }
}
