/*
 * Renders an ordinary public-screen chat message: an optional bubble background, the sender's
 * avatar with an optional time-limited frame, and a line of badges, a coloured nickname and the
 * message. Every view property is set or reset on each bind, because holders are reused and would
 * otherwise keep the previous message's background, frame or padding. The text comes from
 * getCommonSpannable. The nickname is then found in that text to add a colour and a Clickable
 * span. Long presses on the row and on the text pass the sender id and nickname to OnClickLongTa.
 */
package com.live.voice_room.bussness.live.view.widget.publicscreen.binder

import android.graphics.Color
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.privador.library.util.common.ViewUtil
import com.privador.library.util.glide.ImageUtil
import com.privador.library.widget.CustomLinkMovementMethod
import com.live.voice_room.R
import com.live.voice_room.bussness.chat.data.bean.ChatMessage
import com.live.voice_room.bussness.live.view.widget.publicscreen.LiveBaseBinder
import com.live.voice_room.util.UserUtil

class LiveChatMessageBinder : LiveBaseBinder<ChatMessage>() {
    override fun getLayoutId(): Int {
        return R.layout.widget_live_public_screen_item_message
    }

    override fun convert(holder: BaseViewHolder, chatMessage: ChatMessage) {
        val rootView = holder.getView<View>(com.chunfeng.live.cavs.R.id.rootView)
        val imgUrl = chatMessage.bubbleInfo?.bubbleImg
        // The gray shape is applied first, and the bubble is loaded over it only when a URL is
        // present. Messages without a bubble therefore never show a recycled one.
        rootView.setBackgroundResource(R.drawable.live_shape_comment_item_gray)//重置系统大图片背景
        if (TextUtils.isEmpty(imgUrl).not()) {
            ImageUtil.loadNinePatchBackground(context, rootView, imgUrl, 0)
        }
        rootView.setOnLongClickListener(OnClickLongTa(chatMessage.sendUserId, chatMessage.nickname))
        val userImg = holder.getView<ImageView>(com.chunfeng.live.cavs.R.id.userImg)
        userImg.visibility = View.VISIBLE
        ImageUtil.loadCircleImg(
            context, userImg,
            ImageUtil.addZipSuffix(chatMessage.headimgUrl),//头像
            R.drawable.img_header_default_373443
        )
        // Taps on the avatar are ignored unless the login check passes.
        userImg.setOnClickListener({
            if (UserUtil.isLoginToDialog()) {//点击头像
                headViewClick(chatMessage.sendUserId, chatMessage.roomManager)
            }
        })
        userImg.setPaddingRelative(0, 0, 0, 0)      //重置头像框

        val userBgImg = holder.getView<ImageView>(R.id.userBgImg)
        val headimgInfo = chatMessage.headimgInfo

        // The frame shows only when all three conditions hold: the info is present, expiredTime is
        // not earlier than the current epoch milliseconds, and imgUrl is non-empty. Every other
        // branch hides the frame and clears the padding.
        if (headimgInfo != null) {
            if (headimgInfo.expiredTime >= System.currentTimeMillis()) {
                if (headimgInfo.imgUrl.isNotEmpty()) {
                    // The 1.5dp inset shrinks the avatar so the frame image behind it shows around
                    // the edge.
                    val padding = ViewUtil.dip2px(1.5f)
                    userImg.setPaddingRelative(padding, padding, padding, padding)
                    userBgImg.visibility = View.VISIBLE
                    ImageUtil.loadImg(context, userBgImg, headimgInfo.imgUrl, 0)
                } else {
                    userBgImg.visibility = View.GONE
                    userImg.setPaddingRelative(0, 0, 0, 0)
                }
            } else {
                userBgImg.visibility = View.GONE
                userImg.setPaddingRelative(0, 0, 0, 0)
            }
        } else {
            userBgImg.visibility = View.GONE
            userImg.setPaddingRelative(0, 0, 0, 0)
        }
        val txtInfo = holder.getView<TextView>(R.id.commentTv)
        txtInfo.setTextColor(Color.parseColor("#ffffff"))
        txtInfo.setOnLongClickListener(
            OnClickLongTa(
                (chatMessage.sendUserId),
                chatMessage.nickname
            )
        )
        val sb =
            getCommonSpannable(
                chatMessage.nickname + "：",
                chatMessage.mess,
                chatMessage.wealthLevel,
                chatMessage.charmLevel,
                true,
                true,
                chatMessage.userMedal,
                platformLevel = chatMessage.platformLevel
            )

        // indexOf returns the first occurrence of the nickname in the built text.
        val existPostion = sb.indexOf(chatMessage.nickname)
        val colorPid = if (chatMessage.isRedName) {
            R.color.color_feature_3
        } else {
            R.color.common_screen_main_color
        }
        // The colour range includes the colon just after the nickname, while the click range below
        // stops before it. For example, nickname "Ann" found at index 2 is coloured over 2 to 6
        // and clickable over 2 to 5.
        setSpanColor(
            sb,
            ContextCompat.getColor(context, colorPid),
            existPostion,
            existPostion + chatMessage.nickname.length + 1
        )
        setSpanAny(
            sb,
            Clickable(chatMessage.sendUserId, chatMessage.roomManager),
            existPostion,
            existPostion + chatMessage.nickname.length
        )
        txtInfo.text = sb
        // The movement method is needed for the Clickable span to receive taps.
        txtInfo.movementMethod = CustomLinkMovementMethod.getInstance()
    }


}
