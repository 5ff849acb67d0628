/*
 * Queues gift images and flies copies of each one from a source position to seat positions, on a
 * full-size overlay FrameLayout added to the live room activity's content view. addAnim adds items
 * to a queue, plays the first at once when idle, then runs a 1600 ms timer that plays one queued
 * item per tick. When a tick finds the queue empty, the timer removes the overlay and stops
 * itself. start creates the overlay lazily. startAnim gets targets from calSetAnimList, reuses or
 * creates one ImageView per target, and starts one AnimatorSet per view together. onDestroy clears
 * the queue, stops the timer and removes the overlay.
 */
package com.live.voice_room.bussness.live.view.widget.wholewheatgift

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.animation.PropertyValuesHolder
import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.view.animation.AccelerateInterpolator
import android.widget.FrameLayout
import android.widget.ImageView

import com.privador.library.ActivityManager
import com.privador.library.util.common.ViewUtil
import com.privador.library.util.glide.ImageUtil
import com.privador.library.util.rx.RxUtil
import com.live.voice_room.bussness.live.manager.LiveRoomManager
import com.live.voice_room.bussness.live.manager.LiveVoiceLinkerManager
import com.live.voice_room.bussness.live.manager.LiveVoiceMarryManager
import com.live.voice_room.bussness.live.view.activity.LiveNewActivity

import io.reactivex.Observable
import io.reactivex.disposables.Disposable

import java.util.concurrent.TimeUnit

/**
 * The constructor is private, so the one shared object is reached through instance, which reads
 * HolderInstance.
 */
class WholeWheatGiftAnim private constructor() {
    companion object {
        val instance: WholeWheatGiftAnim
            get() = HolderInstance.instance
    }

    object HolderInstance {
        var instance = WholeWheatGiftAnim()
    }

    // 集合一次性播放动画
    data class ItemObject(
        var itemView: ItemView,
        var giveUserId: Long,
        var scanCoefficient: Float,
        var currLinkerUserIds: List<Long>
    )

    /**
     * vW and vH are the image size in pixels; location is the [x, y] start position, used both as
     * layout margins and as the origin for translation.
     */
    data class ItemView(
        var vW: Int,
        var vH: Int,
        var imgSrc: String,
        var location: IntArray
    )

    // 当前正在播放动画的画布
    private var currAnimFrameLayout: FrameLayout? = null
    /**
     * A non-null value means the drain timer is running, and addAnim uses it as its busy flag.
     */
    private var disposable: Disposable? = null
    /**
     * FIFO queue with the head at index 0; it is touched from addAnim, the timer tick, start and
     * onDestroy.
     */
    private val itemObjectList = java.util.ArrayList<ItemObject>()

    fun addAnim(itemObject: ItemObject) {
        itemObjectList.add(itemObject)
        // Only when idle with a single queued item does it play at once instead of waiting 1600
        // ms. Example: with an empty queue, adding A plays A and removes it. The timer's first
        // tick then finds the queue empty and tears down the overlay.
        if (null == disposable && itemObjectList.size <= 1) {
            start(itemObjectList[0])
            // start() may already have dropped or cleared the queue
            if (itemObjectList.isNotEmpty()) {
                itemObjectList.removeAt(0)
            }
        }
        // Each animation lasts 700 ms of movement plus 700 ms of fade, or 1400 ms, so the 1600 ms
        // period lets one item finish before the next starts.
        if (null == disposable) {
            disposable = Observable.interval(1600, TimeUnit.MILLISECONDS)
                .compose(RxUtil.scheduler())
                .subscribe {
                    if (itemObjectList.size > 0) {
                        val head = itemObjectList[0]
                        start(head)
                        // start may have removed the head (no activity) or cleared the queue.
                        // Removing only when the same object is still at index 0 keeps the next
                        // item from being dropped.
                        if (itemObjectList.isNotEmpty() && itemObjectList[0] === head) {
                            itemObjectList.removeAt(0)
                        }
                    } else {
                        if (null != currAnimFrameLayout) {
                            currAnimFrameLayout!!.removeAllViews()
                            (currAnimFrameLayout?.parent as? ViewGroup)?.removeView(
                                currAnimFrameLayout
                            )
                            currAnimFrameLayout = null
                        }
                        // Disposing from inside its own subscriber ends the timer; nulling the
                        // field lets the next addAnim start playback again.
                        disposable?.dispose()
                        disposable = null
                    }
                }
        }
    }

    fun start(itemObject: ItemObject) {
        if (null == currAnimFrameLayout) {
            // With no live activity, the item is dropped and the overlay stays null, so a later
            // call tries again.
            if (null == getLiveActivity()) {
                itemObjectList.remove(itemObject)
                return
            }
            currAnimFrameLayout = FrameLayout(getLiveActivity()!!)
            currAnimFrameLayout!!.layoutDirection = View.LAYOUT_DIRECTION_LTR
            val parentView: ViewGroup = getParentView() ?: return
            parentView.addView(
                currAnimFrameLayout, FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT
                )
            )
        }
        // In a voice marry room whose state is 4, all pending items are discarded and nothing
        // plays.
        if (LiveRoomManager.getInstance()
                .isVoiceMarryRoom && 4 == LiveVoiceMarryManager.getInstance().currState
        ) {
            itemObjectList.clear()
            return
        }
        startAnim(itemObject)
    }

    private fun getParentView(): ViewGroup? {
        (getLiveActivity() ?: return null).let {
            // android.R.id.content is the activity's content frame, so the overlay covers the
            // whole layout above the activity's own views.
            return it.window.decorView.findViewById<View>(android.R.id.content) as ViewGroup
        }
    }

    private fun getLiveActivity(): Activity? {
        return ActivityManager.getInstance().getActivityForClass(LiveNewActivity::class.java)
    }

    private fun startAnim(itemObject: ItemObject) {
        val currLinerPositionList = calSetAnimList(itemObject)
        val layoutParams =
            FrameLayout.LayoutParams(itemObject.itemView.vW, itemObject.itemView.vH).apply {
                val sourceLocal = itemObject.itemView.location
                // The margins place every copy at the source position; the later translation is
                // measured from there.
                topMargin = sourceLocal[1]
                marginStart = sourceLocal[0]
            }
        var sitAnim: AnimatorSet
        val listImgAnimSet = java.util.ArrayList<AnimatorSet>()
        for (sPosition in currLinerPositionList) {
            val position = currLinerPositionList.indexOf(sPosition)
            sitAnim = startSingleAnim(
                copyImageView(
                    itemObject,
                    layoutParams,
                    position
                ), itemObject, sPosition, if (position == 0) true else false
            )
            listImgAnimSet.add(sitAnim)
        }
        // All sets are built first and then started in one loop, so every copy flies at the same
        // time.
        for (itemSet in listImgAnimSet) {
            itemSet.start()
        }
        listImgAnimSet.clear()
    }

    private fun copyImageView(
        itemObject: ItemObject,
        layoutParams: FrameLayout.LayoutParams,
        position: Int
    ): View {
        val imageView: ImageView
        // Child views are reused by list index across animations, so the overlay keeps as many
        // ImageViews as the largest target list seen so far.
        val childView = currAnimFrameLayout!!.getChildAt(position)
        if (null != childView) {
            imageView = childView as ImageView
            imageView.layoutParams = layoutParams
            // The tag records the loaded source. It is cleared when an animation ends, so a
            // finished view reloads its image.
            if (null == imageView.tag || ((imageView.tag.toString() != itemObject.itemView.imgSrc))) {
                ImageUtil.loadImg(
                    currAnimFrameLayout!!.context,
                    imageView,
                    itemObject.itemView.imgSrc
                )
            }
            // The last fade left alpha at 0. Translation and scale need no reset because the
            // animator starts from 0 and 1.
            imageView.alpha = 1f
        } else {
            imageView = ImageView(currAnimFrameLayout!!.context).apply {
                this.tag = itemObject.itemView.imgSrc
                ImageUtil.loadImg(currAnimFrameLayout!!.context, this, itemObject.itemView.imgSrc)
            }
            currAnimFrameLayout!!.addView(imageView, layoutParams)
        }
        return imageView
    }

    private fun startSingleAnim(
        sourceView: View,
        itemObject: ItemObject,
        targetLocal: IntArray,
        isAnchor: Boolean
    ): AnimatorSet {

        val imgItem = itemObject.itemView
        // Offsets the landing point so a view of size vW sits centred in a 61 dp box. Example:
        // with 61 dp = 183 px and vW = 120, the integer division gives xDiff = 31.
        val xDiff = (ViewUtil.dip2px(61f) - imgItem.vW) / 2
        val yDiff = (ViewUtil.dip2px(61f) - imgItem.vH) / 2

        val animTime: Long = 700

        val transX = PropertyValuesHolder.ofFloat(
            "translationX", 0f,
            (targetLocal[0] - imgItem.location[0]).toFloat() + xDiff
        )
        val transY = PropertyValuesHolder.ofFloat(
            "translationY", 0f,
            (targetLocal[1] - imgItem.location[1]).toFloat() + yDiff
        )

        // Scale goes 1, then 2k, 1.5k and finally k for coefficient k. Example: k = 0.5 gives 1,
        // 1.0, 0.75 and 0.5.
        val scanX = PropertyValuesHolder.ofFloat(
            "scaleX", 1f,
            itemObject.scanCoefficient * 2f, itemObject.scanCoefficient * 1.5f,
            itemObject.scanCoefficient * 1f
        )
        val scanY = PropertyValuesHolder.ofFloat(
            "scaleY", 1f,
            itemObject.scanCoefficient * 2f, itemObject.scanCoefficient * 1.5f,
            itemObject.scanCoefficient * 1f
        )

        val anim = ObjectAnimator.ofPropertyValuesHolder(sourceView, transX, transY, scanX, scanY)

        anim.duration = animTime

        val alpha = ObjectAnimator.ofFloat(
            sourceView, "alpha", 1f, 0f
        ).apply {
            duration = 700
        }
        val animatorSet = AnimatorSet().apply {
            // The interpolator set on the AnimatorSet applies to both children. The fade runs only
            // after the move and scale finish.
            interpolator = AccelerateInterpolator()
            play(anim).before(alpha)
            addListener(object : Animator.AnimatorListener {
                override fun onAnimationStart(animation: Animator) {

                }

                override fun onAnimationEnd(animation: Animator) {
                    sourceView.tag = null
                }

                override fun onAnimationCancel(animation: Animator) {

                }

                override fun onAnimationRepeat(animation: Animator) {
                }
            })
        }
        return animatorSet
    }

    /**
     * If the giver is not the anchor, entry 0 of userImgLocalList is added first. Each linker that
     * is not the giver and is listed in currLinkerUserIds then adds the entry at its seatNum.
     * Example: giver 7 (not anchor), ids [5, 7], and linkers 5 at seat 2 and 7 at seat 3 give
     * entries [0, 2]. An empty result animates nothing.
     */
    private fun calSetAnimList(itemObject: ItemObject): List<IntArray> {
        val currLinerList = ArrayList<IntArray>()
        val allSetList = LiveVoiceLinkerManager.getInstance().userImgLocalList
        if (itemObject.giveUserId != LiveRoomManager.getInstance().anchorId) {
            currLinerList.add(allSetList[0])
        }
        val linerList = LiveVoiceLinkerManager.getInstance().linerList
        for (item in linerList) {
            if ((item.userId != itemObject.giveUserId) && (itemObject.currLinkerUserIds.contains(
                    item.userId
                ))
            ) {
                currLinerList.add(allSetList[item.seatNum])
            }
        }
        return currLinerList
    }

    /**
     * Clears all state, so the next addAnim starts fresh with a new overlay and timer.
     */
    fun onDestroy() {
        itemObjectList.clear()
        if (null != disposable) {
            disposable?.dispose()
            disposable = null
        }
        currAnimFrameLayout?.removeAllViews()
        (currAnimFrameLayout?.parent as? ViewGroup)?.removeView(currAnimFrameLayout)
        currAnimFrameLayout = null
    }
}
