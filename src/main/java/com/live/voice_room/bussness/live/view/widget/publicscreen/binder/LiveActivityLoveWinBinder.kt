/*
 * Renders a LoveWinNotice as a white-text public-screen row. getLoveWinSpannable builds the
 * formatted sentence and passes the nickname and gift-name ranges to setSpanColor.
 */
package com.live.voice_room.bussness.live.view.widget.publicscreen.binder

import android.graphics.Color
import android.text.SpannableString
import android.widget.TextView
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.live.voice_room.R
import com.live.voice_room.bussness.live.data.imresult.LoveWinNotice
import com.live.voice_room.bussness.live.view.widget.publicscreen.LiveBaseBinder

class LiveActivityLoveWinBinder : LiveBaseBinder<LoveWinNotice>() {
    override fun getLayoutId(): Int = R.layout.widget_live_public_screen_item_love

    override fun convert(holder: BaseViewHolder, data: LoveWinNotice) {
        val txtInfo = holder.getView<TextView>(R.id.commentTv)
        txtInfo.setTextColor(Color.parseColor("#ffffff"))
        txtInfo.text =  getLoveWinSpannable(data)
        txtInfo.movementMethod = null
    }

    /**
     * Formats nickname, giftName and winNum into common_love_win_format and searches the result
     * for each name. The first occurrence of each sets its range; for example, nickname "Ann"
     * found at 0 gives 0..3.
     */
    private fun getLoveWinSpannable(loveWinNotice: LoveWinNotice):SpannableString
    {
        // A missing user falls back to "", so indexOf returns 0 and the nickname range becomes
        // 0..0.
        val nickName = loveWinNotice.userInfo?.nickname ?: ""
        val sb =  StringBuffer(context.getString(R.string.common_love_win_format, nickName, loveWinNotice.giftName, loveWinNotice.winNum))
        val spannable = SpannableString(sb)
        val start = sb.indexOf(nickName)
        if (start >=0)
            setSpanColor(spannable, Color.parseColor("#FDE06B"), start, start + nickName.length)
        // giftName is used without a null fallback, unlike the nickname.
        val giftStart = sb.indexOf(loveWinNotice.giftName)
        if (giftStart >=0)
            setSpanColor(spannable, Color.parseColor("#FDE06B"), giftStart, giftStart + loveWinNotice.giftName.length)
        return spannable
    }
}
