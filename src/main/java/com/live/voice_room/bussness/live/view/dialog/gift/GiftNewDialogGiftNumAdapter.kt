/*
 * Binds one gift-count choice per row, showing the number and, when it differs, its label, with a
 * divider under every row but the last.
 */
package com.live.voice_room.bussness.live.view.dialog.gift

import androidx.appcompat.widget.AppCompatTextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.privador.library.widget.setTypeFaceDINExpBold
import com.live.voice_room.R
import com.live.voice_room.bussness.live.data.bean.GiftNumberVo

/**
 * 送礼弹窗-礼物数量选择
 *
 * @param giftNumList 礼物数量列表
 * @constructor Create empty Gift dialog gift num adapter
 */
class GiftNewDialogGiftNumAdapter(
    private val giftNumList: MutableList<GiftNumberVo>,
) : BaseQuickAdapter<GiftNumberVo, BaseViewHolder>(
    R.layout.item_gift_number
) {

    override fun convert(holder: BaseViewHolder, giftNumberVo: GiftNumberVo) {
        val tvNum = holder.getView<AppCompatTextView>(R.id.tv_num)
        val tvText = holder.getView<AppCompatTextView>(R.id.tv_text)
        tvNum.setTypeFaceDINExpBold(tvNum.context.assets)
        // The label is hidden when str equals the number's text; for example, num 10 with str "10"
        // shows only the number.
        holder.setGone(R.id.tv_text,giftNumberVo.num.toString() == giftNumberVo.str)
        tvNum.text = giftNumberVo.num.toString()
        tvText.text = giftNumberVo.str
        // Uses giftNumList's size rather than the adapter's own data, so both must hold the same
        // items for only the last row to lose its divider.
        holder.setGone(R.id.view_divide, giftNumList.size -1 == holder.adapterPosition)
    }
}
