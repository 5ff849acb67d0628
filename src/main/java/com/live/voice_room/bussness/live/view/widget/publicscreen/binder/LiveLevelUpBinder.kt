/*
 * Renders a public-screen row announcing a charm or wealth level-up. convert picks a background
 * and a format string by data.type, builds a SpannableString, swaps a one-character marker for a
 * level badge span and then colors the names. Both branches fall back to plain text when the
 * localized string lacks the marker. In right-to-left layouts the level name is passed as an empty
 * argument, so only the badge shows the level and the level-name coloring is skipped.
 */
package com.live.voice_room.bussness.live.view.widget.publicscreen.binder

import android.text.SpannableString
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.core.view.isVisible

import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.privador.library.util.common.RTLUtils
import com.live.voice_room.R
import com.live.voice_room.bussness.live.data.imresult.LevelUpNotice
import com.live.voice_room.bussness.live.view.widget.publicscreen.LiveBaseBinder
import com.live.voice_room.common.widget.span.SpanUtil

/**
 * 升级公屏
 */

class LiveLevelUpBinder : LiveBaseBinder<LevelUpNotice>() {

    /**
     * Placeholder character expected in the level-up strings; the badge span covers exactly this
     * one character, so each badge range is [index, index + 1).
     */
    private val spanFlagStr = "Ω"
    override fun getLayoutId(): Int {
        return R.layout.widget_live_public_screen_item
    }

    /**
     * The avatar is hidden for every notice, and the background is set before any early return, so
     * a string without the marker still gets its type's background.
     */
    override fun convert(holder: BaseViewHolder, data: LevelUpNotice) {
        val rootView = holder.getView<View>(R.id.rootView)
        holder.getView<ImageView>(R.id.userImg).isVisible = false
        val txtInfo = holder.getView<TextView>(R.id.commentTv)
        var msg: SpannableString? = null

        when (data.type) {
            1 -> {
                rootView.setBackgroundResource(R.drawable.ic_level_charm_up_bg)
                msg = SpannableString(
                    context.getString(
                        R.string.level_charm_up,
                        data.nickname,
                        if (!RTLUtils.isRTL()) data.levelName else ""
                    )
                )
                // If the translated string has no marker, the plain text is shown and this returns, so
                // the span range is never built from an index of -1.
                if (msg.lastIndexOf(spanFlagStr) < 0) {
                    txtInfo.text = msg
                    return
                }


                // Charm uses the first marker occurrence while wealth uses the last; with a single
                // marker both pick the same spot, e.g. a marker at index 7 gives the range 7..8.
                setSpanAny(
                    msg,
                    SpanUtil.getCharmLevelSpan(context, data.charmLevel, true),
                    msg.indexOf(spanFlagStr), msg.indexOf(spanFlagStr) + 1
                )

                // Skipped in right-to-left layouts because levelName was not put into the string
                // there, so indexOf would not find it.
                if (!RTLUtils.isRTL()) {
                    setSpanColor(
                        msg,
                        ContextCompat.getColor(context, R.color.common_screen_main_color),
                        msg.indexOf(data.levelName),
                        msg.indexOf(data.levelName) + data.levelName.length
                    )
                }
            }
            // Wealth level-up follows the same flow as charm, but with the wealth background and
            // badge and without level-name coloring.
            2 -> {
                rootView.setBackgroundResource(R.drawable.ic_level_wealth_up_bg)
                msg = SpannableString(
                    context.getString(
                        R.string.level_wealth_up,
                        data.nickname,
                        if (!RTLUtils.isRTL()) data.levelName else ""
                    )
                )
                if (msg.lastIndexOf(spanFlagStr) < 0) {
                    txtInfo.text = msg
                    return
                }

                setSpanAny(
                    msg,
                    SpanUtil.getWealthLevelSpan(context, data.wealthLevel, true),
                    msg.lastIndexOf(spanFlagStr), msg.lastIndexOf(spanFlagStr) + 1
                )
            }
        }
        // This runs for both types and colors only the first occurrence of the nickname; any other
        // type has no text and shows nothing new.
        setSpanColor(
            msg ?: return,
            ContextCompat.getColor(context, R.color.common_screen_main_color),
            msg.indexOf(data.nickname),
            msg.indexOf(data.nickname) + data.nickname.length
        )
        // Reached only when msg was built, so for type 1 or 2 the badge and color spans are
        // already applied.
        txtInfo.text = msg
    }
}
