package com.live.voice_room.bussness.user.anchorCenter.widget

import android.content.Context
import android.view.animation.Interpolator
import android.widget.Scroller

/**
 * A Scroller that ignores the duration it is asked for and always scrolls in FIXED_DURATION ms, so a
 * ViewPager given this scroller pages at one fixed, slow speed.
 */
class FixedSpeedScroller(context: Context?, interpolator: Interpolator) : Scroller(context, interpolator) {

    override fun startScroll(startX: Int, startY: Int, dx: Int, dy: Int) {
        super.startScroll(startX, startY, dx, dy, FIXED_DURATION)
    }

    override fun startScroll(startX: Int, startY: Int, dx: Int, dy: Int, duration: Int) {
        super.startScroll(startX, startY, dx, dy, FIXED_DURATION)
    }

    companion object {
        private const val FIXED_DURATION = 1500
    }
}
