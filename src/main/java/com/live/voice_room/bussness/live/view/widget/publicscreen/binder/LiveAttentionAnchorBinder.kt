/*
 * Renders an AttentionAnchorNotice as a public-screen row with the avatar hidden.
 * getCommonSpannable builds the text from the user's nickname, levels and medals plus a message.
 * The message depends on whether the current user is the anchor. The nickname range is then
 * recolored according to isRedName.
 */
package com.live.voice_room.bussness.live.view.widget.publicscreen.binder

import android.text.SpannableString
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.live.voice_room.R
import com.live.voice_room.bussness.live.data.imresult.AttentionAnchorNotice
import com.live.voice_room.bussness.live.manager.LiveRoomManager
import com.live.voice_room.bussness.live.view.widget.publicscreen.LiveBaseBinder

class LiveAttentionAnchorBinder : LiveBaseBinder<AttentionAnchorNotice>() {
    override fun getLayoutId(): Int = R.layout.widget_live_public_screen_item

    override fun convert(holder: BaseViewHolder, data: AttentionAnchorNotice) {
        // The avatar view is looked up through a different package's R class and hidden.
        val userImg = holder.getView<ImageView>(com.chunfeng.live.cavs.R.id.userImg)
        userImg.visibility = View.GONE
        val txtInfo = holder.getView<TextView>(R.id.commentTv)
        txtInfo.setTextColor(ContextCompat.getColor(context, R.color.common_screen_main_color))
        // Throws if userInfo is null, so notices reaching this binder must carry a user.
        val source = data.userInfo!!
        val span: SpannableString = getCommonSpannable(
            nickName = source.nickname + "  ",
            mess = if (LiveRoomManager.getInstance().isAnchor
            ) context.getString(R.string.attention_your) else context.getString(R.string.attention_anchor),
            wealth = source.wealthLevel,
            charmLevel = source.charmLevel,
            isGuardianSpan = true,
            isOtherMedal = true,
            userMedal = source.userMedal,
            platformLevel = source.platformLevel
        )

        // The same search runs three times here and in the range arguments. Each run finds the
        // first occurrence, which may sit before the nickname if level or medal text precedes it.
        if (span.indexOf(source.nickname) >= 0) {

            setSpanColor(
                span,
                if (source.isRedName) ContextCompat.getColor(
                    context,
                    R.color.color_feature_3
                ) else ContextCompat.getColor(context, R.color.common_screen_main_color),
                span.indexOf(source.nickname),
                span.indexOf(source.nickname) + source.nickname.length
            )
        }
        txtInfo.text = span
        txtInfo.movementMethod = null
    }

}
