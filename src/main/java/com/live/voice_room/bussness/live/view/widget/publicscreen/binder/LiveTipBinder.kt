/*
 * Shows a fixed tip string as a row: avatar hidden, text set as given in the main screen colour,
 * with no spans.
 */
package com.live.voice_room.bussness.live.view.widget.publicscreen.binder

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.live.voice_room.R
import com.live.voice_room.bussness.live.view.widget.publicscreen.LiveBaseBinder

/**
 * description 系统提示  固定提示语录
 */
class LiveTipBinder : LiveBaseBinder<String>() {
    override fun getLayoutId(): Int {
        return R.layout.widget_live_public_screen_item
    }

    override fun convert(holder: BaseViewHolder, data: String) {
        holder.getView<ImageView>(com.chunfeng.live.cavs.R.id.userImg).visibility = View.GONE
        val txtInfo = holder.getView<TextView>(R.id.commentTv)
        txtInfo.text = data
        txtInfo.setTextColor(ContextCompat.getColor(context, R.color.common_screen_main_color))
        // Other binders using this layout set CustomLinkMovementMethod, so clearing it here leaves
        // this plain tip without link handling.
        txtInfo.movementMethod = null

    }

}
