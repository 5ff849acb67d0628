/*
 * Queues prank-gift effects and plays them one at a time on a full-screen overlay added over the
 * live room activity's content view. addAnim starts the first item at once and runs a 3-second
 * interval that plays each later queue head, then tears down the overlay and stops the timer when
 * the queue is empty. Each effect flies an icon along a curve to the giver's seat avatar, then
 * vibrates, plays an MP4 burst centred on that seat and posts an event naming the giver. The
 * queue, overlay, timer and start point live on one shared singleton until onDestroy resets them.
 */
package com.live.voice_room.bussness.live.view.widget.wholewheatgift

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.animation.PropertyValuesHolder
import android.animation.ValueAnimator
import android.app.Activity
import android.content.Context
import android.graphics.Path
import android.graphics.PathMeasure
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.os.VibrationEffect
import android.os.Vibrator
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.animation.AccelerateInterpolator
import android.view.animation.LinearInterpolator
import android.widget.FrameLayout
import android.widget.ImageView

import com.privador.library.ActivityManager
import com.privador.library.util.common.ViewUtil
import com.privador.library.util.rx.RxUtil
import com.live.voice_room.R
import com.live.voice_room.bussness.live.manager.LiveRoomManager
import com.live.voice_room.bussness.live.manager.LiveVoiceLinkerManager
import com.live.voice_room.bussness.live.manager.LiveVoiceMarryManager
import com.live.voice_room.bussness.live.view.activity.LiveNewActivity
import com.live.voice_room.bussness.live.view.widget.voice.LiveVoiceLinkerView
import com.live.voice_room.common.widget.Mp4AlphaPlayView

import io.reactivex.Observable
import io.reactivex.disposables.Disposable

import java.util.concurrent.TimeUnit

import org.greenrobot.eventbus.EventBus

/**
 * 捣蛋礼物动画
 */
class JokeGiftAnim private constructor() {

    /**
     * Pending items in play order; the head is the next one the timer plays.
     */
    private val itemObjectList by lazy { ArrayList<JokeItemObject>() }
    /**
     * Non-null exactly while the interval timer is running; addAnim uses it to decide whether to
     * play immediately and whether to start a timer.
     */
    private var disposable: Disposable? = null
    /**
     * Created lazily by start and detached either when the timer finds the queue empty or in
     * onDestroy.
     */
    private var currAnimFrameLayout: FrameLayout? = null
    /**
     * Zero means not yet computed; addAnim fills both start coordinates on first use.
     */
    private var startAnimX = 0f
    private var startAnimY = 0f
    private var vibrator: Vibrator? = null
    /**
     * Reused output buffer for PathMeasure.getPosTan on every animation frame.
     */
    private var mCurrentPosition = FloatArray(2)

    /**
     * 加入动画队列，每3秒播放一个
     */
    fun addAnim(itemObject: JokeItemObject) {
        itemObjectList.add(itemObject)
        if (startAnimX == 0f) {
            // Start point is 100dp left of the right screen edge and 50dp above the bottom,
            // shifted down by the status bar height.
            startAnimX = ViewUtil.getScreenWidth().toFloat() - ViewUtil.dip2px(100f).toFloat()
            startAnimY =
                (ViewUtil.getScreenHeight().toFloat() - ViewUtil.dip2px(50f).toFloat()) + ViewUtil.getStatusBarHeight()
        }
        // Only the item just added is queued, so it plays now instead of waiting three seconds for
        // the first tick.
        if (disposable == null && itemObjectList.size <= 1) {
            start(itemObjectList[0])
            // start() may already have removed or cleared the queue
            if (itemObjectList.isNotEmpty()) {
                itemObjectList.removeAt(0)
            }
        }
        if (disposable == null) {
            disposable =
                Observable.interval(3000, TimeUnit.MILLISECONDS)
                    .compose(RxUtil.scheduler())
                    .subscribe {
                        // Each tick plays the head and then removes it, unless start already
                        // dropped or cleared it.
                        if (itemObjectList.isNotEmpty()) {
                            val head = itemObjectList[0]
                            start(head)
                            // Identity check, so a different item that has become the head after
                            // start removed or cleared entries is not dropped.
                            if (itemObjectList.isNotEmpty() && itemObjectList[0] === head) {
                                itemObjectList.removeAt(0)
                            }
                        } else {
                            // An empty queue at a tick ends the session: the overlay is detached
                            // and the timer stops, so the next addAnim starts fresh.
                            if (currAnimFrameLayout != null) {
                                currAnimFrameLayout?.removeAllViews()
                                (currAnimFrameLayout?.parent as? ViewGroup)?.removeView(
                                    currAnimFrameLayout
                                )
                                currAnimFrameLayout = null
                            }
                            disposable?.dispose()
                            disposable = null
                        }
                    }
        }
    }

    /**
     * 开始动画
     */
    fun start(itemObject: JokeItemObject) {
        // The overlay is created at most once per session and reused by every later item.
        if (currAnimFrameLayout == null) {
            val context = getLiveActivity()
            if (context == null) {
                // remove uses data-class equality, so it drops the first queued item with the same
                // giveUserId, not necessarily this instance.
                itemObjectList.remove(itemObject)
                return
            } else {
                currAnimFrameLayout = FrameLayout(context)
                currAnimFrameLayout?.layoutDirection = View.LAYOUT_DIRECTION_LTR
                val parentView = getParentView() ?: return
                parentView.addView(
                    currAnimFrameLayout,
                    FrameLayout.LayoutParams(
                        FrameLayout.LayoutParams.MATCH_PARENT,
                        FrameLayout.LayoutParams.MATCH_PARENT
                    )
                )
            }
        }
        // In a voice marry room whose state is 4, nothing plays and every pending item is
        // discarded.
        if (LiveRoomManager.instance.isVoiceMarryRoom()
            && (LiveVoiceMarryManager.instance.getCurrState() == 4)
        ) {
            itemObjectList.clear()
        } else {
            startAnim(itemObject)
        }
    }

    private fun getParentView(): ViewGroup? {
        val activity = getLiveActivity() ?: return null
        return activity.window.decorView.findViewById<View>(android.R.id.content) as ViewGroup
    }

    private fun getLiveActivity(): Activity? {
        return ActivityManager.getInstance().getActivityForClass(LiveNewActivity::class.java)
    }

    private fun startAnim(itemObject: JokeItemObject) {
        // Only the first seat position is used even when several match the giver; an empty list
        // means nothing plays.
        val targetList = calSetAnimList(itemObject)
        if (targetList.isNotEmpty()) {
            val animImgView = createImageView()
            val setAnimSet = startSingleAnim(animImgView, targetList[0])
            setAnimSet.addListener(object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator) {
                    // The flying icon is removed once its flight ends, so icons do not pile up in
                    // the reused overlay.
                    currAnimFrameLayout?.removeView(animImgView)
                }
            })
            setAnimSet.start()
            // 640ms after the flight starts, slightly before its 720ms end, the burst and
            // vibration begin; 1000ms after that, vibration stops and the event is posted.
            Handler(Looper.myLooper()!!).postDelayed({
                // Skips the burst if onDestroy has detached the overlay in the meantime.
                if (targetList.isEmpty() || currAnimFrameLayout == null) return@postDelayed
                startVibrator()
                startMp4Play(targetList[0])
                Handler(Looper.myLooper()!!).postDelayed({
                    vibrator?.cancel()
                    EventBus.getDefault()
                        .post(LiveVoiceLinkerView.PlayJokeEventBus(itemObject.giveUserId))
                }, 1000)
            }, 640)
        }
    }

    private fun startMp4Play(targetLocal: IntArray) {
        // The burst is centred 32dp right of and below the seat position.
        val centerX = targetLocal[0] + ViewUtil.dip2px(32f)
        val centerY = targetLocal[1] + ViewUtil.dip2px(32f)
        val mp4AlphaPlayView = Mp4AlphaPlayView(currAnimFrameLayout!!.context)
        val layoutParams = FrameLayout.LayoutParams(
            ViewUtil.dip2px(375f),
            ViewUtil.dip2px(375f)
        )
        // Margins place the 375dp square so its centre falls on that point; e.g. with
        // dip2px(32)=96 and dip2px(375)=1125, a seat at x=100 gives centre 196 and marginStart
        // 196-562=-366, so negative margins are expected.
        layoutParams.topMargin = centerY - (ViewUtil.dip2px(375f)) / 2
        layoutParams.marginStart = centerX - (ViewUtil.dip2px(375f)) / 2
        currAnimFrameLayout?.addView(
            mp4AlphaPlayView,
            layoutParams
        )
        mp4AlphaPlayView.playAlphaMp4Anim("https://img.cdn.example/himg/gift/prank/baozha.mp4.zip")
    }

    private fun createImageView(): View {
        val imageView = ImageView(currAnimFrameLayout?.context)
        imageView.setPadding(
            ViewUtil.dip2px(6f),
            ViewUtil.dip2px(6f),
            ViewUtil.dip2px(6f),
            ViewUtil.dip2px(6f)
        )
        imageView.setImageResource(R.mipmap.ic_live_joke)
        val layoutParams = FrameLayout.LayoutParams(
            ViewUtil.dip2px(40f),
            ViewUtil.dip2px(40f)
        )
        // This bottom-end placement only holds until the first animation frame, when the path
        // updates set x and y directly.
        layoutParams.gravity = Gravity.BOTTOM or Gravity.END
        layoutParams.bottomMargin = ViewUtil.dip2px(10f)
        layoutParams.marginEnd = ViewUtil.dip2px(60f)
        currAnimFrameLayout?.addView(imageView, layoutParams)
        return imageView
    }

    private fun startSingleAnim(sourceView: View, targetLocal: IntArray): AnimatorSet {

        val animTime = 720L

        // Both scale holders grow the icon to twice its size at mid-flight and return it to normal
        // by the end.
        val scanX =
            PropertyValuesHolder.ofFloat(
                "scaleX",
                1f,
                2f,
                1f
            )
        val scanY =
            PropertyValuesHolder.ofFloat(
                "scaleY",
                1f,
                2f,
                1f
            )
        // -720 degrees gives two full counter-clockwise turns over the flight.
        val rotation =
            PropertyValuesHolder.ofFloat("rotation", 0f, -720f)

        // The icon's top-left corner lands 12dp inside the seat position.
        val transEndX =
            targetLocal[0].toFloat() + ViewUtil.dip2px(12f)
        val transEndY =
            targetLocal[1].toFloat() + ViewUtil.dip2px(12f)
        val path = Path()
        path.moveTo(startAnimX, startAnimY)
        // The control point sits halfway along X at the target's height, so the curve bends toward
        // the target's row; e.g. start (980,2200) and end (300,500) give control (640,500).
        path.quadTo((startAnimX + transEndX) / 2f, transEndY, transEndX, transEndY)
        val pathMeasure = PathMeasure(path, false)
        // Animates distance along the path; each frame converts it to a point and moves the icon
        // there.
        val animValue = ValueAnimator.ofFloat(0f, pathMeasure.length)
        animValue.interpolator = LinearInterpolator()
        animValue.duration = animTime

        animValue.addUpdateListener { animation ->
            val value = animation.animatedValue as Float
            pathMeasure.getPosTan(value, mCurrentPosition, null)
            sourceView.x = mCurrentPosition[0]
            sourceView.y = mCurrentPosition[1]
        }

        val anim1 =
            ObjectAnimator.ofPropertyValuesHolder(
                sourceView,
                scanX,
                scanY,
                rotation
            )
        anim1.duration = animTime

        val animatorSet = AnimatorSet()
        // An AnimatorSet interpolator is applied to its child animators when the set starts, so
        // both the spin and the path motion accelerate, overriding the linear one set above.
        animatorSet.interpolator = AccelerateInterpolator()
        animatorSet.play(anim1).with(animValue)

        return animatorSet
    }

    /**
     * Collects seat positions for the giver: index 0 when the giver is the anchor, plus the entry
     * at the seat number of each linker whose user id matches.
     */
    private fun calSetAnimList(itemObject: JokeItemObject): List<IntArray> {
        val currLinerList = ArrayList<IntArray>()
        val allSetList = LiveVoiceLinkerManager.instance.getUserImgLocalList()
        if (itemObject.giveUserId == LiveRoomManager.instance.getAnchorId()) {
            currLinerList.add(allSetList[0])
        }
        val linerList = LiveVoiceLinkerManager.instance.getLinerList()
        for (item in linerList) {
            if (item.getUserId() == itemObject.giveUserId) {
                // The seat number is used directly as an index into the position list, so it must
                // be within that list's range.
                currLinerList.add(allSetList[item.getSeatNum()])
            }
        }
        return currLinerList
    }

    private fun startVibrator() {
        vibrator =
            currAnimFrameLayout?.context?.getSystemService(Context.VIBRATOR_SERVICE) as? Vibrator
        if (vibrator?.hasVibrator() == true) {
            // Below API 26 no vibration is requested, but stopping it later is harmless.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                vibrator?.vibrate(
                    VibrationEffect.createOneShot(
                        150,
                        VibrationEffect.DEFAULT_AMPLITUDE
                    )
                )
            }
        }
    }

    /**
     * Clears pending items, stops the timer and detaches the overlay.
     */
    fun onDestroy() {
        // Because the instance is a process-wide singleton, queue, overlay and timer would
        // otherwise carry over to the next room.
        itemObjectList.clear()
        if (currAnimFrameLayout != null) {
            currAnimFrameLayout?.removeAllViews()
            (currAnimFrameLayout?.parent as? ViewGroup)?.removeView(currAnimFrameLayout)
            currAnimFrameLayout = null
        }
        if (disposable != null) {
            disposable?.dispose()
            disposable = null
        }
    }

    /**
     * The instance is a mutable var and the companion getter reads it on every access, so
     * replacing it changes what callers get.
     */
    object HolderInstance {
        var instance: JokeGiftAnim = JokeGiftAnim()
    }

    companion object {
        val instance: JokeGiftAnim
            get() = HolderInstance.instance
    }

    /**
     * Equality and hashing depend only on giveUserId.
     */
    data class JokeItemObject(var giveUserId: Long)
}
