/*
 * Builds the overlay for the fourth guide step. It inflates a LinearLayout and, when that layout
 * has at least two children, stretches the second child to screen width and moves it to a Y
 * derived from the target view's position. Unlike step three, it attaches no click listener, so
 * nothing in this view reports a tap.
 */
package com.live.voice_room.bussness.live.view.widget.guide

import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import com.binioter.guideview.Component
import com.privador.library.util.common.ViewUtil
import com.live.voice_room.R

/**
 * @Des:        OpenVoiceLiveAct使用指引第四步Component
 */
class GuideOpenVoiceLiveStep4Component(
    private val targetViewY: Int,          //目标控件Y位置
) : Component {

    override fun getView(inflater: LayoutInflater?): View {
        val mGuideView = inflater?.inflate(R.layout.guide_open_voice_room_step4, null) as? LinearLayout
        if (mGuideView != null&& mGuideView.childCount > 1) {
            val ivLiveTypeHint = mGuideView.getChildAt(1)
            val mChildLayoutParams = ivLiveTypeHint?.layoutParams as? LinearLayout.LayoutParams
            mChildLayoutParams?.run {
                width = ViewUtil.getScreenWidth()
                // Uses the same formula as step three with 151 dp: targetViewY 1000, a status bar
                // of 60 and dip2px(151f) of 453 give topMargin 487.
                topMargin = targetViewY - ViewUtil.getStatusBarHeight() - ViewUtil.dip2px(151f)
            }
            ivLiveTypeHint?.layoutParams = mChildLayoutParams
        }

        // Returns an empty View when inflation fails or the root is not a LinearLayout.
        return mGuideView?: View(inflater?.context)
    }

    override fun getAnchor(): Int = 2

    override fun getFitPosition(): Int = 32

    override fun getXOffset(): Int = 0

    override fun getYOffset(): Int = -5


}
