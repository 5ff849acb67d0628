/*
 * Builds the first voice-live guide bubble. getView inflates the layout, makes the first child
 * report a dismiss click, and sizes and places the second child from the screen width and the
 * target's y. The placement getters return fixed values, and an empty View is returned if
 * inflation gives no LinearLayout.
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
 * 开始语聊直播引导步骤1
 */
class GuideOpenVoiceLiveStep1Component(
    private val targetViewY: Int,
    private val onClickDismiss: (isClickEvent: Boolean) -> Unit
) : Component {
    override fun getAnchor() = 2

    override fun getFitPosition() = 48

    override fun getXOffset() = -20

    override fun getYOffset() = -15

    override fun getView(inflater: LayoutInflater?): View {
        val mGuideView = inflater?.inflate(R.layout.guide_open_voice_room_step1, null) as? LinearLayout
        val childView = mGuideView?.childCount ?: 0
        if (childView > 1) {
            mGuideView?.getChildAt(0)?.setClickNotDoubleListener {
                onClickDismiss(true)
            }

            val ivLiveTypeHint = mGuideView?.getChildAt(1)
            // Width is the screen width minus 99 dip. Example: 1080 - 297 = 783 when dip2px(99f)
            // is 297.
            val mChildLayoutParams = ivLiveTypeHint?.layoutParams as? LinearLayout.LayoutParams
            // 调整topMargin
            mChildLayoutParams?.width = ViewUtil.getScreenWidth() - ViewUtil.dip2px(99f)
            // The top margin is targetViewY minus the status bar and 205 dip. Example: 1200 - 60 -
            // 615 = 525 when dip2px(205f) is 615.
            mChildLayoutParams?.topMargin = targetViewY - ViewUtil.getStatusBarHeight() - ViewUtil.dip2px(205f)
            ivLiveTypeHint?.layoutParams = mChildLayoutParams
        }

        return mGuideView ?: View(inflater?.context)
    }
}
