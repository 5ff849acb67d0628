package com.live.voice_room.main.widget

import android.content.Context
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.ColorTransitionPagerTitleView

/**
 * A tab title that, besides changing colour, grows while its page comes in: from MIN_SCALE when
 * away to full size when selected.
 */
class ScaleTransitionPagerTitleView(context: Context) : ColorTransitionPagerTitleView(context) {

    override fun onEnter(index: Int, totalCount: Int, enterPercent: Float, leftToRight: Boolean) {
        super.onEnter(index, totalCount, enterPercent, leftToRight)
        val scale = MIN_SCALE + (1.0f - MIN_SCALE) * enterPercent
        scaleX = scale
        scaleY = scale
    }

    override fun onLeave(index: Int, totalCount: Int, leavePercent: Float, leftToRight: Boolean) {
        super.onLeave(index, totalCount, leavePercent, leftToRight)
        val scale = 1.0f + (MIN_SCALE - 1.0f) * leavePercent
        scaleX = scale
        scaleY = scale
    }

    companion object {
        private const val MIN_SCALE = 0.8f
    }
}
