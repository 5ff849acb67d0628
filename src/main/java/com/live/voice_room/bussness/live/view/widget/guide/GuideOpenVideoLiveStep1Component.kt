/*
 * Builds the first video-live guide bubble. getView inflates the layout, moves its second child to
 * line up with the target's y, and makes the first child report a dismiss click. The getters
 * return fixed placement values. If inflation gives no LinearLayout, an empty View is returned.
 */
package com.live.voice_room.bussness.live.view.widget.guide

import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import com.binioter.guideview.Component
import com.privador.library.util.common.ViewUtil
import com.privador.library.widget.setClickNotDoubleListener
import com.live.voice_room.R

/**
 * 开始视频直播引导步骤1
 */
class GuideOpenVideoLiveStep1Component(
    private val targetViewY: Int,
    private val onClickDismiss: (isClickEvent: Boolean) -> Unit
) : Component {
    override fun getAnchor() = 2

    override fun getFitPosition() = 16

    override fun getXOffset() = -26

    override fun getYOffset() = -5

    override fun getView(inflater: LayoutInflater?): View {
        val mGuideView = inflater?.inflate(R.layout.guide_open_video_room_step1, null) as? LinearLayout
        val childView = mGuideView?.childCount ?: 0
        if (childView > 1) {
            val ivLiveTypeHint = mGuideView?.getChildAt(1)
            // The top margin is targetViewY minus the status bar and 172 dip. Example: 1200 - 60 -
            // 516 = 624 px when dip2px(172f) is 516.
            val mChildLayoutParams = ivLiveTypeHint?.layoutParams as? LinearLayout.LayoutParams
            // 调整topMargin
            mChildLayoutParams?.topMargin = targetViewY - ViewUtil.getStatusBarHeight() - ViewUtil.dip2px(172f)
            ivLiveTypeHint?.layoutParams = mChildLayoutParams

            mGuideView?.getChildAt(0)?.setClickNotDoubleListener {
                onClickDismiss(true)
            }
        }

        return mGuideView ?: View(inflater?.context)
    }
}
