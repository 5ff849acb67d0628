/*
 * Renders a ThousandMsgVo as one public-screen row with a fixed background and the avatar hidden.
 * The text is built in a StringBuffer: three leading spaces, one placeholder per wealth-level
 * span, the nickname with a full-width colon, the message with line feeds removed, and, for
 * non-anchors, a trailing go-look text. Spans are then attached by offsets recorded while the
 * buffer was built, so the order of inserts and appends must stay in step with those offsets.
 * Tapping the nickname opens the user's info dialog, and tapping go-look enters the room in
 * roomId.
 */
package com.live.voice_room.bussness.live.view.widget.publicscreen.binder

import android.graphics.Color
import android.text.SpannableString
import android.text.TextPaint
import android.text.style.ClickableSpan
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.privador.library.util.common.NotClickDoubleUtil
import com.privador.library.widget.CustomLinkMovementMethod
import com.privador.library.widget.setSpanAny
import com.privador.library.widget.setSpanColor
import com.live.voice_room.R
import com.live.voice_room.bussness.chat.data.bean.ThousandMsgVo
import com.live.voice_room.bussness.live.LiveStartConfigBuilder
import com.live.voice_room.bussness.live.LiveStartHelperNew
import com.live.voice_room.bussness.live.manager.LiveRoomManager
import com.live.voice_room.bussness.live.view.dialog.UserInfoNewDialog
import com.live.voice_room.bussness.live.view.widget.publicscreen.LiveBaseBinder
import com.live.voice_room.common.widget.span.SpanUtil
import com.live.voice_room.util.UserUtil

class LiveThousandMsgBinder : LiveBaseBinder<ThousandMsgVo>() {
    override fun getLayoutId(): Int {
        return R.layout.widget_live_public_screen_item
    }

    override fun convert(holder: BaseViewHolder, data: ThousandMsgVo) {
        holder.getView<View>(com.chunfeng.live.cavs.R.id.rootView).setBackgroundResource(R.drawable.ic_thousand_bg)
        holder.getView<ImageView>(com.chunfeng.live.cavs.R.id.userImg).visibility = View.GONE
        val txtInfo = holder.getView<TextView>(R.id.commentTv)
        // The long-press handler is built from the message's userId and nickname.
        txtInfo.setOnLongClickListener(OnClickLongTa(data.userId, data.nickname))
        txtInfo.setTextColor(Color.parseColor("#ffffff"))
        // The three spaces make offsetPos 3, so the placeholders sit at indexes 3, 4 and so on.
        val sbAll = StringBuffer("   ")
        val offsetPos = sbAll.length
        // Only the wealth level is passed here; the rest are zero or false. One '*' is inserted
        // per returned span, and each '*' is later covered by its span.
        val replacementSpanList =
            SpanUtil.getListCommonSpannableList(
                context, null, data.wealthLevel, 0, false,
                false,
                false
            )
        //插入哨兵
        replacementSpanList.forEach { span ->
            sbAll.insert(offsetPos, "*")
        }

        // After n placeholders, the nickname starts at 3 + n. For example, two spans give
        // placeholders at 3 and 4 and the nickname at 5.
        val replacementLength = sbAll.length
        sbAll.append("""${data.nickname}：""")

        var msgContent = data.content
        // Line feeds are dropped so the message stays on the row's line. No span offset depends on
        // the content length.
        if (msgContent.contains("\n")) {
            msgContent = msgContent.filter {
                it.toString() != "\n"
            }
        }
        sbAll.append(msgContent)

        // This one value decides both whether go-look is appended and whether its spans are set,
        // so the two checks agree.
        val isAnchor = LiveRoomManager.getInstance().isAnchor
        val goLookStr = context.getString(R.string.str_go_look)
        val goLookLength = goLookStr.length
        if (!isAnchor) {
            // The two spaces stay outside the link, because its spans cover only the last
            // goLookLength characters.
            sbAll.append("  $goLookStr")
        }

        val spannable = SpannableString(sbAll)

        val size = replacementSpanList.size
        if (size > 0) {
            // Span i replaces the '*' at offsetPos + i, matching the insert order above.
            for (i in 0 until size) {
                spannable.setSpanAny(replacementSpanList[i], offsetPos + i, offsetPos + i + 1)
            }
        }
        // The colour range is the nickname length + 1, so the colon is coloured too. Rows whose
        // numId differs from userId get color_feature_3.
        spannable.setSpanColor(
            if (data.numId != data.userId) {
                ContextCompat.getColor(context, R.color.color_feature_3)
            } else {
                ContextCompat.getColor(context, R.color.common_screen_main_color)
            }, replacementLength, replacementLength + data.nickname.length + 1
        )

        // The empty updateDrawState replaces ClickableSpan's default link colour and underline, so
        // the colour span set above shows. This click range leaves out the colon.
        spannable.setSpanAny(object : ClickableSpan() {
            override fun updateDrawState(ds: TextPaint) {
            }

            override fun onClick(widget: View) {
                if (NotClickDoubleUtil.isFastDoubleClick()) {
                    return
                }
                if (!UserUtil.isLoginToDialog()) {
                    return
                }
                // No dialog opens for the current user's own message or for a userId of 0.
                if (data.userId != UserUtil.getUserId() && data.userId != 0L) {
                    UserInfoNewDialog.showDialog(context, data.userId, false)
                }
            }

        }, replacementLength, replacementLength + data.nickname.length)

        if (!isAnchor) {
            // These offsets are counted back from the end, so they cover exactly the go-look text
            // whatever the nickname and content lengths.
            spannable.setSpanColor(
                Color.parseColor("#B19CFE"),
                spannable.length - goLookLength,
                spannable.length
            )
            spannable.setSpanAny(object : ClickableSpan() {
                override fun updateDrawState(ds: TextPaint) {
                }

                override fun onClick(widget: View) {
                    if (NotClickDoubleUtil.isFastDoubleClick()) {
                        return
                    }
                    if (!UserUtil.isLoginToDialog()) {
                        return
                    }
                    LiveStartHelperNew.enterLiveActivity(
                        context,
                        LiveStartConfigBuilder().apply {
                            roomId = data.roomId
                        }
                    )
                }
            }, spannable.length - goLookLength, spannable.length)

        }

        txtInfo.text = spannable
        // Without a link movement method, the ClickableSpans would not receive taps.
        txtInfo.movementMethod = CustomLinkMovementMethod.getInstance()
    }

}
