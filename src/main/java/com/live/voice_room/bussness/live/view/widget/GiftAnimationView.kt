/*
 * Shows gifts sent in a live room in two independent pipelines. In the first, showGift2 queues
 * each notice, a 20 ms timer moves the head of the queue into the on-screen banner list
 * (ll_gifts), and a second 20 ms loop counts up the combo number on banners registered in
 * view_giftNotice. In the second pipeline, notices that carry an animationUrl go to
 * bigGiftDataList, and the removal timer plays them full screen one at a time under the
 * isPlayBigGift flag, with a 5 s download timeout. init() must be called to start the timers, and
 * detaching disposes them and unregisters from EventBus.
 */
package com.live.voice_room.bussness.live.view.widget

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.content.Context
import android.os.Handler
import android.os.Looper
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.view.animation.TranslateAnimation
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout

import com.privador.library.util.common.LogUtil
import com.privador.library.util.common.RTLUtils
import com.privador.library.util.common.ViewUtil
import com.privador.library.util.glide.ImageUtil
import com.privador.library.util.rx.RxUtil
import com.live.voice_room.R
import com.live.voice_room.bussness.live.data.imresult.AudienceEnterNotice
import com.live.voice_room.bussness.live.data.imresult.GiftNotice
import com.live.voice_room.bussness.live.manager.LiveRoomManager
import com.live.voice_room.bussness.live.manager.LiveSettingManager
import com.live.voice_room.bussness.live.presenter.LivePresenter
import com.live.voice_room.bussness.live.view.dialog.gift.GiftDialogShowBus
import com.live.voice_room.bussness.live.view.dialog.gift.NumberAnim
import com.live.voice_room.common.GiftUtils
import com.live.voice_room.common.widget.Mp4AlphaPlayView
import com.live.voice_room.util.Utils

import io.reactivex.Flowable
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers

import java.util.concurrent.TimeUnit

import kotlinx.android.synthetic.main.widget_live_gift_animation.view.*

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * 礼物动画
 */

class GiftAnimationView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : ConstraintLayout(context, attrs, defStyleAttr) {
    /**
     * Reset to 0 whenever ll_gifts is empty. It is lowered by one, animTime after each banner
     * removal, and the queue consumer only lets a new banner in while it is below 2.
     */
    private var giftCount: Int = 0

    /**
     * 礼物动画轮询线程
     */
    private var giftNoticeThread: Disposable? = null
    /**
     * Handle of the timer that expires idle banners and drives the full-screen animation queue.
     */
    private var remove_gift_disposable: Disposable? = null
    /**
     * 间隔
     */
    private var intervalTime: Long = 20
    /**
     * 全局礼物队列，用来判断每次显示哪一个礼物
     */
    private val giftNotices = mutableListOf<GiftNotice>()
    /**
     * Duration in ms of the banner slide-in, the background sweep on combo updates, and the delay
     * before giftCount is decremented after a removal.
     */
    private var animTime: Long = 400
    private var anim_dispoable: Disposable? = null
    /**
     * Combo banners whose count is still advancing, each mapped to its latest notice. The
     * animation loop walks only these views, and removal from the map stops a banner's counting.
     */
    private val view_giftNotice = HashMap<View, GiftNotice>()
    /**
     * Time of the last banner taken from the queue, compared with min_time to space out new
     * banners.
     */
    private var last_time: Long = 0
    /**
     * Minimum gap in ms between two banners leaving the queue, unless a matching combo banner or
     * at most one banner is on screen.
     */
    private val min_time = 300
    /**
     * Main-looper Handler, created on first access only.
     */
    private val mMainHandler: Handler by lazy {
        Handler(Looper.getMainLooper())
    }

    /**
     * Inflates the layout and registers for EventBus here, so unregistering in
     * onDetachedFromWindow pairs with construction rather than with attach.
     */
    init {
        inflate(context, R.layout.widget_live_gift_animation, this)
        // 礼物显示区域EventBus
        EventBus.getDefault().register(this)
    }

    /**
     * Disposes every timer so no callbacks touch this view after detach, then unregisters from
     * EventBus.
     */
    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        giftNoticeThread?.dispose()
        remove_gift_disposable?.dispose()
        anim_dispoable?.dispose()
        bigAnimLoadMaxTimeDisposable?.dispose()
        // EventBus 解除注册
        EventBus.getDefault().unregister(this)
    }

    /**
     * Starts the three 20 ms timers. Until this is called, queued notices are never shown and big
     * animations never play.
     */
    fun init() {


        /////////////////////////////////////礼物数据显示 begin /////////////////////////////////
        /**
         * 取出队列中的数据，按时间间隔逐条显示
         */
        giftNoticeThread = Observable.interval(intervalTime, TimeUnit.MILLISECONDS)
                .compose(RxUtil.scheduler())
                .subscribe(giftNoticeConsumer())

        /////////////////////////////////////礼物数据显示 end /////////////////////////////////
        remove_gift_disposable = Observable.interval(intervalTime, TimeUnit.MILLISECONDS)
                .compose(RxUtil.scheduler())
                .subscribe {
                    // Counts elapsed time in 20 ms steps, matching intervalTime. The modulo check
                    // below fires every 600 ms, for example at sums of 600, 1200 and 1800.
                    playerBigGiftSumTime += 20
                    // Expires the oldest banner only when no notices are waiting. Its
                    // tv_time_interval timestamp, refreshed on every combo step, must be more than
                    // 4000 + 1100 = 5100 ms old.
                    if (ll_gifts.childCount > 0) {
                        // Every banner added by showGift receives this Long tag before it lands in
                        // ll_gifts, so the cast holds for those children.
                        val time: Long = ll_gifts.getChildAt(0).getTag(R.id.tv_time_interval) as Long
                        if (giftNotices.isEmpty() && System.currentTimeMillis() - time > 4000 + 1100) {
                            removeGiftView(0)
                        }
                    }

                    // Nothing else to do on this tick when no full-screen animation is pending.
                    if (bigGiftDataList.isEmpty())
                        return@subscribe

                    // Full-screen work is considered only on the 600 ms boundary, not on every 20
                    // ms tick.
                    if (playerBigGiftSumTime % playerBigGiftIntervalTime == 0L) {
                        if (!isPlayBigGift) {
                            LogUtil.iNotToFile("test", "原：队列中的大礼物IM消息数 = ${bigGiftDataList.size}")//查看动画消息的缓存上限情况
                        }

                        //队列超过10条时，删除其中部分消息
                        while (bigGiftDataList.size > 10) {
                            bigGiftDataList.removeAt(9)
                            bigGiftDataList.removeAt(7)
                            bigGiftDataList.removeAt(5)
                            bigGiftDataList.removeAt(3)
                            bigGiftDataList.removeAt(1)
                        }


                        // The head of the list is the candidate to play. It stays in the list
                        // until removeBigGift removes it.
                        val giftNotice = bigGiftDataList.get(0)
                        //判断大礼物是否在播放
                        if (isPlayBigGift) {//播放中
                            if (bigGiftDataList.size == 0 && giftNotice.batterEffect == 1) {//队列中没有大礼物且有一个正在连击的礼物
                                LogUtil.iNotToFile("队列中的大礼物IM消息已播放完毕，动画播放总数清零 = 0")
                            }
                        } else {//未播放中
                            //播礼物动画
                            if (giftNotice.animationUrl.endsWith(".mp4.zip") || giftNotice.animationUrl.endsWith(".mp4")) {
                                playMp4Anim(giftNotice)
                            } else if (giftNotice.animationUrl.endsWith(".zip")) {
                                playFlashAnim(giftNotice)
                            } else {
                                removeBigGift(giftNotice)
                            }
                        }
                    }
                }
        /////////////////////////////////////动画显示 begin /////////////////////////////////
        /**
         * 动画显示
         */
        anim_dispoable = Observable.interval(intervalTime, TimeUnit.MILLISECONDS)
                .compose(RxUtil.scheduler())
                .subscribe {
                    // Iterates a snapshot of the keys because entries can be removed from
                    // view_giftNotice inside the loop.
                    val views = view_giftNotice.keys.toList()
                    val giftNotices = view_giftNotice.values
                    views.size
                    val size = views.size
                    if (size > 0) {
                        var i = 0
                        do {
                            i++
                            val view: View = views[i - 1]
                            val notice = giftNotices.iterator().next()
                            // The notice shown on a banner is read from its hotTag, which showGift
                            // overwrites with the newest notice of the combo.
                            val giftNotice = view.getTag(R.id.hotTag) as GiftNotice
                            if (giftNotice.batterEffect == 1) {
                                LogUtil.e("gift", "1 giftNotice.batterInitNum = " + giftNotice.batterInitNum + ", giftNotice.batterNum = " + giftNotice.batterNum)
                                LogUtil.e("tt", "礼物名称 = ${giftNotice.giftName}, 送礼人 = ${giftNotice.giveNickname}")
                            }
                            // Refreshes the banner's timestamp on every pass while it is still
                            // counting, so the expiry timer cannot remove it mid-combo.
                            view.setTag(R.id.tv_time_interval, System.currentTimeMillis())
                            val fl_bg: View? = view.findViewById(R.id.fl_bg)
                            val iv_bg: ImageView? = view.findViewById(R.id.iv_bg)
                            val iv_head: ImageView? = view.findViewById(R.id.iv_head)
                            val tv_name: TextView? = view.findViewById(R.id.tv_name)
                            val tv_send: TextView? = view.findViewById(R.id.tv_send)
                            val iv_gift: ImageView? = view.findViewById(R.id.iv_gift)
                            val iv_gift2: ImageView? = view.findViewById(R.id.iv_gift2)
                            val ll_gift_number: LinearLayout? = view.findViewById(R.id.ll_gift_number)
                            val ll_combo_number: LinearLayout? = view.findViewById(R.id.ll_combo_number)


                            // Mystery-man senders get the hidden-person label and a fixed avatar
                            // instead of their nickname and avatar.
                            if (giftNotice.isMysteryMan) {
                                tv_name?.text = context.getString(R.string.str_hide_person)
                                iv_head?.setImageResource(R.mipmap.ic_mystery_man_avatar)
                            } else {
                                tv_name?.text = giftNotice.giveNickname
                                ImageUtil.loadCircleImg(context, iv_head, giftNotice.giveHeadimgUrl)
                            }
                            tv_send?.text = context.getString(R.string.give_to) + giftNotice.giftName
                            ImageUtil.loadImg(context, iv_gift, giftNotice.iconUrl)
                            ImageUtil.loadImg(context, iv_gift2, giftNotice.iconUrl)
                            // A baseNum above 1 swaps to the second gift icon and narrows the name
                            // and action text from 150 dp to 90 dp to make room.
                            val isBaseNum = giftNotice.baseNum > 1
                            iv_gift?.visibility = if (isBaseNum) View.GONE else View.VISIBLE
                            iv_gift2?.visibility = if (isBaseNum) View.VISIBLE else View.GONE
                            tv_name?.maxWidth = ViewUtil.dip2px(if (isBaseNum) 90F else 150F)
                            tv_send?.maxWidth = ViewUtil.dip2px(if (isBaseNum) 90F else 150F)
                            // Keeps the largest diamondNumTotal seen for this banner, so the value
                            // passed to the number and background styling never drops during a
                            // combo.
                            var diamond: Int? = view.getTag(R.id.tv_diamond) as Int?
                            if (diamond == null) {
                                diamond = giftNotice.diamondNumTotal
                            } else {
                                diamond = Math.max(diamond, giftNotice.diamondNumTotal)
                            }
                            view.setTag(R.id.tv_diamond, diamond)
                            if (giftNotice.batterEffect == 1) {
                                LogUtil.e("gift", "2 giftNotice.batterInitNum = " + giftNotice.batterInitNum + ", giftNotice.batterNum = " + giftNotice.batterNum)
                            }
                            GiftUtils.setNumber(context, fl_bg, iv_bg, ll_gift_number, diamond, giftNotice.baseNum, giftNotice.baseNum > 1)

                            // The stored displayed count. It falls back to batterInitNum when
                            // absent. showGift seeds it with 0 when the initial value is 1.
                            var number: Int = view.getTag(R.id.numberTv)
                                    as Int? ?: giftNotice.batterInitNum

                            // The largest combo target recorded so far for this banner.
                            val maxTag: Int? = view.getTag(R.id.ageBar) as Int?


                            var max = giftNotice.batterInitNum + giftNotice.batterNum - 1



                            // Merges with the stored target so a later notice with a smaller total
                            // cannot shrink the count the banner is heading for.
                            max = if (maxTag == null) {
                                max
                            } else Math.max(maxTag, max)


                            // The count is past the target, so the combo is finished. The banner
                            // stops counting but stays on screen until the expiry timer removes
                            // it.
                            if (number > max) {//整个连击的流程结束
                                view_giftNotice.remove(view)
                            } else if (number == max && giftNotice.numbers.contains(number)) {
                                view_giftNotice.remove(view)
                            } else {
                                // Records the value being processed. The equality check above uses
                                // it to tell a finished combo from the first arrival at max.
                                giftNotice.numbers.add(number)
                                val init_number = if (number == 0) 1 else number
                                if (giftNotice.batterEffect == 1)
                                    LogUtil.e("test", "礼物连击数（初始值）= $init_number")
                                // The step grows with the count so large combos catch up quickly.
                                // From 45 the step is 2, giving 47. From 150 the step is 10,
                                // giving 160, which the cap below then limits to max.
                                val number_plus: Int = when {
                                    number < 10 -> {//值越小，逐条加的幅度越小；值越大，跳跃值可以越大
                                        1
                                    }
                                    number < 50 -> {
                                        2
                                    }
                                    number < 100 -> {
                                        5
                                    }
                                    number < 200 -> {
                                        10
                                    }
                                    number < 500 -> {
                                        30
                                    }
                                    else -> {
                                        100
                                    }
                                }

                                //礼物连击值标记（按上面的圈定条件，计算出值，赋予TAG）
                                number += number_plus
                                number = Math.min(number, max)//不超过最大连击值


                                if (giftNotice.batterEffect == 1) {
                                    LogUtil.e("test", "礼物连击数（调整值）= $number, 最大连击值 = $max, , 礼物名称 = ${giftNotice.giftName}")
                                }

                                //礼物连击标记
                                GiftUtils.setComboNumber(context, ll_combo_number, diamond, number)
                                // Pops the combo number. The new value is written back to numberTv
                                // only when the pop animation ends, so ticks before then still
                                // read the previous value.
                                val numberAnim = NumberAnim()
                                val animationSet = numberAnim.showAnimator(ll_combo_number)
                                animationSet.addListener(object : Animator.AnimatorListener {

                                    override fun onAnimationStart(animation: Animator?) {
                                    }

                                    override fun onAnimationEnd(animation: Animator?) {
                                        numberAnim.clear()
                                        view.setTag(R.id.numberTv, number)
                                    }

                                    override fun onAnimationCancel(animation: Animator?) {
                                    }

                                    override fun onAnimationRepeat(animation: Animator?) {
                                    }
                                })
                                animationSet.start()
                                // Stores the merged target so later passes and later notices
                                // compare against it.
                                view.setTag(R.id.ageBar, max)
                                // Refreshes the expiry timestamp after a visible count change.
                                view.setTag(R.id.tv_time_interval, System.currentTimeMillis())


                                //背景平移动画
                                if (giftNotice.diamondNumTotal > 96) {
                                    // Slides iv_bg from 0 to 1.5 times the parent width along X
                                    // over animTime, giving a single sweep across the banner.
                                    val translateAni = TranslateAnimation(Animation.RELATIVE_TO_PARENT, 0f,
                                            Animation.RELATIVE_TO_PARENT, 1.5f, Animation.RELATIVE_TO_PARENT, 0f,
                                            Animation.RELATIVE_TO_PARENT, 0f)
                                    translateAni.duration = animTime
                                    translateAni.repeatCount = 0
                                    translateAni.repeatMode = Animation.REVERSE
                                    translateAni.setAnimationListener(object : Animation.AnimationListener {
                                        override fun onAnimationStart(animation: Animation) {
                                        }

                                        override fun onAnimationEnd(animation: Animation) {
                                        }

                                        override fun onAnimationRepeat(animation: Animation) {
                                        }
                                    })
                                    if (iv_bg != null) {
                                        iv_bg.startAnimation(translateAni)
                                    }
                                }

                            }
                        } while (i < size)
                    }
                }

        /////////////////////////////////////动画显示 end /////////////////////////////////
    }

    /**
     * Drops the notice when the activity is not resumed while in a live room, when the
     * clear-screen view is shown, or in concise mode. Because && binds tighter than ||,
     * clear-screen blocks on its own.
     */
    fun showGiftAnimation(giftNotice: GiftNotice) {
        if (!LivePresenter.liveActivityIsResume && LiveRoomManager.instance.isLiveRoom || LiveSettingManager.instance.isShowClearScreenView) {
            //还没进直播间，直播间已经被销毁，退出直播间，清屏 - 直接返回
            return
        }
        if (LiveSettingManager.instance.conciseMode)
            return

        showGift2(giftNotice)
    }

    /**
     * Queues the notice for the banner pipeline unless isPrank is 1. Independently, it queues the
     * notice for full-screen playback whenever animationUrl is non-empty, so a prank gift can
     * still get the full-screen animation.
     */
    fun showGift2(giftNotice: GiftNotice) {
        if (giftNotice.isPrank != 1)
            this.giftNotices.add(giftNotice)
        if (giftNotice.animationUrl.isNotEmpty())
            bigGiftDataList.add(giftNotice)     //全屏礼物动画
    }

    /**
     * Places one notice on screen. It reuses the banner whose idTv tag equals a non-empty
     * sameBatterId, or it builds a new banner. Standalone gifts (batterNum 0) and combo gifts use
     * different layouts.
     */
    fun showGift(giftNotice: GiftNotice) {

        // An empty list means no banner is pending removal, so the counter is re-based.
        if (ll_gifts.childCount == 0) {
            giftCount = 0
        }

        // 组装礼物View
        var view: View? = null

        /// 每次操作都根据当前在屏中的礼物，找出与当前递过来的礼物相同的额view
        val childCount = ll_gifts.childCount
        var childView: View?
        if (childCount > 0) {
            for (i in 0 until childCount) {
                childView = ll_gifts.getChildAt(i)
                var batterId: String
                if (childView.getTag(R.id.idTv) != null) {
                    batterId = childView.getTag(R.id.idTv) as String
                    if (batterId != "" && batterId == giftNotice.sameBatterId) {
                        view = childView
                        break
                    }
                }
            }
        }

        // When the notice starts a new banner, older banners are removed until one remains, so at
        // most two are on screen after the new one is added.
        if (view == null) {
            while (ll_gifts.childCount > 1) {//只显示一个
                removeGiftView(0)
            }
        }

        // A standalone gift always inflates a fresh banner, even if a matching one was found. This
        // banner gets no hotTag and is not put in view_giftNotice, so the combo loop never touches
        // it.
        if (giftNotice.batterNum == 0) {//独立礼物
            view = inflate(context, R.layout.item_gift, null)
            view.setTag(R.id.idTv, giftNotice.sameBatterId)
            val fl_bg: FrameLayout = view.findViewById(R.id.fl_bg)
            val iv_bg: ImageView = view.findViewById(R.id.iv_bg)
            val iv_head: ImageView = view.findViewById(R.id.iv_head)
            val tv_name: TextView = view.findViewById(R.id.tv_name)
            val tv_send: TextView = view.findViewById(R.id.tv_send)
            val iv_gift: ImageView = view.findViewById(R.id.iv_gift)
            val ll_gift_number: LinearLayout = view.findViewById(R.id.ll_gift_number)

            if (giftNotice.isMysteryMan) {
                tv_name.text = context.getString(R.string.str_hide_person)
                iv_head.setImageResource(R.mipmap.ic_mystery_man_avatar)
            } else {
                tv_name.text = giftNotice.giveNickname
                ImageUtil.loadCircleImg(context, iv_head, giftNotice.giveHeadimgUrl)
            }
            tv_send.text = context.getString(R.string.give_to) + giftNotice.giftName
            ImageUtil.loadImg(context, iv_gift, giftNotice.iconUrl)
            // Standalone banners always pass true as the last argument, unlike combo banners,
            // which pass baseNum > 1.
            GiftUtils.setNumber(context, fl_bg, iv_bg, ll_gift_number, giftNotice.diamondNumTotal, giftNotice.baseNum, true)
            ll_gifts.addView(view)

            // Slides the banner in from 500 px off the start edge: from the right in RTL layouts,
            // otherwise from the left.
            val translationX = ObjectAnimator.ofFloat(view, "translationX", if (RTLUtils.isRTL()) 500F else -500F, 0F)
            val animatorSet = AnimatorSet()
            animatorSet.playTogether(translationX)
            animatorSet.duration = animTime
            animatorSet.start()

            val translateAni = TranslateAnimation(Animation.RELATIVE_TO_PARENT, 0f,
                    Animation.RELATIVE_TO_PARENT, 1.5f, Animation.RELATIVE_TO_PARENT, 0f,
                    Animation.RELATIVE_TO_PARENT, 0f)
            translateAni.duration = 500L
            translateAni.repeatCount = 0
            translateAni.repeatMode = Animation.REVERSE
            iv_bg.startAnimation(translateAni)
            // Timestamp used by the expiry check in the removal timer.
            view.setTag(R.id.tv_time_interval, System.currentTimeMillis())
        } else {//连击礼物


            /// 判断是否有已在屏幕中显示的礼物
            var isNew = false
            if (view == null) {
                /// 此处是当前礼物相关的控件没有在屏幕中出现，所以先创建一个新的，给出动画
                isNew = true
                // A new combo banner starts with the reused idTv key and an initial count. An
                // initial value of 1 is stored as 0 so the first counting step shows 1.
                view = inflate(context, R.layout.item_gift_combo, null)
                view.setTag(R.id.idTv, giftNotice.sameBatterId)
                var number = giftNotice.batterInitNum
                view.setTag(R.id.numberTv, if (number == 1)//如果初始值为1，按0处理
                    0 else number)

                ll_gifts.addView(view)
                val fl_bg: View? = view.findViewById(R.id.fl_bg)
                val iv_bg: ImageView? = view.findViewById(R.id.iv_bg)
                val iv_head: ImageView? = view.findViewById(R.id.iv_head)
                val tv_name: TextView? = view.findViewById(R.id.tv_name)
                val tv_send: TextView? = view.findViewById(R.id.tv_send)
                val iv_gift: ImageView? = view.findViewById(R.id.iv_gift)
                val iv_gift2: ImageView? = view.findViewById(R.id.iv_gift2)
                val ll_gift_number: LinearLayout? = view.findViewById(R.id.ll_gift_number)
                val ll_combo_number: LinearLayout? = view.findViewById(R.id.ll_combo_number)

                if (giftNotice.isMysteryMan) {
                    tv_name?.text = context.getString(R.string.str_hide_person)
                    iv_head?.setImageResource(R.mipmap.ic_mystery_man_avatar)
                } else {
                    tv_name?.text = giftNotice.giveNickname
                    ImageUtil.loadCircleImg(context, iv_head, giftNotice.giveHeadimgUrl)
                }
                tv_send?.text = context.getString(R.string.give_to) + giftNotice.giftName
                ImageUtil.loadImg(context, iv_gift, giftNotice.iconUrl)
                ImageUtil.loadImg(context, iv_gift2, giftNotice.iconUrl)
                val isBaseNum = giftNotice.baseNum > 1
                iv_gift?.visibility = if (isBaseNum) View.GONE else View.VISIBLE
                iv_gift2?.visibility = if (isBaseNum) View.VISIBLE else View.GONE
                tv_name?.maxWidth = ViewUtil.dip2px(if (isBaseNum) 90F else 150F)
                tv_send?.maxWidth = ViewUtil.dip2px(if (isBaseNum) 90F else 150F)
                GiftUtils.setNumber(context, fl_bg, iv_bg, ll_gift_number, giftNotice.diamondNumTotal, giftNotice.baseNum, giftNotice.baseNum > 1)
            }

            // Always points the banner at the newest notice, so the counting loop uses the latest
            // totals.
            view?.setTag(R.id.hotTag, giftNotice)

            // A new banner joins the counting loop only after its slide-in ends, so the count does
            // not start moving while it is still entering. An existing banner joins at once.
            if (isNew) {
                //新礼物动画，数据发生变化
                val translationX = ObjectAnimator.ofFloat(view, "translationX", if (RTLUtils.isRTL()) 500F else -500F, 0F)
                val animatorSet = AnimatorSet()
                animatorSet.playTogether(translationX)
                animatorSet.duration = animTime
                animatorSet.start()
                animatorSet.addListener(object : Animator.AnimatorListener {
                    override fun onAnimationStart(animation: Animator) {
                    }

                    override fun onAnimationEnd(animation: Animator) {
                        // put replaces any earlier notice for the same view, so the map holds one
                        // entry per banner.
                        view?.let { view_giftNotice.put(it, giftNotice) }
                    }

                    override fun onAnimationCancel(animation: Animator) {
                    }

                    override fun onAnimationRepeat(animation: Animator) {
                    }
                })
            } else {
                //老礼物，后续数据
                view?.let { view_giftNotice.put(it, giftNotice) }
            }
            view?.setTag(R.id.tv_time_interval, System.currentTimeMillis())
        }
    }

    /**
     * Timeout for the current full-screen animation. Only one is kept, and starting a new
     * countdown disposes the old one.
     */
    private var bigAnimLoadMaxTimeDisposable: Disposable? = null
    /**
     * 开始倒计时，如果5s内加载不成功，移除该动画
     */
    private fun countDownLoadAnimTime(giftNotice: GiftNotice) {
        // Cancels a still-running earlier countdown so it cannot remove a different gift.
        if (bigAnimLoadMaxTimeDisposable?.isDisposed == false)
            bigAnimLoadMaxTimeDisposable?.dispose()

        // After 5000 ms, removes the gift and clears isPlayBigGift unless isLoadSuc was set by a
        // download callback, which frees the queue for the next animation.
        bigAnimLoadMaxTimeDisposable = Flowable.timer(5000, TimeUnit.MILLISECONDS)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    if (isLoadSuc) {
                        //成功得到响应，下载成功
                        return@subscribe
                    }
                    LogUtil.iNotToFile("下载超时移除礼物")
                    removeBigGift(giftNotice)
                }, { it.printStackTrace() })

    }


    //大礼物动画播放判断
    private fun playFlashAnim(giftNotice: GiftNotice?) {
        // Requires a non-empty URL and no animation already playing.
        if (giftNotice == null)
            return

        val animationUrl: String? = giftNotice?.animationUrl
        if (animationUrl.isNullOrEmpty() || isPlayBigGift)
            return

        // The check uses animationCode, not animationUrl. When it contains .zip, the method marks
        // playback as started and arms the 5 s timeout. With isLoadSuc left false, the timeout
        // later removes the gift. Otherwise the gift is dropped at once.
        if (giftNotice.animationCode.contains(".zip")) {
            isPlayBigGift = true
            val animName = Utils.getAnimName(giftNotice.animationUrl)
            isLoadSuc = false
            countDownLoadAnimTime(giftNotice)
            return
        }
        removeBigGift(giftNotice)
    }

    /**
     * Set by the MP4 player's download callback and read by the timeout to decide whether to drop
     * the gift. It is reset to false before each new animation.
     */
    private var isLoadSuc: Boolean = false
    /**
     * Full-screen player, created on first use and added to the activity's decor view so it draws
     * above the room content.
     */
    private var mMp4AlphaPlayView: Mp4AlphaPlayView? = null
    //大礼物动画播放判断
    private fun playMp4Anim(giftNotice: GiftNotice?) {
        if (giftNotice == null)
            return

        val animationUrl: String? = giftNotice?.animationUrl
        // Refuses to start while another full-screen animation holds isPlayBigGift.
        if (animationUrl.isNullOrEmpty() || isPlayBigGift)
            return

        isPlayBigGift = true
        isLoadSuc = false
        // The player is attached only when context is an AppCompatActivity whose decor view is a
        // ViewGroup. Elevation 1 raises it over siblings at elevation 0.
        if (mMp4AlphaPlayView == null) {
            mMp4AlphaPlayView = Mp4AlphaPlayView(context)
            mMp4AlphaPlayView?.elevation = 1F
            (context as? AppCompatActivity)?.window?.decorView?.let {
                (it as? ViewGroup)?.addView(mMp4AlphaPlayView)
            }
        }
        // The timeout is armed before playback, so a download that never reports success frees the
        // queue after 5 s.
        countDownLoadAnimTime(giftNotice)
        mMp4AlphaPlayView?.playAlphaMp4Anim(giftNotice.animationUrl, 0, false, object : Mp4AlphaPlayView.MP4IPlayerAction {
            override fun startAction() {
            }

            // Any completion, normal or not, removes the gift and releases the playing flag.
            override fun onComplete(isNormal: Boolean) {
                //正常退出（播放完成）
                removeBigGift(giftNotice)
            }

            // If the timeout already removed this gift from the list before the download finished,
            // the player is told it may not play.
            override fun onDownLoadSuc(isSuc: Boolean) {
                //下载成功
                isLoadSuc = true
                if (!bigGiftDataList.contains(giftNotice))
                    mMp4AlphaPlayView?.setCanPlay(false)
            }
        }, true)
    }

    /**
     * Always clears isPlayBigGift, even for null, so a failed or finished animation cannot block
     * the queue. Then it removes the notice from the pending list.
     */
    private fun removeBigGift(giftNotice: GiftNotice?) {
        isPlayBigGift = false
        if (null == giftNotice) {
            return
        }
        if (bigGiftDataList.contains(giftNotice))
            bigGiftDataList.remove(giftNotice)
    }

    /**
     * Runs every 20 ms and moves at most one notice from the queue to the screen per tick.
     */
    private fun giftNoticeConsumer(): Consumer<Long> {
        return Consumer {
            if (giftNotices.isEmpty()) {
                return@Consumer
            }
            var view: View? = null
            val giftNotice = giftNotices.get(0)
            // 查找屏幕中与队首礼物属于同一连击的礼物
            val childCount = ll_gifts.childCount
            var childGiftNotice: GiftNotice
            if (childCount > 0) {
                for (i in 0 until childCount) {
                    if ((ll_gifts.getChildAt(i).getTag(R.id.hotTag)) == null) {
                        continue
                    } else {
                        childGiftNotice = ll_gifts.getChildAt(i).getTag(R.id.hotTag) as GiftNotice
                    }
                    // A child continues the queued combo when giver, gift name and receiver all
                    // match, and the queued notice is neither a first hit (batterInitNum 1) nor
                    // standalone (batterNum 0).
                    if (childGiftNotice != null &&
                            childGiftNotice.giveUserId.equals(giftNotice.giveUserId) &&
                            childGiftNotice.giftName.equals(giftNotice.giftName) &&
                            childGiftNotice.receiveUserId.equals(giftNotice.receiveUserId) &&
                            giftNotice.batterInitNum != 1 && giftNotice.batterNum != 0
                    ) {//当前礼物是连击礼物
                        view = ll_gifts.getChildAt(i)
                        break
                    }
                }
            }
            // A continuation of an on-screen combo is shown immediately. Otherwise giftCount must
            // be below 2, and either 300 ms have passed since the last banner or at most one
            // banner is on screen. For example, with two banners shown 200 ms ago, the notice
            // waits.
            if (view != null || (giftCount < 2 && (System.currentTimeMillis() - last_time >= min_time || ll_gifts.childCount <= 1))) {
                if (giftNotices!!.size > 0) {
                    showGift(this.giftNotices.removeAt(0))
                    last_time = System.currentTimeMillis()
                }
            }
        }
    }


    /**
     * Removes the banner at index and takes it out of view_giftNotice so the counting loop stops
     * using it.
     */
    private fun removeGiftView(index: Int) {
        val childCount = ll_gifts.childCount
        if (childCount < 1) {
            return
        }
        val removeGiftView = ll_gifts.getChildAt(index)
        view_giftNotice.remove(removeGiftView)

        val outAnim: Animation = AnimationUtils.loadAnimation(context, R.anim.out_anim)
        // 设置移除动画
        outAnim.setAnimationListener(object : Animation.AnimationListener {
            override fun onAnimationStart(animation: Animation) {}
            override fun onAnimationRepeat(animation: Animation) {}
            override fun onAnimationEnd(animation: Animation) {
            }
        })
        // The exit animation is started and the view is removed in the same call.
        removeGiftView.startAnimation(outAnim)
        ll_gifts.removeViewAt(index)
        // Decrements giftCount only after animTime, so the slot stays occupied for the length of a
        // slide.
        this.postDelayed(Runnable { giftCount-- }, animTime)
    }


    /**
     * Enter notices are forwarded only while the live activity is resumed and clear-screen mode is
     * off. A null notice is ignored.
     */
    fun addEnterMessage(enterNotice: AudienceEnterNotice?) {
        if (enterNotice != null && LivePresenter.liveActivityIsResume && !LiveSettingManager.instance.isShowClearScreenView) {
            enterAnimLayout.addEnterMessage(enterNotice)
        }
    }


    /**
     * 通用消息提示
     */
    fun addNotifyMessage(notifyNotice: Any?) {
        // Same gating as enter messages, applied to generic notifications.
        if (notifyNotice != null && LivePresenter.liveActivityIsResume && !LiveSettingManager.instance.isShowClearScreenView) {
            notifyAnimLayout.addNotifyData(notifyNotice)
        }
    }


    /**
     * 礼物详情展示区域逻辑：礼物详情弹框（GiftDialog）出现上移，隐藏下移
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(giftDialogShowBus: GiftDialogShowBus) {
        // Moves the gift display area up by 57 dp over 200 ms while the gift dialog is shown, and
        // back to 0 when it is hidden.
        gsv_gift?.let { view ->
            view.animate()?.let {
                it.duration = 200
                it.translationY(
                        if (giftDialogShowBus.isShow) -ViewUtil.dp2px(57).toFloat()
                        else 0f
                )
                it.start()
            }
        }
    }

    /**
     * Stops the full-screen player if one was created. Otherwise it does nothing.
     */
    fun destroyMp4() {
        mMp4AlphaPlayView?.stopPlay()
    }

    /**
     * Shows or hides the full-screen player without stopping it. It has no effect before the first
     * MP4 gift creates the player.
     */
    fun showMp4View(isShow: Boolean) {
        mMp4AlphaPlayView?.visibility = if (isShow) View.VISIBLE else View.GONE
    }


    /**
     * True while a full-screen animation is in progress. It gates playMp4Anim and playFlashAnim
     * and is cleared only by removeBigGift.
     */
    private var isPlayBigGift = false

    /**
     * Running total of 20 ms ticks since init(), checked against the 600 ms interval.
     */
    private var playerBigGiftSumTime = 0L
    private var playerBigGiftIntervalTime = 600L
    /**
     * Full-screen animation queue. Entries are played from index 0, trimmed to at most 10, and
     * removed when they finish, time out or have an unsupported URL.
     */
    private val bigGiftDataList = mutableListOf<GiftNotice>()//大礼物存放数组

}
