/*
 * Renders a public-screen row for a star-rank doubling event. The localized tip is formatted with
 * the nickname, an "&" placeholder and the remaining time in whole minutes. A StarRankDoubleSpan
 * built from data.doubly then covers that placeholder, and the nickname is colored.
 */
package com.live.voice_room.bussness.live.view.widget.publicscreen.binder

import android.text.SpannableString
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.live.voice_room.R
import com.live.voice_room.bussness.live.data.bean.StarRankMultipleNotice
import com.live.voice_room.bussness.live.view.widget.publicscreen.LiveBaseBinder
import com.seldalia.live_overseas.common.widget.span.StarRankDoubleSpan

/**
 * 排名翻倍公屏
 */
class LiveStarRankMultipleBinder : LiveBaseBinder<StarRankMultipleNotice>() {

    /**
     * One-character placeholder passed into the format string; the badge span covers exactly this
     * character.
     */
    private val doubleSpanFlag = "&"

    override fun getLayoutId(): Int {
        return R.layout.widget_live_public_screen_item_starrank_mutiple
    }

    override fun convert(holder: BaseViewHolder, data: StarRankMultipleNotice) {
        val commentTv = holder.getView<TextView>(R.id.commentTv)
        // lastTime is converted to Int and divided by 60000, so it is taken as milliseconds and
        // truncated to minutes; for example, 150000 gives "2".
        val sb = StringBuffer(
            context.getString(
                R.string.star_rank_double_tips,
                data.nickname,
                doubleSpanFlag,
                (data.lastTime.toInt() / 60000).toString()
            )
        )

        val spanStr = SpannableString(sb)
        val startIndex = sb.indexOf(data.nickname)

        val starSpan = StarRankDoubleSpan(context, data.doubly)
        // The badge goes on the first "&" in the text that is not inside the nickname.
        var flagIndex = sb.indexOf(doubleSpanFlag)
        // With the nickname at index 3 and length 5, an "&" found at 5 lies inside it, so the
        // search resumes from index 8.
        if (flagIndex >= startIndex && flagIndex < startIndex + data.nickname.length) {
            flagIndex = sb.indexOf(doubleSpanFlag, startIndex + data.nickname.length)
        }
        setSpanAny(
            spanStr,
            starSpan,
            flagIndex,
            flagIndex + 1
        )

        // The colored range spans the nickname plus the one character after it; for example, start
        // 3 and length 5 give 3..9.
        setSpanColor(
            spanStr,
            ContextCompat.getColor(context, R.color.common_screen_main_color),
            startIndex,
            startIndex + data.nickname.length + 1
        )
        commentTv.text = spanStr
    }
}
