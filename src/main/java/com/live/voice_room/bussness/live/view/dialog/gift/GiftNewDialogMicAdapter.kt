/*
 * Binds each mic seat in the gift dialog as a round avatar plus a seat label. The selected state
 * of both views is taken from isGiftCheck, so layout selectors can mark the checked seats.
 */
package com.live.voice_room.bussness.live.view.dialog.gift

import android.widget.ImageView
import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.privador.library.util.glide.ImageUtil
import com.live.voice_room.R
import com.live.voice_room.bussness.live.data.bean.VoiceLianmaiBean

/**
 * 送礼弹窗-麦位
 *
 * @constructor Create empty Gift dialog mic adapter
 */
class GiftNewDialogMicAdapter : BaseQuickAdapter<VoiceLianmaiBean, BaseViewHolder>(
    R.layout.item_gift_mic_user
) {

    override fun convert(helper: BaseViewHolder, item: VoiceLianmaiBean) {
        ImageUtil.loadCircleImg(context, helper.getView(R.id.iv_mic_avatar), item.headimgUrl)
        helper.setText(
            R.id.tv_mic_num,
            if (item.seatNum == -1) context.getString(R.string.str_host) else item.seatNum.toString()
        )
        helper.getView<ImageView>(R.id.iv_mic_avatar).isSelected = item.isGiftCheck
        helper.getView<TextView>(R.id.tv_mic_num).isSelected = item.isGiftCheck
    }
}
