/*
 * Lets a scrollable child and the nearest ancestor ViewPager2 share drag gestures. The child is a
 * ViewPager2 that is a direct child, or one inside a FrameLayout child. On each intercept pass it
 * looks up the ancestor pager and its orientation. On ACTION_DOWN it records the start point and
 * blocks ancestor interception. On ACTION_MOVE, once past touchSlop, it either keeps that block or
 * lifts it, based on whether the drag runs along the pager axis and whether the child can still
 * scroll that way. Flags read from LiveRoomManager change the outcome. The intercept result itself
 * is left to FrameLayout.
 */
package com.live.voice_room.common.widget

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.FrameLayout
import androidx.viewpager2.widget.ViewPager2
import androidx.viewpager2.widget.ViewPager2.ORIENTATION_HORIZONTAL
import com.live.voice_room.bussness.live.manager.LiveRoomManager
import kotlin.math.absoluteValue

/**
 * 嵌套滚动冲突处理
 */
class NestedScrollableHostVp2 : FrameLayout {


    /**
     * Read once in init from the system configuration and compared in pixels against the scaled
     * move deltas.
     */
    private var touchSlop = 0
    /**
     * initialX and initialY hold the ACTION_DOWN position in this view's coordinates, and every
     * ACTION_MOVE delta is measured from them.
     */
    private var initialX = 0f
    private var initialY = 0f

    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    init {
        touchSlop = ViewConfiguration.get(context).scaledTouchSlop
    }

    /**
     * Walks up the parent chain and returns the first ViewPager2 found, or null once a parent is
     * not a View.
     */
    private fun getParentViewPager(): ViewPager2? {
        var v: View? = parent as? View
        while (v != null && v !is ViewPager2) {
            val parent = v.parent
            v = parent as? View
        }
        return v as? ViewPager2
    }

    /**
     * Returns the first direct ViewPager2 child, or the first ViewPager2 directly inside a
     * FrameLayout child. If neither exists, it returns the last view it examined, and null only
     * when there are no children.
     */
    private fun getChild(): View? {
        var childView: View? = null
        if (childCount > 0) {
            childCount.takeIf { it > 0 }?.let {
                for (i in 0 until childCount) {
                    childView = this.getChildAt(i)

                    if (childView is ViewPager2) {
                        break
                    }

                    if (childView is FrameLayout) {
                        val frameView = childView as FrameLayout
                        val childNum = frameView.childCount
                        childNum.takeIf { it > 0 }?.let { num ->
                            for (childIndex in 0 until num) {
                                childView = frameView.getChildAt(childIndex)
                                if (childView is ViewPager2) {
                                    return childView
                                }
                            }
                        }
                    }
                }
            }
        }
        return childView
    }

    /**
     * 判断子view能否在指定方向上滚动
     */
    private fun canChildScroll(orientation: Int, delta: Float): Boolean {
        // The sign is flipped from the finger movement: delta 10 (finger moving right or down)
        // gives direction -1, which asks whether the content can scroll back toward its start.
        val direction = -Math.signum(delta).toInt()
        return when (orientation) {
            // 0 and 1 are ViewPager2's horizontal and vertical orientations; any other value
            // throws.
            0 -> getChild()?.canScrollHorizontally(direction) ?: false
            1 -> getChild()?.canScrollVertically(direction) ?: false
            else -> throw IllegalArgumentException()
        }
    }

    override fun onInterceptTouchEvent(e: MotionEvent): Boolean {
        // The handler only issues requestDisallowInterceptTouchEvent calls on the parent.
        handleInterceptTouchEvent(e)
        return super.onInterceptTouchEvent(e)
    }


    private fun handleInterceptTouchEvent(ev: MotionEvent) {
        val parentViewPager2 = getParentViewPager()
        // Without an ancestor pager, nothing is done.
        val orientation = parentViewPager2?.orientation ?: return

        // 非语音直播且子view在vp2的方向上都不能滑动时 return
        if (!LiveRoomManager.instance.isVoiceLive
            && !canChildScroll(orientation, -1f)
            && !canChildScroll(orientation, 1f)
        ) {
            return
        }

        when (ev.action) {
            MotionEvent.ACTION_DOWN -> {
                initialX = ev.x
                initialY = ev.y
                // Blocking at DOWN stops the ancestor pager from taking the gesture before the
                // first move can be judged.
                parent.requestDisallowInterceptTouchEvent(true)
            }

            MotionEvent.ACTION_MOVE -> {
                val dx = ev.x - initialX
                val dy = ev.y - initialY

                val isVpHorizontal = orientation == ORIENTATION_HORIZONTAL

                // 计算处ViewPager2方向上的移动姿态
                val scaledDx = dx.absoluteValue * if (isVpHorizontal) .5f else 1f
                // Halving the component along the pager axis favours perpendicular drags. With a
                // horizontal pager, dx 30 and dy 20 give 15 and 20, so the drag counts as
                // perpendicular.
                val scaledDy = dy.absoluteValue * if (isVpHorizontal) 1f else .5f

                // Below the slop nothing changes, so the block set at DOWN stays in place.
                if (scaledDx > touchSlop || scaledDy > touchSlop) {
                    // True when the scaled movement is mainly across the pager axis.
                    if (isVpHorizontal == (scaledDy > scaledDx)) {
                        // Gesture is perpendicular, allow all parents to intercept
                        //在公会房间且不在第一个tab时，禁止父view拦截
                        if (LiveRoomManager.instance.isGuildRoom && LiveRoomManager.instance.currTabPosition != 0) {
                            parent.requestDisallowInterceptTouchEvent(true)
                        } else {
                            parent.requestDisallowInterceptTouchEvent(false)
                        }
                    } else {
                        // Gesture is parallel, query child if movement in that direction is possible
                        if (canChildScroll(orientation, if (isVpHorizontal) dx else dy)) {
                            // Child can scroll, disallow all parents to intercept
                            parent.requestDisallowInterceptTouchEvent(true)
                        } else {
                            // Child cannot scroll, allow all parents to intercept
                            parent.requestDisallowInterceptTouchEvent(false)
                        }
                    }
                }
            }
        }
    }
}
