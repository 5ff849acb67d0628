/*
 * Builds the guide overlay for the voice room linker list. It inflates a LinearLayout and moves
 * the layout's second child so it lines up with the target's Y position. The width stays as in the
 * layout, and no click handling is attached.
 */
package com.live.voice_room.bussness.live.view.widget.guide

import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import com.binioter.guideview.Component
import com.privador.library.util.common.ViewUtil
import com.live.voice_room.R

/**
 * @Des:        Voice房间连麦列表使用指引
 */
class GuideVoiceLinkerListComponent(
    private var targetViewY: Int//目标控件Y位置
) : Component {
    override fun getView(inflater: LayoutInflater?): View {
        val mGuideView = inflater?.inflate(R.layout.guide_voice_linker_list, null) as? LinearLayout
        // Both the inflated root and a second child must exist before any margin is changed.
        if (mGuideView != null&& mGuideView.childCount > 1) {
            val ivLiveTypeHint = mGuideView.getChildAt(1)
            val mChildLayoutParams = ivLiveTypeHint?.layoutParams as? LinearLayout.LayoutParams
            mChildLayoutParams?.run {
                // For targetViewY 900, a status bar of 63 and dip2px(164f) of 492, topMargin is
                // 345; the value turns negative for targets above 555 pixels.
                topMargin = targetViewY - ViewUtil.getStatusBarHeight()- ViewUtil.dip2px(164f)

            }
            // Reassigning the params applies the margin.
            ivLiveTypeHint?.layoutParams = mChildLayoutParams
        }
        // Returns an empty View when inflation fails or the root is not a LinearLayout.
        return mGuideView?: View(inflater?.context)
    }

    override fun getAnchor(): Int = 2

    override fun getFitPosition(): Int = 16

    override fun getXOffset(): Int = 8

    override fun getYOffset(): Int = -5

}
