/*
 * Shows a gift-wish drawing panel: a horizontal gift list loaded from the server, the selected
 * gift's header and prices, the user's love-coin balance, and buttons to draw 1, 10 or 50 times. A
 * button click sets lotteryNum and calls lottery(), which checks juvenile mode, busy state, stock
 * and balance, starts the playing animation and sends the request. The result dialog opens only
 * once both the request has returned and the animation hold is released. isDelaySucTime and
 * mLotteryResult carry that handshake between the request callback, the one-second timer and the
 * animation completion. onDetachedFromWindow cancels the timer and any live request.
 */
package com.live.voice_room.bussness.live.features.love.widget

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.animation.Animation
import android.view.animation.TranslateAnimation
import android.widget.LinearLayout
import android.widget.PopupWindow
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.isVisible
import androidx.recyclerview.widget.LinearLayoutManager
import com.alibaba.fastjson.JSON
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.privador.library.util.common.CubicBezierInterpolators
import com.privador.library.util.common.ToastUtil
import com.privador.library.util.common.ViewUtil
import com.privador.library.util.glide.ImageUtil
import com.privador.library.util.http.HttpErrorException
import com.privador.library.util.http.HttpObserver
import com.privador.library.util.rx.RxUtil
import com.privador.library.widget.addClickScale
import com.privador.library.widget.addStartDrawable
import com.privador.library.widget.addTopDrawable
import com.privador.library.widget.setClickNotDoubleListener
import com.live.voice_room.R
import com.live.voice_room.bussness.live.features.box.view.activity.PropsShopActivity
import com.live.voice_room.bussness.live.features.love.data.ActivityLoveApi
import com.live.voice_room.bussness.live.features.love.data.bean.LoveGift
import com.live.voice_room.bussness.live.features.love.data.bean.LoveLottery
import com.live.voice_room.bussness.live.features.love.dialog.LoveWishingResultDialog
import com.live.voice_room.bussness.live.manager.LiveRoomManager
import com.live.voice_room.common.dialog.ToastDialog
import com.live.voice_room.common.widget.Mp4AlphaPlayView
import com.live.voice_room.util.UserUtil
import com.live.voice_room.util.Utils
import io.reactivex.Flowable
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Action
import kotlinx.android.synthetic.main.layout_love_new_main.view.*
import java.util.concurrent.TimeUnit

/**
 * Panel view that inflates its own layout and starts its network loads from the constructor; the
 * host receives only list and record navigation through OnLoveMainListener.
 */
class LoveNewMainView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : ConstraintLayout(context, attrs), View.OnClickListener {

    /**
     * Created in initView, so it stays null only during the init steps before that call.
     */
    private var adapter: BaseQuickAdapter<LoveGift, BaseViewHolder>? = null
    /**
     * Cached balance checked by lottery(); setDiamond replaces it with the queried balance and
     * with the balance returned by each draw.
     */
    private var myLoveCoin = 0
    /**
     * Index into dataList of the chosen gift; it starts at 0, which matches getListData showing
     * the first gift in the header, and convert uses it to pick each row's background.
     */
    private var selGiftPos = 0
    /**
     * Stays -1 until a draw button sets it to 1, 10 or 50; the retry in the result dialog reuses
     * that value.
     */
    private var lotteryNum = -1
    private val dataList = mutableListOf<LoveGift>()
    /**
     * Non-null and undisposed only while a draw request is in flight; both callbacks reset it to
     * null.
     */
    private var lotteryDisposable: Disposable? = null
    /**
     * One-second timer started when the playing animation begins; its doFinally releases the
     * result hold.
     */
    private var delayTimeSuc: Disposable? = null
    /**
     * Result waiting for the animation hold to end; showResultDialog clears it, so each result
     * opens at most one dialog.
     */
    private var mLotteryResult: LoveLottery? = null
    /**
     * Persisted through UserUtil and restored in init; when false, no animation runs and results
     * are never held back.
     */
    private var isOpenPlayAnim = true
    /**
     * False only while the playing animation holds back the result; true means a result may be
     * shown at once.
     */
    private var isDelaySucTime = true

    /**
     * inflate must run first, because the synthetic view accessors used by the following calls
     * look up children of this layout.
     */
    init {
        inflate(context, R.layout.layout_love_new_main, this)

        initClick()
        initView()
        initMp4View()
        // Shows a zero balance until getLoveCoin answers.
        setDiamond(0)
        setOpenPlayAnim(UserUtil.getLoveOpenAnimState())
        getLoveCoin()
        getListData()
        startGiftViewAnim()
    }

    /**
     * Busy means a draw request is live or the animation hold is still active. For example, when
     * the request has returned but the one-second timer is still running, this returns true.
     */
    fun isLotteryState(): Boolean {
        return (lotteryDisposable != null && !lotteryDisposable!!.isDisposed) || !isDelaySucTime
    }

    /**
     * Same as isLotteryState but also tells the user to wait; every click handler uses this gate.
     */
    private fun isLotteryStateShowTip(): Boolean {
        val isLottery = isLotteryState()
        if (isLottery) ToastUtil.showMsg(context.getString(R.string.please_wait_win))
        return isLottery
    }

    /**
     * 请求抽奖接口
     */
    private fun lottery() {
        if (UserUtil.isOpenJuvenileMode()) {
            ToastUtil.showMsg(context.getString(R.string.str_juvenile_use_restrict))
            return
        }
        if (isLotteryStateShowTip()) return

        // Guards an empty or shorter list; for example, an empty server list with selGiftPos 0
        // returns here.
        if (selGiftPos >= dataList.size) {
            return
        }
        val loveItem = dataList[selGiftPos]
        // A status of 0 is treated as unavailable and blocks the draw.
        if (loveItem.status == 0) {
            ToastUtil.showMsgCenter(R.string.over)
            return
        }
        // The cost scales with the chosen count. For example, everyUseDia 2 with lotteryNum 10
        // needs at least 20 coins, or the shop prompt is shown instead.
        if (myLoveCoin < loveItem.everyUseDia * lotteryNum) {
            showToast()
            return
        }

        // Starts the animation before the request so that isDelaySucTime is already false when a
        // fast response arrives; with animations off this call does nothing.
        showPlayMp4View(true)
        ActivityLoveApi.getInstance().loveLottery(
            loveItem.activityConfigId, lotteryNum, LiveRoomManager.getInstance().roomId
        ).subscribe(object : HttpObserver<LoveLottery>() {
            // Keeping the disposable makes isLotteryState report busy and lets
            // onDetachedFromWindow cancel the call.
            override fun onSubscribe(d: Disposable) {
                super.onSubscribe(d)
                lotteryDisposable = d
            }

            override fun onError(e: HttpErrorException) {
                lotteryDisposable = null
                // Errors with code 1 are silent; every other code shows the server message.
                if (e.code != 1) ToastUtil.showMsg(e.message)
            }

            override fun onSuccess(lotteryResult: LoveLottery) {
                // The balance from the response replaces the local one rather than subtracting the
                // cost locally.
                setDiamond(lotteryResult.activitiyCoin)
                updateLottery(loveItem, lotteryResult)
                mLotteryResult = lotteryResult
                // When the hold is active, the result stays in mLotteryResult for the timer or
                // onComplete to show.
                if (isDelaySucTime)
                    showResultDialog(lotteryResult)
                lotteryDisposable = null
            }
        })
    }

    /**
     * Clearing the pending result first lets the timer's doFinally and onComplete both call this
     * without opening a second dialog.
     */
    private fun showResultDialog(lotteryResult: LoveLottery) {
        mLotteryResult = null
        LoveWishingResultDialog.showDialog(context, lotteryResult, isOpenPlayAnim,
            object : LoveWishingResultDialog.OnActionClickListener {
                override fun againTryCount() {
                    // Retry reuses the last lotteryNum and the currently selected gift.
                    lottery()
                }

            })
    }

    /**
     * 播放动画
     */
    private fun showPlayMp4View(isPlaying: Boolean) {
        // Leaves isDelaySucTime untouched when animations are off; setOpenPlayAnim has already
        // forced it to true.
        if (!isOpenPlayAnim) return
        mp4AlphaPlayViewPlaying.isVisible = isPlaying
        if (isPlaying) {
            // Holds the result until the timer or the completion callback releases it.
            isDelaySucTime = false
            mp4AlphaPlayViewPlaying.playAlphaMp4Anim(
                url = "https://img.cdn.example/himg/choujiang/xychoujiang.mp4.zip",
                playerAction = object : Mp4AlphaPlayView.MP4IPlayerAction {
                    override fun startAction() {
                        startDelayTimeSuc()
                    }

                    override fun onComplete(isNormal: Boolean) {
                        showPlayMp4View(false)
                        isDelaySucTime = true
                        // Without a start (the animation failed to load) no timer shows a result that came meanwhile.
                        mLotteryResult?.let { showResultDialog(it) }
                    }

                    override fun onDownLoadSuc(isSuc: Boolean) {

                    }

                }
            )

            // Stops the idle bobbing on the default views while the playing animation replaces
            // them.
            mp4AlphaPlayViewDef.clearAnimation()
            iv_sel_gift.clearAnimation()
        } else {
            // Restores the idle bobbing that was cleared when playback began.
            mp4AlphaPlayViewPlaying.stopPlay()
            startGiftViewAnim()
        }
        // The playing view and the idle views are shown alternately, never together.
        mp4AlphaPlayViewDef.isVisible = !isPlaying
        iv_sel_gift.isVisible = !isPlaying
    }

    private fun startDelayTimeSuc() {
        // Flowable.doFinally also runs on dispose. Cancelling an earlier timer, here or in
        // onDetachedFromWindow, therefore also clears the busy flag and shows any pending result
        // (onDetachedFromWindow drops the pending result first).
        if (delayTimeSuc != null && !delayTimeSuc!!.isDisposed) {
            delayTimeSuc?.dispose()
        }
        // The result appears when it arrives, or one second after playback starts if it came
        // earlier. For example, a response at 0.3 s waits until 1 s, while a response at 1.5 s is
        // shown at once.
        delayTimeSuc = Flowable.timer(1, TimeUnit.SECONDS)
            .compose(RxUtil.schedulerFlowable()).doFinally(Action {
                isDelaySucTime = true
                mLotteryResult?.let { showResultDialog(it) }
            }).subscribe()
    }

    /**
     *  更新幸运值
     */
    private fun updateLottery(loveItem: LoveGift, lotteryResult: LoveLottery){
        // A fullCourage of zero or less means the gift has no lucky bar, so the row and the header
        // stay unchanged.
        if(lotteryResult.fullCourage<=0) return
        loveItem.fullCourage = lotteryResult.fullCourage
        loveItem.cumulationCourage = lotteryResult.cumulationCourage
        // Finds the row by equality in dataList instead of trusting selGiftPos, and skips the
        // refresh when the item is absent.
        val index = dataList.indexOf(loveItem)
        if (index >= 0) adapter?.notifyItemChanged(index)
        setLuckyValueProgress(loveItem)
    }

    /**
     * Low-balance prompt; confirming opens PropsShopActivity with the same argument as the
     * card-background button.
     */
    private fun showToast() {
        ToastDialog.showDialog(
            context,
            context.getString(R.string.str_wishing_card_not_hint),
            5000
        ) { isConfirm: Boolean ->
            if (isConfirm) PropsShopActivity.openAct(context, 1)
        }
    }

    private fun initView() {
        tv_xy_1.addStartDrawable(
            R.mipmap.ic_love_xy_card_small,
            ViewUtil.dip2px(18f),
            ViewUtil.dip2px(20f)
        )
        tv_xy_10.addStartDrawable(
            R.mipmap.ic_love_xy_card_small,
            ViewUtil.dip2px(18f),
            ViewUtil.dip2px(20f)
        )
        tv_xy_50.addStartDrawable(
            R.mipmap.ic_love_xy_card_small,
            ViewUtil.dip2px(18f),
            ViewUtil.dip2px(20f)
        )

        // Horizontal, non-reversed list.
        recyclerView_gift.layoutManager = LinearLayoutManager(context, LinearLayout.HORIZONTAL, false)
        adapter = object : BaseQuickAdapter<LoveGift, BaseViewHolder>(
            R.layout.item_love_new_gift
        ) {
            // Binds one gift row: icon, name, formatted price and an optional lucky-value bar.
            override fun convert(holder: BaseViewHolder, item: LoveGift) {
                ImageUtil.loadImg(
                    context,
                    holder.getView(R.id.iv_love_gift),
                    item.giftIconUrl
                )
                holder.setText(R.id.tv_love_name, item.giftName)
                holder.setText(
                    R.id.tv_love_diamond, Utils.getFormatNumber2(
                        item.giftDiamondNum.toString()
                    )
                )

                val loveProgress = holder.getView<LoveNewProgressLayout>(R.id.love_progress)
                // The row bar follows the same fullCourage rule as the header bar in
                // setLuckyValueProgress.
                if (item.fullCourage <= 0) loveProgress.isVisible = false
                else {
                    loveProgress.isVisible = true
                    loveProgress.setMaxProgress(item.fullCourage)
                    loveProgress.setProgress(item.cumulationCourage)
                }
                val consLoveGift = holder.getView<ConstraintLayout>(R.id.cons_love_gift)
                // The press-scale effect is reapplied on every bind of the row.
                consLoveGift.addClickScale(0.9f, 100)
                // The selected background depends on selGiftPos, so a selection change needs the
                // full rebind done by the click listener.
                consLoveGift.setBackgroundResource(
                    if (selGiftPos == holder.absoluteAdapterPosition)
                        R.mipmap.ic_love_new_sel_gift_bg
                    else R.mipmap.ic_love_new_gift_bg
                )
            }
        }
        // Selection is blocked while drawing, so the gift cannot change between the request and
        // the result.
        adapter!!.setOnItemClickListener { adapter, view, position ->
            if (isLotteryStateShowTip()) return@setOnItemClickListener
            // Rejects positions beyond the current data, which a click can report while the list
            // is being replaced.
            if (adapter.data.size <= position) return@setOnItemClickListener
            val clickData = adapter.data[position] as? LoveGift ?: return@setOnItemClickListener
            selGiftPos = position
            setSelGiftInfo(clickData)
            // Redraws all rows, so the old and new selections both get their backgrounds updated.
            adapter.notifyDataSetChanged()
        }
        recyclerView_gift.adapter = adapter
    }

    /**
     * Idle animation that stays visible whenever no draw animation is playing, as showPlayMp4View
     * toggles it.
     */
    private fun initMp4View(){
        mp4AlphaPlayViewDef.playAlphaMp4Anim(
            url = "https://img.cdn.example/himg/choujiang/xymoren.mp4.zip",
            Int.MAX_VALUE
        )
    }

    /**
     *  顶部选中的礼物信息
     */
    private fun setSelGiftInfo(loveItem: LoveGift?) {
        if (loveItem == null) return
        tv_sel_gift_name.text = loveItem.giftName
        // Price labels are everyUseDia times the draw count; for example, everyUseDia 2 gives x2,
        // x20 and x100, the same products lottery() compares with the balance.
        tv_xy_1.text = "x" + loveItem.everyUseDia * 1
        tv_xy_10.text = "x" + loveItem.everyUseDia * 10
        tv_xy_50.text = "x" + loveItem.everyUseDia * 50
        ImageUtil.loadImg(context, iv_sel_gift, loveItem.giftIconUrl)
        setLuckyValueProgress(loveItem)
    }


    /**
     * 幸运值
     */
    private fun setLuckyValueProgress(loveItem: LoveGift?) {
        // Hides both the bar and its label when the gift has no lucky-value maximum.
        if (loveItem == null) return
        if (loveItem.fullCourage <= 0) {
            progress_lucky_value.isVisible = false
            tv_lucky_value.isVisible = false
        } else {
            progress_lucky_value.isVisible = true
            tv_lucky_value.isVisible = true
            progress_lucky_value.setMaxProgress(loveItem.fullCourage)
            progress_lucky_value.setProgress(loveItem.cumulationCourage)
        }
    }

    private fun getLoveCoin() {
        // The response is a raw JSON string, and the balance is read from its activitiyCoin field.
        ActivityLoveApi.getInstance().activityLovePropNum(2).`as`(RxUtil.bindLifecycle())
            .subscribe(object : HttpObserver<String?>() {
                override fun onError(e: HttpErrorException) {}
                override fun onSuccess(t: String?) {
                   // Any parse failure, including a missing field whose null reaches the non-null
                   // Int parameter of setDiamond, is swallowed, so the balance stays unchanged.
                   runCatching {
                       val coin = JSON.parseObject(t ?: "").getInteger("activitiyCoin")
                       setDiamond(coin)
                   }
                }
            })
    }

    private fun getListData() {
        ActivityLoveApi.getInstance().loveGiftList().`as`(RxUtil.bindLifecycle())
            .subscribe(object : HttpObserver<List<LoveGift>>() {
                override fun onError(e: HttpErrorException) {
                    ToastUtil.showMsg(e.message)
                }

                override fun onSuccess(loveItems: List<LoveGift>) {
                    // A successful response replaces the whole list; on error the list stays as it
                    // was and no empty view is shown.
                    dataList.clear()
                    if (loveItems.isNotEmpty()) {
                        dataList.addAll(loveItems)
                        showEmptyView(false)
                        // The header shows the first gift, matching the default selGiftPos of 0.
                        setSelGiftInfo(loveItems[0])
                        adapter?.setList(dataList)
                    } else {
                        showEmptyView(true)
                        // Clears the adapter so no stale rows remain next to the empty view.
                        adapter?.setList(null)
                    }
                }
            })
    }

    override fun onClick(v: View?) {
        // The busy gate blocks every button here, including the animation toggle, so the hold
        // cannot change mid-draw.
        if (isLotteryStateShowTip()) return
        when (v?.id) {
            R.id.iv_my_all_card_bg -> PropsShopActivity.openAct(context, 1)
            // Passes the live dataList itself, not a copy made here.
            R.id.tv_play_desc -> listener?.showPlayDetailView(dataList)
            R.id.tv_play_record -> listener?.showWinRecordView()
            R.id.tv_lucky_value -> showLuckyValueDescPop(tv_lucky_value)
            R.id.tv_skip_open_anim -> setOpenPlayAnim(!isOpenPlayAnim)
            R.id.cons_xy1 -> {
                lotteryNum = 1
                lottery()
            }

            R.id.cons_xy10 -> {
                lotteryNum = 10
                lottery()
            }

            R.id.cons_xy50 -> {
                lotteryNum = 50
                lottery()
            }
        }
    }

    /**
     * 抽奖区域相框动画
     */
    private fun startGiftViewAnim() {
        // Moves the views down by 4.5 dp and back, easing in and out, once a second in each
        // direction and without end.
        val animation = TranslateAnimation(
            Animation.RELATIVE_TO_SELF, 0f,
            Animation.RELATIVE_TO_SELF, 0f,
            Animation.RELATIVE_TO_SELF, 0f,
            Animation.ABSOLUTE, ViewUtil.dip2px(4.5f).toFloat()
        )
        animation.duration = 1000
        animation.repeatCount = Animation.INFINITE
        animation.repeatMode = Animation.REVERSE
        animation.interpolator = CubicBezierInterpolators.createInterpolator(
            CubicBezierInterpolators.Type.EASE_IN_OUT_SINE
        )
        // The two views share one animation instance, so they move in step.
        mp4AlphaPlayViewDef.animation = animation
        iv_sel_gift.animation = animation
        animation.start()
    }

    /**
     * 设置动画开启状态
     */
    private fun setOpenPlayAnim(isOpenPlayAnim: Boolean) {
        this.isOpenPlayAnim = isOpenPlayAnim
        UserUtil.setLoveOpenAnimState(isOpenPlayAnim)
        // Turning animations off also releases any result hold, so a later result is never left
        // waiting for an animation that will not play.
        if (!isOpenPlayAnim)
            isDelaySucTime =true
        // The checked icon marks the skip option, so it appears when animations are off.
        tv_skip_open_anim.setCompoundDrawablesWithIntrinsicBounds(
            if (isOpenPlayAnim) R.mipmap.ic_love_new_uncheck_anim
            else R.mipmap.ic_love_new_check_anim, 0, 0, 0
        )
    }

    /**
     * 幸运值说明
     */
    private fun showLuckyValueDescPop(descView: View?) {
        if (descView == null) return
        val contentView =
            LayoutInflater.from(context).inflate(R.layout.pop_love_value_desc, null, false)
        val popupWindow = PopupWindow(
            contentView,
            ViewUtil.dip2px(194f),
            ViewUtil.dip2px(107f)
        )
        // Tapping the popup content closes it.
        contentView.setOnClickListener {
            popupWindow.dismiss()
        }
        popupWindow.isTouchable = true
        popupWindow.isFocusable = true
        // Anchored under the lucky-value label with a 5 dp gap.
        popupWindow.showAsDropDown(descView, 0, ViewUtil.dip2px(5f), Gravity.START or Gravity.BOTTOM)
    }

    private fun initClick() {
        iv_my_all_card_bg.setClickNotDoubleListener(this)
        tv_play_desc.setClickNotDoubleListener(this)
        tv_play_record.setClickNotDoubleListener(this)
        tv_lucky_value.setClickNotDoubleListener(this)
        // The toggle and the three draw areas use plain click listeners, while the other buttons
        // use the no-double-click variant.
        tv_skip_open_anim.setOnClickListener(this)

        cons_xy1.addClickScale(0.9f, 100)
        cons_xy10.addClickScale(0.9f, 100)
        cons_xy50.addClickScale(0.9f, 100)
        cons_xy1.setOnClickListener(this)
        cons_xy10.setOnClickListener(this)
        cons_xy50.setOnClickListener(this)
    }

    /**
     * Public, so the host can also push a balance; the safe call skips the label when the view is
     * absent.
     */
    fun setDiamond(coin: Int) {
        myLoveCoin = coin
        val tvMyXyCard = findViewById<AppCompatTextView>(R.id.tv_my_xy_card)
        tvMyXyCard?.text = Utils.getFormatNumber2(coin.toString())
    }


    /**
     * The empty state hides the list, the header and the draw controls, and shows the placeholder
     * with its illustration.
     */
    private fun showEmptyView(isShowEmpty: Boolean = false) {
        tv_empty.addTopDrawable(
            R.mipmap.ic_love_wishing_record_empty,
            ViewUtil.dip2px(195f),
            ViewUtil.dip2px(141f)
        )
        tv_empty.isVisible = isShowEmpty
        cons_xy1.isVisible = !isShowEmpty
        cons_xy10.isVisible = !isShowEmpty
        cons_xy50.isVisible = !isShowEmpty
        recyclerView_gift.isVisible = !isShowEmpty
        tv_sel_gift_name.isVisible = !isShowEmpty
        tv_choose_text.isVisible = !isShowEmpty
        iv_love_name_bg.isVisible = !isShowEmpty
        tv_skip_open_anim.isVisible = !isShowEmpty
        tv_lucky_value.isVisible = !isShowEmpty
        progress_lucky_value.isVisible = !isShowEmpty
    }

    /**
     * The JvmName on the property setter avoids a JVM signature clash with this explicit
     * setListener function.
     */
    fun setListener(v: OnLoveMainListener?) { listener = v }
    @set:JvmName("listenerSetValue")
    var listener: OnLoveMainListener? = null


    /**
     * Callbacks that the host implements to open the rules and record views.
     */
    interface OnLoveMainListener {
        fun showWinRecordView()

        fun showPlayDetailView(data: List<LoveGift>)
    }


    /**
     * Disposing the timer runs its doFinally, which sees no pending result because it was dropped
     * just before; the draw request is then cancelled.
     */
    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        mLotteryResult = null
        if (delayTimeSuc != null && !delayTimeSuc!!.isDisposed) {
            delayTimeSuc?.dispose()
        }
        delayTimeSuc = null
        if (lotteryDisposable != null && !lotteryDisposable!!.isDisposed) {
            lotteryDisposable?.dispose()
        }
        lotteryDisposable = null
    }
}
