/*
 * Binds each topic label into a list row: it sets the hot or new title, alternates two colour
 * themes by row, fills in the label's name and use count, and opens the topic detail screen on
 * tap.
 */
package com.live.voice_room.bussness.square.ui.adapter

import android.graphics.Color
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.privador.library.widget.setClickNotDoubleListener
import com.live.voice_room.R
import com.live.voice_room.bussness.square.data.bean.LabelBean
import com.live.voice_room.bussness.square.ui.activity.SquareTopicDetailNewActivity

class SquareTagAdapter : BaseQuickAdapter<LabelBean, BaseViewHolder>(R.layout.square_item_tag_item) {

    override fun convert(holder: BaseViewHolder, item: LabelBean) {
        val tagBGCl          = holder.getView<ConstraintLayout>(R.id.tagBGCl)
        val tagTitleTv       = holder.getView<AppCompatTextView>(R.id.tagTitleTv)
        val tagIconIv        = holder.getView<AppCompatImageView>(R.id.tagIconIv)
        val tagLabelNameTv   = holder.getView<AppCompatTextView>(R.id.tagLabelNameTv)
        val tagNumTv         = holder.getView<AppCompatTextView>(R.id.tagNumTv)

        // The leading spacer is shown only on the first row, so just that row gets extra room at
        // the start.
        holder.setGone(R.id.space_first,holder.absoluteAdapterPosition != 0)
        if (item.isSysLabel){
            tagTitleTv.text = context.getString(R.string.square_tag_hot)
        }else{
            tagTitleTv.text = context.getString(R.string.square_tag_new)
        }
        // Positions are made one-based, so row 0 gives 1 and is green, row 1 gives 2 and uses the
        // second theme, and the two themes alternate from there.
        val holderPos = holder.absoluteAdapterPosition + 1
        val isGreen  = (holderPos % 2) == 1
        tagIconIv.setImageResource(if (isGreen) R.mipmap.icon_square_tag_prefix_1 else R.mipmap.icon_square_tag_prefix_2)
        tagBGCl.setBackgroundResource(if (isGreen) R.drawable.shape_square_tag_item_bg_1 else R.drawable.shape_square_tag_item_bg_2)
        // The title colour follows the same parity as the icon and background, keeping each row's
        // three parts in one theme.
        tagTitleTv.setTextColor(Color.parseColor(if (isGreen) "#30D5AF" else "#77D3FC"))

        tagLabelNameTv.text = item.labelName
        tagNumTv.text       = context.getString(R.string.square_num, item.usedNum)

        tagBGCl.setClickNotDoubleListener {
            SquareTopicDetailNewActivity.start(context, item.id, item.labelName)
        }
    }
}
