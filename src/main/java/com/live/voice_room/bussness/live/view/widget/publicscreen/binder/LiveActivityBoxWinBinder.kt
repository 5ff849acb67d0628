/*
 * Renders a KoiWinNotice as one public-screen row. convert formats the winner's nickname, gift
 * name and gift count into bok_common_win. It then passes the nickname and gift-name ranges to
 * setSpanColor with one fixed color. Each range comes from searching the formatted text, so only
 * the first match of each name is used.
 */
package com.live.voice_room.bussness.live.view.widget.publicscreen.binder

import android.graphics.Color
import android.text.SpannableString
import android.widget.TextView
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.live.voice_room.R
import com.live.voice_room.bussness.live.features.box.data.im.KoiWinNotice
import com.live.voice_room.bussness.live.view.widget.publicscreen.LiveBaseBinder

class LiveActivityBoxWinBinder : LiveBaseBinder<KoiWinNotice>() {
    override fun getLayoutId(): Int = R.layout.widget_live_public_screen_item_box_win

    override fun convert(holder: BaseViewHolder, data: KoiWinNotice) {
        val txtInfo = holder.getView<TextView>(R.id.commentTv)
        val source = context.getString(
            R.string.bok_common_win,
            data.userInfo?.nickname,
            data.giftInfo?.giftName,
            data.giftInfo?.giftNum
        )
        val stb = StringBuffer(source)
        val span = SpannableString(stb)
        // A null nickname searches for the empty string, which matches at index 0, so setSpanColor
        // then gets the empty range 0..0.
        val nickNameStart = stb.indexOf(data.userInfo?.nickname ?: "")
        if (nickNameStart >= 0) {
            setSpanColor(
                span,
                Color.parseColor("#FDE06B"),
                nickNameStart,
                nickNameStart + (data.userInfo?.nickname?.length ?: 0)
            )
        }

        // If the gift name also occurs earlier in the template text, indexOf returns that earlier
        // position instead of the argument's position.
        val giftNameStart = stb.indexOf(data.giftInfo?.giftName ?: "")
        if (giftNameStart >= 0) {
            setSpanColor(
                span,
                Color.parseColor("#FDE06B"),
                giftNameStart,
                giftNameStart + (data.giftInfo?.giftName?.length ?: 0)
            )
        }
        txtInfo.text = span
        // Resets any movement method left on this view, which may be recycled from another row.
        txtInfo.movementMethod = null
    }
}
