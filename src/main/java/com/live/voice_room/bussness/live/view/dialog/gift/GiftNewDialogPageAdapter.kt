/*
 * Lets a RecyclerView-based pager show ready-made page Views by placing each one in the row's
 * FrameLayout.
 */
package com.live.voice_room.bussness.live.view.dialog.gift

import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.live.voice_room.R

class GiftNewDialogPageAdapter :
    BaseQuickAdapter<View, BaseViewHolder>(R.layout.item_framelayout) {

    override fun convert(helper: BaseViewHolder, item: View) {
        val framelayout = helper.getView<FrameLayout>(R.id.item_framelayout)
        framelayout.removeAllViews()
        (item.parent as? ViewGroup)?.removeView(item)
        framelayout.addView(item)
    }
}
