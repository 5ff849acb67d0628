/*
 * Builds the second video-live guide bubble. getView inflates the layout, makes the first child
 * report a dismiss click, stretches the second child to screen width and sets its top margin from
 * the target's y. The margin is kept in topMarginHeight because getYOffset derives the bubble's
 * offset from it, so getView has to run first.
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
 * 开始视频直播引导步骤2
 */
class GuideOpenVideoLiveStep2Component(
    private val targetViewY: Int,
    private val onClickDismiss: (isClickEvent: Boolean) -> Unit
) : Component {

    private var topMarginHeight = 0

    override fun getAnchor() = 4
    override fun getFitPosition() = 32

    override fun getXOffset() = 0

    /**
     * Before getView runs, topMarginHeight is 0 and this returns -30. Example: a margin that
     * px2dip turns into 100 gives -130.
     */
    override fun getYOffset() = -(ViewUtil.px2dip(topMarginHeight) + 30)

    override fun getView(inflater: LayoutInflater?): View {
        val mGuideView = inflater?.inflate(R.layout.guide_open_video_room_step2, null) as? LinearLayout
        val childView = mGuideView?.childCount ?: 0
        if (childView > 1) {
            mGuideView?.getChildAt(0)?.setClickNotDoubleListener {
                onClickDismiss(true)
            }

            val ivLiveTypeHint = mGuideView?.getChildAt(1)
            val mChildLayoutParams = ivLiveTypeHint?.layoutParams as? LinearLayout.LayoutParams
            // 调整topMargin
            if (mChildLayoutParams != null) {
                mChildLayoutParams.width = ViewUtil.getScreenWidth()
                // Subtracts the status bar, 70 dip and one extra pixel. Example: 1200 - 60 - 210 -
                // 1 = 929 when dip2px(70f) is 210.
                topMarginHeight = targetViewY - ViewUtil.getStatusBarHeight() - ViewUtil.dip2px(70f) - 1
                mChildLayoutParams.topMargin = topMarginHeight
            }
            ivLiveTypeHint?.layoutParams = mChildLayoutParams
        }

        return mGuideView ?: View(inflater?.context)
    }
}
