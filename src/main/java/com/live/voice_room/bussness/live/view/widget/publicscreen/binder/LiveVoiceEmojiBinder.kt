/*
 * Renders an emoji result row: the sender's avatar is loaded as a circle, and the whole text opens
 * the sender's info through headViewClick. The text is the nickname plus " &", built by
 * getCommonSpannable with the user's levels and medal. The '&' is a placeholder. When notify is 2,
 * it is replaced by one of six images chosen by resultPoit. When notify is 3, it is replaced by a
 * LuckMachineSpan built from resultPoit. Any other notify value leaves the '&' as visible text.
 */
package com.live.voice_room.bussness.live.view.widget.publicscreen.binder

import android.graphics.Color
import android.text.SpannableString
import android.widget.ImageView
import android.widget.TextView
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.privador.library.util.glide.ImageUtil
import com.privador.library.widget.CustomLinkMovementMethod
import com.privador.library.widget.setClickNotDoubleListener
import com.privador.library.widget.setSpanAny
import com.live.voice_room.R
import com.live.voice_room.bussness.chat.data.bean.EmojiBean
import com.live.voice_room.bussness.live.view.widget.publicscreen.LiveBaseBinder
import com.live.voice_room.common.widget.span.ImageSpan
import com.live.voice_room.common.widget.span.LuckMachineSpan

class LiveVoiceEmojiBinder : LiveBaseBinder<EmojiBean>() {
    override fun getLayoutId(): Int {
        return R.layout.widget_live_public_screen_item
    }

    override fun convert(holder: BaseViewHolder, data: EmojiBean) {
        //头像
        val userImg = holder.getView<ImageView>(com.chunfeng.live.cavs.R.id.userImg)
        ImageUtil.loadCircleImg(context, userImg, data.headimgUrl, R.drawable.img_header_default_373443)

        //内容层----------------------------
        val txtInfo = holder.getView<TextView>(R.id.commentTv)
        txtInfo.setTextColor(Color.parseColor("#ffffff"))
        // The listener covers the whole TextView rather than a span, and passes "0" as the second
        // argument to headViewClick.
        txtInfo.setClickNotDoubleListener {
            /**
             * 点击时  弹出对应的dialog
             */
            headViewClick(data.sendUserId, "0")
        }
        val message = data.nickname + " &"

        val spannable: SpannableString = getCommonSpannable(
            message, "", data.wealthLevel, data.charmLevel, true, false, data.userMedal,
            platformLevel = data.platformLevel
        )
        if (data.notify == 2) {

            val resourceId =
                when (data.seat.resultPoit) {
                    1 -> R.mipmap.touzi1
                    2 -> R.mipmap.touzi2
                    3 -> R.mipmap.touzi3
                    4 -> R.mipmap.touzi4
                    5 -> R.mipmap.touzi5
                    6 -> R.mipmap.touzi6
                    else -> R.mipmap.touzi1
                }
            val emojiSpan = ImageSpan(context, resourceId)

            // lastIndexOf picks the '&' added at the end of the message over any '&' inside the
            // nickname.
            val index = spannable.lastIndexOf("&")
            if (index >= 0) {
                spannable.setSpanAny(emojiSpan, index, index + 1)
            }
        } else if (data.notify == 3) {

            // The raw resultPoit is passed straight to the span, with no range check here.
            val luckMachineSpan =
                LuckMachineSpan(context, data.seat.resultPoit)

            val index = spannable.lastIndexOf("&")
            if (index >= 0) {
                spannable.setSpanAny(luckMachineSpan, index, index + 1)
            }
        }
        txtInfo.text = spannable
        txtInfo.movementMethod = CustomLinkMovementMethod.getInstance()

    }

}
