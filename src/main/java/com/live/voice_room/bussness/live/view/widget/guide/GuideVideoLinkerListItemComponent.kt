/*
 * Supplies a fixed guide overlay for the buttons on a video room linker list item. The inflated
 * layout is used unchanged and is placed only through the anchor, fit position and offsets below.
 */
package com.live.voice_room.bussness.live.view.widget.guide

import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import com.binioter.guideview.Component
import com.live.voice_room.R

/**
 * @Des:        Video房间连麦item操作按钮使用指引
 */
class GuideVideoLinkerListItemComponent() : Component {
    /**操作按钮指引*/
    override fun getView(inflater: LayoutInflater?): View {
        val mGuideView = inflater?.inflate(R.layout.guide_video_linker_list_item, null) as? LinearLayout
        // Returns an empty View when inflation fails or the root is not a LinearLayout.
        return mGuideView?: View(inflater?.context)
    }

    override fun getAnchor(): Int = 4

    override fun getFitPosition(): Int = 48

    override fun getXOffset(): Int = -8

    override fun getYOffset(): Int = -172


}
