/*
 * Every touch passes through dispatchTouchEvent, which tracks it before handing it on. A downward
 * move that begins while the AppBarLayout sits at its top starts a pull. Later moves become a
 * distance fed to applyPull, which scales the zoom view and shifts the move views. On release an
 * animator drives the same applyPull back to zero. pullDistance is the state shared by the touch
 * path and the animator, and a new touch cancels a running animation.
 */
package com.live.voice_room.common.widget

import android.animation.ValueAnimator
import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import androidx.coordinatorlayout.widget.CoordinatorLayout
import com.google.android.material.appbar.AppBarLayout

/**
 * A CoordinatorLayout with pull-to-zoom: while its AppBarLayout is fully expanded, pulling down
 * enlarges the zoom view (the header background) and moves the move views down with the finger;
 * on release both spring back. Touch events still reach the children unchanged.
 */
class CustomCoordinatorLayout @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : CoordinatorLayout(context, attrs, defStyleAttr) {

    private var zoomView: View? = null
    private var moveViews: Array<View?> = arrayOf()

    private var startY = 0f
    private var isPulling = false
    private var pullDistance = 0f
    private var backAnimator: ValueAnimator? = null

    fun setMoveView(moveView1: View?, moveView2: View?) {
        moveViews = arrayOf(moveView1, moveView2)
    }

    fun setZoomView(zoomView: View?) {
        this.zoomView = zoomView
    }

    private fun isAppBarExpanded(): Boolean {
        for (i in 0 until childCount) {
            val child = getChildAt(i)
            if (child is AppBarLayout) return child.top >= 0
        }
        // With no AppBarLayout child, a pull is always allowed.
        return true
    }

    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        if (zoomView != null) {
            when (ev.actionMasked) {
                MotionEvent.ACTION_DOWN -> {
                    backAnimator?.cancel()
                    startY = ev.y
                    isPulling = false
                }
                MotionEvent.ACTION_MOVE -> {
                    val dy = ev.y - startY
                    if (!isPulling && dy > 0 && isAppBarExpanded()) {
                        isPulling = true
                        // startY is reset here so the pull is measured from where it began, not
                        // from the down point.
                        startY = ev.y
                    } else if (isPulling) {
                        // PULL_RATIO damps the drag and the result is clamped to 0..MAX_PULL. For
                        // example, a 100 px drag gives 40, while a 1500 px drag gives 600, clamped
                        // to 400. Moving back above the start returns the distance to 0.
                        applyPull((dy * PULL_RATIO).coerceIn(0f, MAX_PULL))
                    }
                }
                MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                    isPulling = false
                    springBack()
                }
            }
        }
        return super.dispatchTouchEvent(ev)
    }

    private fun applyPull(distance: Float) {
        pullDistance = distance
        zoomView?.let {
            if (it.height > 0) {
                // The view grows by the pull distance relative to its height. A 200 px tall view
                // pulled 40 px scales to 1.2, anchored at its top centre.
                val scale = 1f + distance / it.height
                it.pivotY = 0f
                it.pivotX = it.width / 2f
                it.scaleX = scale
                it.scaleY = scale
            }
        }
        moveViews.forEach { it?.translationY = distance }
    }

    private fun springBack() {
        // Nothing is animated when no pull happened, so a plain tap or scroll never starts the
        // animator.
        if (pullDistance <= 0f) return
        backAnimator = ValueAnimator.ofFloat(pullDistance, 0f).apply {
            duration = BACK_DURATION
            addUpdateListener { applyPull(it.animatedValue as Float) }
            start()
        }
    }

    override fun onDetachedFromWindow() {
        backAnimator?.cancel()
        super.onDetachedFromWindow()
    }

    companion object {
        private const val PULL_RATIO = 0.4f
        private const val MAX_PULL = 400f
        private const val BACK_DURATION = 200L
    }
}
