/*
 * Renders a public-screen row for a sent red packet. The copywriting has its {{giveUserInfo}} and
 * {{receiveUserInfo}} placeholders replaced with the sender and receiver nicknames, then gets a
 * wealth badge in front and both names colored. The packet image is loaded separately from
 * redIcon. Whenever copywriting is non-empty, giveUserInfo and receiveUserInfo are dereferenced
 * with !!, so both must be present.
 */
package com.live.voice_room.bussness.live.view.widget.publicscreen.binder

import android.graphics.Color
import android.text.SpannableString
import android.text.Spanned
import android.widget.ImageView
import android.widget.TextView

import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.privador.library.util.glide.ImageUtil
import com.live.voice_room.R
import com.live.voice_room.bussness.live.data.imresult.PacketNotice
import com.live.voice_room.bussness.live.view.widget.publicscreen.LiveBaseBinder
import com.live.voice_room.common.widget.span.SpanUtil

/**
 * 发红包公屏
 */

class LivePacketBinder : LiveBaseBinder<PacketNotice>() {

    override fun getLayoutId(): Int {
        return R.layout.widget_live_public_screen_item_packet
    }

    override fun convert(holder: BaseViewHolder, data: PacketNotice) {
        val txtInfo = holder.getView<TextView>(R.id.commentTv)
        // An empty copywriting clears the text view.
        if (data.copywriting.isNotEmpty()) {
            var tvValue =
                data.copywriting.replace("{{giveUserInfo}}", data.giveUserInfo!!.nickname)
            tvValue =
                tvValue.replace("{{receiveUserInfo}}", data.receiveUserInfo!!.nickname)
            // The leading "*" is a one-character slot that the wealth badge span covers at range
            // 0..1, keeping the badge ahead of the copy.
            tvValue = "*$tvValue"
            val spanText = SpannableString(tvValue)
            val span =
                SpanUtil.getWealthLevelSpan(context, data.giveUserInfo?.wealthLevel ?: 0, true)
            spanText.setSpan(span, 0, 1, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)

            // Colors the first occurrence of each nickname, applying the sender's span before the
            // receiver's.
            setSpanColor(
                spanText,
                Color.parseColor("#FFDA50"),
                spanText.indexOf(data.giveUserInfo!!.nickname),
                spanText.indexOf(data.giveUserInfo?.nickname ?: "") + (data.giveUserInfo?.nickname?.length ?: 0)
            )
            setSpanColor(
                spanText,
                Color.parseColor("#FFDA50"),
                spanText.indexOf(data.receiveUserInfo!!.nickname),
                spanText.indexOf(data.receiveUserInfo!!.nickname) + data.receiveUserInfo!!.nickname.length
            )

            txtInfo.text = spanText
        } else {
            txtInfo.text = ""
        }
        // With an empty redIcon no image is loaded and packetImg is left as it is.
        if (data.redIcon.isNotEmpty()) {
            ImageUtil.loadImg(context, holder.getView<ImageView>(R.id.packetImg), data.redIcon)
        }
    }

}
