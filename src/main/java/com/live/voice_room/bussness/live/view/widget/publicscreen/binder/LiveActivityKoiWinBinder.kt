/*
 * Renders a KoiWinNotice with koi_common_win as one public-screen row. The format gets the
 * nickname, gift name, gift count and a scene-dependent label. The nickname and gift-name
 * positions are then found in the result and passed to setSpanColor with one fixed color.
 */
package com.live.voice_room.bussness.live.view.widget.publicscreen.binder

import android.graphics.Color
import android.text.SpannableString
import android.widget.TextView
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.live.voice_room.R
import com.live.voice_room.bussness.live.features.box.data.im.KoiWinNotice
import com.live.voice_room.bussness.live.view.widget.publicscreen.LiveBaseBinder

class LiveActivityKoiWinBinder : LiveBaseBinder<KoiWinNotice>() {
    override fun getLayoutId(): Int = R.layout.widget_live_public_screen_item_koi_win

    override fun convert(holder: BaseViewHolder, data: KoiWinNotice) {
        val txtInfo = holder.getView<TextView>(R.id.commentTv)
        // The fifth format argument is one literal label when scene is 3 and the other label for
        // every other scene value.
        val source = context.getString(
            R.string.koi_common_win,
            data.userInfo?.nickname,
            data.giftInfo?.giftName,
            data.giftInfo?.giftNum,
            if (data.scene == 3) "荷塘月色" else "锦鲤"
        )
        val stb = StringBuffer(source)
        val span = SpannableString(stb)
        // Only the first occurrence is found. A null nickname becomes "", which matches at 0 and
        // yields the range 0..0.
        val nickNameStart = stb.indexOf(data.userInfo?.nickname ?: "")
        if (nickNameStart >= 0) {
            setSpanColor(
                span,
                Color.parseColor("#FDE06B"),
                nickNameStart,
                nickNameStart + (data.userInfo?.nickname?.length ?: 0)
            )
        }

        // When giftName is null, giftNameStart is 0 and the length falls back to 0, giving an
        // empty range.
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
        txtInfo.movementMethod = null
    }
}
