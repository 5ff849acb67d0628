/*
 * Builds the guide overlay for the video room's online person button. Two of the layout's children
 * become tap areas that report through onClickDismiss, and the boolean tells the caller which one
 * was tapped. No child is repositioned, so placement relies only on the anchor, fit position and
 * offsets.
 */
package com.live.voice_room.bussness.live.view.widget.guide

import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import com.binioter.guideview.Component
import com.privador.library.widget.setClickNotDoubleListener
import com.live.voice_room.R

/**
 * @Des:        Video房间在线人员使用指引
 */
class GuideVideoOnLinePersonComponent(
    private val onClickDismiss: (isClickTarget:Boolean) -> Unit  //点击回调
) : Component {

    override fun getView(inflater: LayoutInflater?): View {
        val mGuideView = inflater?.inflate(R.layout.guide_video_online_person_btn, null) as? LinearLayout
        // Index 2 is read, so at least three children are required; otherwise no listener is set.
        if (mGuideView != null&& mGuideView.childCount > 2) {

            mGuideView.getChildAt(0)?.run {
                setClickNotDoubleListener{
                    // A tap on the first child reports false, meaning the tap was not on the
                    // target.
                    onClickDismiss.invoke(false)
                }
            }

            mGuideView.getChildAt(2)?.run {
                setClickNotDoubleListener{
                    // A tap on the third child reports true; the second child gets no listener
                    // here.
                    onClickDismiss.invoke(true)
                }
            }
        }
        return mGuideView?: View(inflater?.context)
    }

    override fun getAnchor(): Int = 4

    override fun getFitPosition(): Int = 16

    override fun getXOffset(): Int = -23

    override fun getYOffset(): Int = -35

}
