/*
 * Shows the result of a wishing draw as a bottom popup: a win with an optional success animation,
 * or a loss with a ten-second auto-close countdown. showDialog fills in the result, listener and
 * animation flag before the popup is shown, and onCreate then binds the clicks and calls
 * showResult. showResult picks the win or loss branch: the *Info method fills in text and images,
 * and the *View method sets which views are visible. The flag isMp4PlayComplete is shared by the
 * commit click and the dismiss override, so the popup cannot close while the success animation is
 * running.
 */
package com.live.voice_room.bussness.live.features.love.dialog

import android.content.Context
import android.graphics.Color
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.privador.library.util.common.DelayTimeUtil
import com.privador.library.util.common.NotClickDoubleUtil
import com.privador.library.util.common.ViewUtil
import com.privador.library.util.glide.ImageUtil
import com.privador.library.util.rx.RxUtil
import com.privador.library.widget.addClickScale
import com.privador.library.widget.setClickNotDoubleListener
import com.live.voice_room.R
import com.live.voice_room.bussness.live.features.love.data.bean.LoveLottery
import com.live.voice_room.common.widget.Mp4AlphaPlayView
import com.live.voice_room.util.Utils
import com.lxj.xpopup.XPopup
import com.lxj.xpopup.core.BottomPopupView
import io.reactivex.Observable
import io.reactivex.disposables.Disposable
import java.util.concurrent.TimeUnit

class LoveWishingResultDialog(context: Context) : BottomPopupView(context) {
    /**
     * Must be assigned before onCreate runs, because onCreate reads it right away; showDialog
     * assigns it before calling show().
     */
    private lateinit var lotteryResult: LoveLottery
    private var listener: OnActionClickListener? = null
    private var isShowSucMp4 = false
    /**
     * Starts true so the popup can close normally; only the animated win branch sets it false
     * until the animation finishes or the 5000 delay runs.
     */
    private var isMp4PlayComplete = true
    private var delayTimeUtil: DelayTimeUtil? = null
    companion object {
        /**
         * The popup is destroyed on dismiss, so each result needs a new instance from this method
         * rather than a reused one.
         */
        fun showDialog(context: Context, lotteryResult: LoveLottery, isShowSucMp4: Boolean = false, listener: OnActionClickListener?): LoveWishingResultDialog {
            val loveResult = LoveWishingResultDialog(context)
            loveResult.lotteryResult = lotteryResult
            loveResult.listener = listener
            loveResult.isShowSucMp4 = isShowSucMp4
            XPopup.Builder(context)
                .isDestroyOnDismiss(true)
                .enableDrag(false)
                .hasShadowBg(true)
                .asCustom(loveResult)
                .show()
            return loveResult
        }
    }

    interface OnActionClickListener {
        fun againTryCount()
    }

    override fun getImplLayoutId(): Int {
        return R.layout.live_love_wishing_widget_result
    }

    override fun onCreate() {
        super.onCreate()
        // The close button, the commit button and the outer view all go through dismiss(), so none
        // of them closes the popup while the success animation is blocking it.
        findViewById<ImageView>(R.id.closeBtn).setOnClickListener {
            dismiss()
        }
        findViewById<AppCompatTextView>(R.id.commitTv).addClickScale(0.9f, 100L)
        // The countdown is cancelled before dismiss so it cannot fire a second dismiss later, and
        // the listener runs only after the popup has been told to close.
        findViewById<AppCompatTextView>(R.id.commitTv).setOnClickListener {
            if (!NotClickDoubleUtil.isFastDoubleClick()) {
                // This repeats the dismiss guard, so that againTryCount is not called while the
                // popup stays open during the animation.
                if (isMp4PlayComplete) {
                    disposableCountTime()
                    dismiss()
                    listener?.againTryCount()
                }
            }
        }
        findViewById<ConstraintLayout>(R.id.mDialogView).setClickNotDoubleListener {
            dismiss()
        }

        // The button label uses lotteryNum, the number of draws in this attempt, and not the
        // number of wins.
        findViewById<AppCompatTextView>(R.id.commitTv).text = context.getString(R.string.str_wishing_format, lotteryResult.lotteryNum)

        showResult()
    }

    /**
     * Holds the seconds left in the loss countdown and is reset to 10 each time startTimeCount
     * runs.
     */
    var waitTime = 10

    private fun showResult() {
        // Any winNum above zero counts as a win; zero or a negative value takes the loss branch.
        if (lotteryResult.winNum > 0) {
            // 中奖了
            showSuccessInfo()
            if (isShowSucMp4) {
                findViewById<Mp4AlphaPlayView>(R.id.mp4AlphaPlayViewSuc).visibility = View.VISIBLE
                // If a delay helper already exists, its pending work is disposed first so earlier
                // delayed blocks do not run along with the new ones.
                if (delayTimeUtil == null) {
                    delayTimeUtil = DelayTimeUtil()
                } else {
                    delayTimeUtil?.disposedTime()
                }
                isMp4PlayComplete = false
                findViewById<Mp4AlphaPlayView>(R.id.mp4AlphaPlayViewSuc).playAlphaMp4Anim("https://cdn.example/himg/choujiang/xychenggong.mp4.zip", 0, false, object : Mp4AlphaPlayView.MP4IPlayerAction{
                    override fun startAction() {

                    }
                    override fun onDownLoadSuc(isSuc: Boolean) {

                    }
                    // When the animation ends, the popup is unblocked and the success views are
                    // shown again with the background visible.
                    override fun onComplete(isNormal: Boolean) {
                        isMp4PlayComplete = true
                        showSucView()
                    }
                }, false)
                // At 520 the success views appear with the background left invisible, and the
                // finished animation brings it back later. The 5000 step unblocks closing even if
                // onComplete never arrives.
                delayTimeUtil?.delayTime(520) {
                    showSucView(false)
                }
                delayTimeUtil?.delayTime(1100) {
                    findViewById<AppCompatImageView>(R.id.iv_mp4_end_suc_bg)?.visibility = View.VISIBLE
                }
                delayTimeUtil?.delayTime(5000) {
                    isMp4PlayComplete = true
                }
            } else {
                // Without the animation the popup can be closed at once and the full success
                // layout is shown straight away.
                isMp4PlayComplete = true
                findViewById<Mp4AlphaPlayView>(R.id.mp4AlphaPlayViewSuc).visibility = View.GONE
                showSucView()
            }
        } else {
            // 未中奖
            isMp4PlayComplete = true
            showFailInfo()
            showFailView()
        }
    }

    /**
     * Uses INVISIBLE instead of GONE for the background so it still takes up its space while
     * hidden during the animation.
     */
    private fun showCommonView(isShowBgView: Boolean = true) {
        findViewById<ImageView>(R.id.iv_bg).visibility = if (isShowBgView) View.VISIBLE else View.INVISIBLE
        findViewById<ImageView>(R.id.closeBtn).visibility = View.VISIBLE
        findViewById<ImageView>(R.id.giftImg).visibility = View.VISIBLE
        findViewById<AppCompatTextView>(R.id.commitTv).visibility = View.VISIBLE
        findViewById<TextView>(R.id.giftTipTv).visibility = View.VISIBLE
    }

    private fun showSucView(isShowBgView: Boolean = true) {
        showCommonView(isShowBgView)
        // The title image is hidden when the success animation is used, and shown only on the
        // plain win screen.
        findViewById<ImageView>(R.id.iv_title_bg).visibility = if (!isShowSucMp4) View.VISIBLE else View.GONE
        findViewById<TextView>(R.id.giftLabelSuccessTv1).visibility = View.VISIBLE
        findViewById<LinearLayout>(R.id.giftLabelSuccessLL).visibility = View.VISIBLE
        findViewById<TextView>(R.id.giftLabelFailTv).visibility = View.GONE
    }
    private fun showSuccessInfo() {
        // A win has no auto-close, so any countdown that is still running is stopped here.
        disposableCountTime()
        // 底部中奖信息
        findViewById<TextView>(R.id.giftTipTv).text = context.getString(R.string.package_in_gift)
        findViewById<TextView>(R.id.giftLabelSuccessTv1).text = context.getString(R.string.str_wishing_format1, lotteryResult.giftName, lotteryResult.winNum)
        findViewById<TextView>(R.id.giftLabelSuccessTv2).text = Utils.getFormatNumber(lotteryResult.winDiamondWorth)
        // Only 1, 10 and 50 get their own text colour and background; any other lotteryNum keeps
        // the button style from the layout.
        when (lotteryResult.lotteryNum) {
            1 -> {
                findViewById<AppCompatTextView>(R.id.commitTv).setTextColor(Color.parseColor("#ffffff"))
                findViewById<AppCompatTextView>(R.id.commitTv).setBackgroundResource(R.mipmap.ic_love_wishing_count_1)
            }
            10 -> {
                findViewById<AppCompatTextView>(R.id.commitTv).setTextColor(Color.parseColor("#32277B"))
                findViewById<AppCompatTextView>(R.id.commitTv).setBackgroundResource(R.mipmap.ic_love_wishing_count_10)
            }
            50 -> {
                findViewById<AppCompatTextView>(R.id.commitTv).setTextColor(Color.parseColor("#983C00"))
                findViewById<AppCompatTextView>(R.id.commitTv).setBackgroundResource(R.mipmap.ic_love_wishing_count_50)
            }
        }
        val giftImg = findViewById<ImageView>(R.id.giftImg)
        ImageUtil.loadImg(context, giftImg, lotteryResult.giftIconUrl)
        // Passes 1f on a win, while showFailInfo passes 0f for the same gift image.
        ViewUtil.setGray(findViewById<ImageView>(R.id.giftImg), 1f)
        findViewById<ImageView>(R.id.iv_bg).setImageResource(R.mipmap.icon_love_wishing_success)
        findViewById<ImageView>(R.id.iv_title_bg).setImageResource(R.mipmap.icon_love_wishing_success_tv)
    }

    private fun showFailView() {
        showCommonView()
        // On a loss the title image is always visible, because there is no animation to replace
        // it.
        findViewById<ImageView>(R.id.iv_title_bg).visibility = View.VISIBLE
        findViewById<TextView>(R.id.giftLabelSuccessTv1).visibility = View.GONE
        findViewById<LinearLayout>(R.id.giftLabelSuccessLL).visibility = View.GONE
        findViewById<TextView>(R.id.giftLabelFailTv).visibility = View.VISIBLE
    }
    private fun showFailInfo() {
        // 底部显示倒计时
        startTimeCount()
        findViewById<TextView>(R.id.giftLabelFailTv).text = context.getString(R.string.str_wishing_no_format, lotteryResult.costDiamondNum)

        when (lotteryResult.lotteryNum) {
            1 -> {
                findViewById<AppCompatTextView>(R.id.commitTv).setTextColor(Color.parseColor("#ffffff"))
                findViewById<AppCompatTextView>(R.id.commitTv).setBackgroundResource(R.mipmap.ic_love_wishing_count_1)
            }
            10 -> {
                findViewById<AppCompatTextView>(R.id.commitTv).setTextColor(Color.parseColor("#32277B"))
                findViewById<AppCompatTextView>(R.id.commitTv).setBackgroundResource(R.mipmap.ic_love_wishing_count_10)
            }
            50 -> {
                findViewById<AppCompatTextView>(R.id.commitTv).setTextColor(Color.parseColor("#983C00"))
                findViewById<AppCompatTextView>(R.id.commitTv).setBackgroundResource(R.mipmap.ic_love_wishing_count_50)
            }
        }
        val giftImg = findViewById<ImageView>(R.id.giftImg)
        ImageUtil.loadImg(context, giftImg, lotteryResult.giftIconUrl)
        ViewUtil.setGray(findViewById<ImageView>(R.id.giftImg), 0f)
        findViewById<ImageView>(R.id.iv_bg).setImageResource(R.mipmap.icon_love_wishing_failure)
        findViewById<ImageView>(R.id.iv_title_bg).setImageResource(R.mipmap.icon_love_wishing_failure_tv)
    }

    private var disposable: Disposable? = null
    private fun startTimeCount() {
        disposableCountTime()
        // Example: the label shows 10 at once, then 9, 8 and so on once a second; after ten ticks
        // it reaches 0, the subscription is disposed and the popup closes.
        waitTime = 10
        showTimeCountTv(waitTime)
        disposable = Observable.interval(1, TimeUnit.SECONDS)
            .compose(RxUtil.scheduler())
            .subscribe {
                waitTime--
                showTimeCountTv(waitTime)
                // Uses <= so that the timer also stops if waitTime was already zero or negative
                // when a tick arrives.
                if (waitTime <= 0) {
                    disposable?.dispose()
                    disposable = null
                    onTimeEnd()
                }
            }
    }

    private fun showTimeCountTv(time: Int) {
        findViewById<TextView>(R.id.giftTipTv).text = context.getString(R.string.str_wishing_countdown, time)
    }

    /**
     * Can be called when no countdown exists; it then does nothing. This lets win, commit and
     * dismiss all call it without checking first.
     */
    private fun disposableCountTime() {
        if (disposable != null) {
            disposable?.dispose()
            disposable = null
        }
    }

    private fun onTimeEnd() {
        dismiss()
    }

    /**
     * Returns early while the animation is blocking, so the timers are left running. They are
     * cancelled only after a dismiss that goes through, so no tick or delayed block touches the
     * views after the popup closes.
     */
    override fun dismiss() {
        if (!isMp4PlayComplete) {
            return
        }
        super.dismiss()
        disposableCountTime()
        delayTimeUtil?.disposedTime()
    }
}
