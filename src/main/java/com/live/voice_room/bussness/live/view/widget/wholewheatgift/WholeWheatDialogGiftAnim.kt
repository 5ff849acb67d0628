/*
 * Plays a whole-wheat gift effect over the live room screen: each item's image is copied at its
 * source position, flown to seat positions, scaled and then faded out. addAnim queues items and
 * starts a 1500 ms interval that pulls the next item on each tick. While that interval runs, the
 * queue holds only the newest item. start lazily adds one full-screen FrameLayout to the
 * LiveNewActivity decor view, shared by all copies. An empty tick detaches that overlay and stops
 * the interval, and onDestroy tears down the same state; one instance is reached through the
 * companion.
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
import com.live.voice_room.bussness.live.data.bean.VoiceLianmaiBean
import com.live.voice_room.bussness.live.manager.LiveRoomManager
import com.live.voice_room.bussness.live.manager.LiveVoiceLinkerManager
import com.live.voice_room.bussness.live.manager.LiveVoiceMarryManager
import com.live.voice_room.bussness.live.view.activity.LiveNewActivity

import io.reactivex.Observable
import io.reactivex.disposables.Disposable

import java.util.concurrent.TimeUnit

/*
整麦礼物
 */
class WholeWheatDialogGiftAnim private constructor() {
    /**
     * Overlay shared by every copied image; it is created in start and removed by an empty tick or
     * by onDestroy.
     */
    private var currAnimFrameLayout: FrameLayout? = null
    /**
     * Pending items, consumed from the front by start.
     */
    private val itemObjectList = ArrayList<WholeWheatGiftAnim.ItemObject>()
    private var disposable: Disposable? = null

    /**
     * Without a running interval the item is queued, the interval is created and the item starts
     * at once, so the first effect does not wait 1500 ms. During polling the queue is reset to
     * this single item, so later arrivals replace earlier ones still waiting.
     */
    fun addAnim(itemObject: WholeWheatGiftAnim.ItemObject) {
        if (disposable != null) {
            // 轮询进行中，只保留最新的一个
            itemObjectList.clear()
            itemObjectList.add(itemObject)
        } else {
            itemObjectList.add(itemObject)
            if (disposable == null) {
                // Each tick starts the oldest queued item. A tick that finds the queue empty
                // removes the overlay and disposes and nulls the interval, so the next addAnim
                // starts a new one.
                disposable = Observable.interval(1500, TimeUnit.MILLISECONDS).compose(RxUtil.scheduler()).subscribe {
                    if (itemObjectList.size > 0) {
                        start(itemObjectList.removeAt(0))
                    } else {
                        if (currAnimFrameLayout != null) {
                            (currAnimFrameLayout?.parent as ViewGroup).removeView(currAnimFrameLayout)
                            currAnimFrameLayout = null
                        }
                        disposable?.dispose()
                        disposable = null
                    }
                }
            }
            start(itemObjectList.removeAt(0))
        }
    }

    /**
     * With no LiveNewActivity the item is dropped and nothing is drawn. In a voice marry room
     * whose currState is 4, the queue is cleared instead of animating.
     */
    fun start(itemObject: WholeWheatGiftAnim.ItemObject) {
        if (currAnimFrameLayout == null) {
            if (getLiveActivity() == null) {
                //无Activity 移除
                itemObjectList.remove(itemObject)
                return
            }
            currAnimFrameLayout = FrameLayout(getLiveActivity()!!)
            currAnimFrameLayout?.layoutDirection = View.LAYOUT_DIRECTION_LTR
            val rootVG = getParentView() ?: return
            rootVG.addView(currAnimFrameLayout, FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT))
        }
        if (LiveRoomManager.instance.isVoiceMarryRoom && LiveVoiceMarryManager.instance.currState == 4) {
            itemObjectList.clear()
        } else {
            startAnim(itemObject)
        }
    }

    private fun getParentView(): ViewGroup? {
        val liveActivity = getLiveActivity() ?: return null
        return liveActivity.window.decorView as ViewGroup
    }

    private fun getLiveActivity(): Activity? {
        return ActivityManager.instance.getActivityForClass(LiveNewActivity::class.java)
    }

    private fun startAnim(itemObject: WholeWheatGiftAnim.ItemObject) {
        // One copy of the source image is made for each target location, sized vW by vH and placed
        // at the source's location.
        val currLinerPositionList = calSetAnimList(itemObject)
        //拷贝View
        val layoutParams = FrameLayout.LayoutParams(itemObject.itemView.vW, itemObject.itemView.vH)
        val sourceLocal = itemObject.itemView.location
        layoutParams.topMargin = sourceLocal[1]
        layoutParams.marginStart = sourceLocal[0]
        val listImgAnimSet = ArrayList<AnimatorSet>()
        currLinerPositionList.forEach { sPosition ->
            val position = currLinerPositionList.indexOf(sPosition)
            listImgAnimSet.add(startSingleAnim(copyImageView(itemObject, layoutParams), itemObject, sPosition, position == 0));
        }
        // All sets are built before any starts, so the copies leave together.
        listImgAnimSet.forEach { itemSet ->
            itemSet.start()
        }
    }

    // 拷贝imageView做动画用
    private fun copyImageView(itemObject: WholeWheatGiftAnim.ItemObject, layoutParams: FrameLayout.LayoutParams): View {
        val imageView = ImageView(currAnimFrameLayout!!.context)
        ImageUtil.loadImg(currAnimFrameLayout!!.context, imageView, itemObject.itemView.imgSrc)
        currAnimFrameLayout!!.addView(imageView, layoutParams)
        return imageView
    }


    private fun startSingleAnim(sourceView: View, itemObject: WholeWheatGiftAnim.ItemObject, targetLocal: IntArray, isAnchor: Boolean): AnimatorSet {
        val imgItem = itemObject.itemView
        // Centers the copy inside a 61dp box at the target. For example, if 61dp converts to 183
        // px and vW is 41, xDiff is (183 - 41) / 2 = 71, which is added to the X shift.
        val xDiff = (ViewUtil.dip2px(61f) - imgItem.vW) / 2
        val yDiff = (ViewUtil.dip2px(61f) - imgItem.vH) / 2
        val animTime = 700L
        val transX = PropertyValuesHolder.ofFloat("translationX", 0f, targetLocal[0] - imgItem.location[0] + xDiff.toFloat())

        val transY = PropertyValuesHolder.ofFloat("translationY", 0f, targetLocal[1] - imgItem.location[1] + yDiff.toFloat())

        // Scale overshoots to twice scanCoefficient, then settles through 1.5 times to 1 times it
        // while the copy travels.
        val scanX = PropertyValuesHolder.ofFloat("scaleX", 1f, itemObject.scanCoefficient * 2f, itemObject.scanCoefficient * 1.5f, itemObject.scanCoefficient * 1f)
        val scanY = PropertyValuesHolder.ofFloat("scaleY", 1f, itemObject.scanCoefficient * 2f, itemObject.scanCoefficient * 1.5f, itemObject.scanCoefficient * 1f)
        //启动动画
        val anim = ObjectAnimator.ofPropertyValuesHolder(sourceView, transX, transY, scanX, scanY)
        anim.duration = animTime

        //隐藏动画
        val alpha = ObjectAnimator.ofFloat(sourceView, "alpha", 1f, 0f)
        alpha.duration = 700L
        val animatorSet = AnimatorSet()
        animatorSet.interpolator = AccelerateInterpolator()
        // The move runs first and the fade after it, so each copy lasts 1400 ms. The interpolator
        // set on the AnimatorSet is applied to both children.
        animatorSet.play(anim).before(alpha)
        animatorSet.addListener(object : Animator.AnimatorListener {
            override fun onAnimationRepeat(animation: Animator) {}

            override fun onAnimationEnd(animation: Animator) {
                // Clears every child of the overlay, not only this copy; the copies of one item
                // share the same timing, so they end together.
                currAnimFrameLayout?.removeAllViews()
            }

            override fun onAnimationCancel(animation: Animator) {}

            override fun onAnimationStart(animation: Animator) {}
        })
        return animatorSet
    }

    /**
     * The list starts with index 0 of userImgLocalList unless the giver is the anchor. It then
     * adds the entry at seatNum for each linker who is in currLinkerUserIds and is not the giver.
     * Example: for a non-anchor giver whose recipients sit on seats 3 and 5, the result is entries
     * 0, 3 and 5. Each seatNum must be a valid index into that list.
     */
    private fun calSetAnimList(itemObject: WholeWheatGiftAnim.ItemObject): List<IntArray> {
        val currLinerList = ArrayList<IntArray>()
        val allSetList = LiveVoiceLinkerManager.instance.userImgLocalList
        if (itemObject.giveUserId != LiveRoomManager.instance.anchorId) {
            currLinerList.add(allSetList[0])
        }
        val linerList = LiveVoiceLinkerManager.instance.linerList
        linerList.forEach { liveVoiceLinkerBean: VoiceLianmaiBean ->
            if (liveVoiceLinkerBean.userId != itemObject.giveUserId && itemObject.currLinkerUserIds.contains(liveVoiceLinkerBean.userId)) {
                currLinerList.add(allSetList[liveVoiceLinkerBean.seatNum])
            }
        }
        return currLinerList
    }

    /**
     * Resets all shared state, so a later addAnim rebuilds the interval and the overlay from
     * scratch.
     */
    fun onDestroy() {
        itemObjectList.clear()
        (currAnimFrameLayout?.parent as? ViewGroup)?.removeView(currAnimFrameLayout)
        currAnimFrameLayout = null
        disposable?.dispose()
        disposable = null
    }

    companion object {
        val instance: WholeWheatDialogGiftAnim
            get() = HolderInstance.instance
    }

    object HolderInstance {
        /**
         * Declared var, so the held instance can be replaced; the companion getter reads it on
         * every access.
         */
        var instance = WholeWheatDialogGiftAnim()
    }
}
