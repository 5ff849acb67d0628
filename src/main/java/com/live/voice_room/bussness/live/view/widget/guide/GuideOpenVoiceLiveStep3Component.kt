/*
 * Builds the overlay for the third step of a usage guide. It inflates a LinearLayout, makes the
 * first child report a tap on the target, and moves the second child vertically to line up with
 * targetViewY. The guide library calls getView, then reads the anchor, fit position and offsets
 * below to place the overlay.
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
 * @Des:        OpenVoiceLiveAct使用指引第三步Component
 */
class GuideOpenVoiceLiveStep3Component(
    private val targetViewY: Int,          //目标控件Y位置
    private val onClickDismiss: (isClickTarget:Boolean) -> Unit  //点击回调
) : Component {

    override fun getView(inflater: LayoutInflater?): View {
        val mGuideView = inflater?.inflate(R.layout.guide_open_voice_room_step3, null) as? LinearLayout

        // Children are read by index, so all adjustments are skipped when the layout has fewer
        // than two; the inflated view is still returned.
        if (mGuideView != null && mGuideView.childCount > 1) {
            mGuideView.getChildAt(0)?.run {
                setClickNotDoubleListener{
                    // A tap on the first child reports true, meaning the target itself was
                    // clicked.
                    onClickDismiss.invoke(true)
                }
            }
            val ivLiveTypeHint = mGuideView.getChildAt(1)
            val mChildLayoutParams = ivLiveTypeHint?.layoutParams as? LinearLayout.LayoutParams
            mChildLayoutParams?.run {
                width = ViewUtil.getScreenWidth()
                // For targetViewY 1200, a status bar of 72 and dip2px(156f) giving 468, topMargin
                // is 1200 - 72 - 468 = 660; it turns negative for targets higher than that.
                topMargin = targetViewY - ViewUtil.getStatusBarHeight() - ViewUtil.dip2px(156f)
            }
            // Reassigning the params makes the child pick up the changed width and margin.
            ivLiveTypeHint?.layoutParams = mChildLayoutParams
        }

        // Falls back to an empty View when inflation fails or the root is not a LinearLayout.
        return mGuideView?: View(inflater?.context)
    }

    override fun getAnchor(): Int = 2

    override fun getFitPosition(): Int = 32

    override fun getXOffset(): Int = 0

    override fun getYOffset(): Int = -5


}
