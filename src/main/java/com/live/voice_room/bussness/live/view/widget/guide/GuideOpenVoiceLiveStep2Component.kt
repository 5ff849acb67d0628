/*
 * Builds the second voice-live guide bubble. getView inflates the layout, makes the first child
 * report a dismiss click, stretches the second child to screen width and sets its top margin from
 * the target's y. The margin is stored in topMarginHeight because getYOffset derives the vertical
 * offset from it, so getView has to run before the offset is read.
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
 * 开始语聊直播引导步骤2
 */
class GuideOpenVoiceLiveStep2Component(
    private val targetViewY: Int,
    private val onClickDismiss: (isClickEvent: Boolean) -> Unit
) : Component {

    private var topMarginHeight = 0

    override fun getAnchor() = 4
    override fun getFitPosition() = 32

    override fun getXOffset() = 0

    /**
     * topMarginHeight stays 0 until getView runs, which gives -30. After that, the pixel margin is
     * converted to dip and 30 more is subtracted.
     */
    override fun getYOffset() = -(ViewUtil.px2dip(topMarginHeight) + 30)

    override fun getView(inflater: LayoutInflater?): View {
        val mGuideView = inflater?.inflate(R.layout.guide_open_voice_room_step2, null) as? LinearLayout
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
                // Subtracts the status bar, 54 dip and two extra pixels. Example: 1200 - 60 - 162
                // - 2 = 976 when dip2px(54f) is 162.
                topMarginHeight = targetViewY - ViewUtil.getStatusBarHeight() - ViewUtil.dip2px(54f) - 2
                mChildLayoutParams.topMargin = topMarginHeight
            }
            ivLiveTypeHint?.layoutParams = mChildLayoutParams
        }

        return mGuideView ?: View(inflater?.context)
    }
}
