/*
 * Builds the guide overlay for the voice room's more button. The first child of the inflated
 * LinearLayout reports a target tap through onClickDismiss, and the second child is moved
 * vertically to align with targetViewY. After getView returns, the guide library reads the anchor,
 * fit position and offsets to place the overlay.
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
 * @Des:        Voice房间更多使用指引
 */
class GuideVoiceMoreComponent(
    private var targetViewY: Int,//目标控件Y位置
    private val onClickDismiss: (isClickTarget:Boolean) -> Unit  //点击回调
) : Component {
    override fun getView(inflater: LayoutInflater?): View {
        val mGuideView = inflater?.inflate(R.layout.guide_voice_more_btn, null) as? LinearLayout
        // The guard makes sure index 1 exists before either child is touched.
        if (mGuideView != null&& mGuideView.childCount > 1) {
            mGuideView.getChildAt(0)?.run {
                setClickNotDoubleListener{
                    // The callback always receives true here, since this view has only this one
                    // tap area.
                    onClickDismiss.invoke(true)
                }
            }
            val ivLiveTypeHint = mGuideView.getChildAt(1)
            val mChildLayoutParams = ivLiveTypeHint?.layoutParams as? LinearLayout.LayoutParams
            mChildLayoutParams?.run {
                // For targetViewY 1400, a status bar of 70 and dip2px(191f) of 573, topMargin is
                // 757.
                topMargin = targetViewY - ViewUtil.getStatusBarHeight() - ViewUtil.dip2px(191f)

            }

            // Reassigning the params applies the new margin.
            ivLiveTypeHint?.layoutParams = mChildLayoutParams
        }

        // Returns an empty View when inflation fails or the root is not a LinearLayout.
        return mGuideView?: View(inflater?.context)
    }

    override fun getAnchor(): Int = 2

    override fun getFitPosition(): Int = 16

    override fun getXOffset(): Int = -51

    override fun getYOffset(): Int = -5


}
