/*
 * Renders a public-screen row announcing that a user opened guardianship for the room's host.
 * convert formats the message with the guard's nickname and the host nickname read from
 * LiveRoomManager's current room info. It then prefixes the message with badge spans via
 * getGuardianSpannable, colors both names and attaches a Clickable span to the guard's name.
 * Missing user info falls back to level 0 and an empty icon string.
 */
package com.live.voice_room.bussness.live.view.widget.publicscreen.binder

import android.graphics.Color
import android.text.SpannableString
import android.widget.ImageView
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.core.view.isVisible

import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.privador.library.util.common.ViewUtil
import com.privador.library.widget.CustomLinkMovementMethod
import com.live.voice_room.R
import com.live.voice_room.bussness.live.data.imresult.GuardNotice
import com.live.voice_room.bussness.live.manager.LiveRoomManager
import com.live.voice_room.bussness.live.view.widget.publicscreen.LiveBaseBinder
import com.live.voice_room.common.widget.span.ImageSpan
import com.live.voice_room.common.widget.span.SpanUtil

/**
 * 开通守护公屏
 */

class LiveOpenGuardBinder : LiveBaseBinder<GuardNotice>() {

    override fun getLayoutId(): Int {
        return R.layout.widget_live_public_screen_item
    }

    override fun convert(holder: BaseViewHolder, data: GuardNotice) {
        holder.getView<ImageView>(R.id.userImg).isVisible = false
        val txtInfo = holder.getView<TextView>(R.id.commentTv)
        txtInfo.setTextColor(Color.parseColor("#ffffff"))
        val msg = context.getString(
            R.string.who_guard, data.userInfo?.nickname, LiveRoomManager.getInstance().roomInfo?.liveUserInfo?.nickname
        )

        val span = getGuardianSpannable(
            msg,
            data.userInfo?.wealthLevel ?: 0,
            data.userInfo?.charmLevel ?: 0,
            data.icon ?: "",
            data.userInfo?.platformLevel ?: 0,
            data.medalAnimScaleRate
        )
        // Offsets are measured in the prefixed span, so they already include the leading badge
        // slots; a null nickname searches for "" and yields the range 0..0.
        val userNameStart = span.indexOf(data.userInfo?.nickname ?: "")
        val userNameEnd = userNameStart +  (data.userInfo?.nickname?.length ?: 0)

        // A negative start means the name is not in the text, and both the color and Clickable
        // spans are skipped.
        if (userNameStart >= 0) {
            setSpanColor(
                span,
                ContextCompat.getColor(context, R.color.color_main_2),
                userNameStart,
                userNameEnd
            )
            // The Clickable span carries the guard's userId and the manager flag as a string.
            setSpanAny(span, Clickable(data.userId, data.isManager().toString()), userNameStart, userNameEnd)
        }

        // The host nickname is read again from LiveRoomManager, so it reflects the room info
        // current at bind time.
        val hostNameStart = span.indexOf(LiveRoomManager.getInstance().roomInfo?.liveUserInfo?.nickname ?: "")
        val hostNameEnd = hostNameStart + (LiveRoomManager.getInstance().roomInfo?.liveUserInfo?.nickname?.length ?: 0)

        if (hostNameStart >= 0) {
            setSpanColor(
                span,
                ContextCompat.getColor(context, R.color.color_main_2),
                hostNameStart,
                hostNameEnd
            )
        }
        
        txtInfo.text = span
        txtInfo.movementMethod = CustomLinkMovementMethod.getInstance()

    }

    /**
     * Prepends one space per badge and puts each badge span on its own space in list order, with
     * the guard icon first and then the SpanUtil level badges. For example, three level badges
     * give four spaces with spans on 0..1, 1..2, 2..3 and 3..4, and the message starts at index 4.
     */
    private fun getGuardianSpannable(
        mess: String,
        wealth: Int,
        charmLevel: Int,
        guardIcon: String,
        platformLevel: Int,
        medalAnimScaleRate: Float = 1f
    ): SpannableString {
        val sb = StringBuffer(mess)
        val list = SpanUtil.getSpannableList(context, wealth, charmLevel, platformLevel)
        // The guard icon's width is 20dp scaled by medalAnimScaleRate while its height stays 20dp,
        // so a rate of 1.5 makes it 1.5 times as wide as it is tall.
        list.add(0, ImageSpan(context, guardIcon, (ViewUtil.dip2px(20f) * medalAnimScaleRate).toInt(), ViewUtil.dip2px(20f)))
        list.forEach {
            sb.insert(0, " ")
        }
        val spanStr = SpannableString(sb)
        var i = 0
        val size = list.size
        // The list always holds at least the guard icon at this point, so the loop runs at least
        // once.
        if (size > 0) {
            do {
                setSpanAny(spanStr, list[i], i, i + 1)
                i++
            } while (i < size)
        }
        return spanStr
    }
}
