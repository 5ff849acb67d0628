/*
 * Builds the third video-live guide bubble. getView inflates the layout and sets the second
 * child's top margin from the target's screen y, and the getters return fixed placement values.
 * Unlike the other steps, it takes no dismiss callback and sets no click listener. A
 * non-LinearLayout inflation gives an empty View.
 */
package com.live.voice_room.bussness.live.view.widget.guide

import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import com.binioter.guideview.Component
import com.privador.library.util.common.ViewUtil
import com.live.voice_room.R

/**
 * 开始视频直播引导步骤3
 */
class GuideOpenVideoLiveStep3Component(
    private val targetViewY: Int
) : Component {
    override fun getAnchor() = 2

    override fun getFitPosition() = 32

    override fun getXOffset() = -40

    override fun getYOffset() = -5

    override fun getView(inflater: LayoutInflater?): View {
        val mGuideView = inflater?.inflate(R.layout.guide_open_video_room_step3, null) as? LinearLayout
        val childView = mGuideView?.childCount ?: 0
        if (childView > 1) {
            val ivLiveTypeHint = mGuideView?.getChildAt(1)
            // The margin is targetViewY minus the status bar and 159 dip. Example: 1200 - 60 - 477
            // = 663 when dip2px(159f) is 477.
            val mChildLayoutParams = ivLiveTypeHint?.layoutParams as? LinearLayout.LayoutParams
            // 调整topMargin
            mChildLayoutParams?.topMargin = targetViewY - ViewUtil.getStatusBarHeight() - ViewUtil.dip2px(159f)
            ivLiveTypeHint?.layoutParams = mChildLayoutParams
        }

        return mGuideView ?: View(inflater?.context)
    }
}
