/*
 * Renders a public-screen message that @-mentions other users. It uses the same bubble, avatar and
 * frame handling as the plain chat row, but builds the text by hand here. The text is laid out as
 * one placeholder character per badge span, then the sender nickname with a colon, then an "@name
 * " segment for each mentioned user, then the message body. Positions recorded while appending are
 * used afterwards to place spans. Badge spans replace their placeholders, the nickname is coloured
 * and made clickable, and a mention of the current user is highlighted.
 */
package com.live.voice_room.bussness.live.view.widget.publicscreen.binder

import android.graphics.Color
import android.text.SpannableString
import android.text.TextUtils
import android.text.style.ReplacementSpan
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.privador.library.util.common.ViewUtil
import com.privador.library.util.glide.ImageUtil
import com.privador.library.widget.CustomLinkMovementMethod
import com.privador.library.widget.setClickNotDoubleListener
import com.live.voice_room.R
import com.live.voice_room.bussness.chat.data.bean.ChatPublicAtMessage
import com.live.voice_room.bussness.live.view.widget.publicscreen.LiveBaseBinder
import com.live.voice_room.common.widget.span.SpanUtil
import com.live.voice_room.util.UserUtil

/**
 * Description: 公屏消息【@】
 *
 */
class LiveChatMessagePublicAtBinder : LiveBaseBinder<ChatPublicAtMessage>() {
    override fun getLayoutId(): Int {
        return R.layout.widget_live_public_screen_item_message
    }

    override fun convert(
        holder: BaseViewHolder,
        chatPrivateMessage: ChatPublicAtMessage
    ) {
        val rootView = holder.getView<View>(com.chunfeng.live.cavs.R.id.rootView)
        val imgUrl = chatPrivateMessage.bubbleInfo?.bubbleImg
        rootView.setBackgroundResource(R.drawable.live_shape_comment_item_gray)//重置系统大图片背景
        if (TextUtils.isEmpty(imgUrl).not()) {
            ImageUtil.loadNinePatchBackground(context, rootView, imgUrl, 0)
        }
        rootView.setOnLongClickListener(
            OnClickLongTa(
                chatPrivateMessage.sendUserId,
                chatPrivateMessage.nickname
            )
        )
        val userImg = holder.getView<ImageView>(com.chunfeng.live.cavs.R.id.userImg)
        userImg.visibility = View.VISIBLE
        userImg.setOnLongClickListener(
            OnClickLongTa(
                chatPrivateMessage.sendUserId,
                chatPrivateMessage.nickname
            )
        )
        ImageUtil.loadCircleImg(
            context,
            userImg,
            chatPrivateMessage.headimgUrl,
            R.drawable.img_header_default_373443
        )
        // Unlike the plain chat row, avatar taps here skip the login check. They go through a
        // listener that filters out repeated taps.
        userImg.setClickNotDoubleListener({
            headViewClick(chatPrivateMessage.sendUserId, chatPrivateMessage.roomManager)
        })
        userImg.setPaddingRelative(0, 0, 0, 0)      //重置头像框
        val userBgImg = holder.getView<ImageView>(R.id.userBgImg)
        val headimgInfo = chatPrivateMessage.headimgInfo
        // The same three-part rule applies: the frame shows only for present, unexpired info with
        // a non-empty imgUrl. Every other case hides it and zeroes the padding, so recycled
        // holders keep no stale frame.
        if (headimgInfo != null) {
            if (headimgInfo.expiredTime >= System.currentTimeMillis()) {
                if (headimgInfo.imgUrl.isNotEmpty()) {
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
        txtInfo.setOnLongClickListener(
            OnClickLongTa(
                (chatPrivateMessage.sendUserId),
                chatPrivateMessage.nickname
            )
        )
        txtInfo.setTextColor(Color.parseColor("#ffffff"))

        val sbAll: StringBuffer = StringBuffer()
        // Returns one ReplacementSpan per badge to display. Its size decides how many placeholder
        // characters go before the nickname.
        val replacementSpanList: List<ReplacementSpan> = SpanUtil.getListCommonSpannableList(
            context,
            chatPrivateMessage.userMedal,
            chatPrivateMessage.wealthLevel,
            chatPrivateMessage.charmLevel,
            true,                               //默认展示财富标签：是
            true,                               //默认展示魅力标签：是
            false,                              //默认展示守护标签：否
            chatPrivateMessage.platformLevel    //平台等级
        )
        // All placeholders are identical, so inserting at the front gives the same text as
        // appending.
        for (item in replacementSpanList) {
            sbAll.insert(0, "*")// 注意 此处占坑 前端看不到
        }
        // Records the index where the nickname starts, which equals the number of badges.
        val replacementLength = sbAll.length
        sbAll.append(chatPrivateMessage.nickname + "：")
        var myAtNicknamePos = -1//-1值供后面处理
        var myAtNicknameEndPos = -1
        // atUserList must be non-null, because !! throws otherwise. An empty list adds no mention
        // text.
        for (subItem in chatPrivateMessage.atUserList!!) {
            val atUserName = subItem.atUserName
            val atUserID = subItem.atUserID
            //处理高亮回复我的人
            if(atUserID == UserUtil.getUserId()) {
                myAtNicknamePos = sbAll.length
                // The range covers "@" and the name but not the trailing space. For example, with
                // two badges and nickname "Bo", the text starts "**Bo：", so a mention of "Me"
                // starts at 5 and is highlighted over 5 to 8.
                myAtNicknameEndPos = myAtNicknamePos + atUserName.length + 1//内容的长度+1(+1是因为长度不含@首位)
            }
            sbAll.append("@" + atUserName + " ")//提示该昵称被@啦
        }
        sbAll.append(chatPrivateMessage.mess)
        val sb = SpannableString(sbAll)
        val stopLength = replacementSpanList.size
        // Placeholder i sits at index i, because the placeholders fill the start of the text in
        // list order.
        for (i in 0 until stopLength) {
            val replacementSpan = replacementSpanList.get(i)
            setSpanAny(sb, replacementSpan, i, i + 1)
        }
        //初始化 昵称长度
        val colorPid = if (chatPrivateMessage.isRedName) {
            ContextCompat.getColor(context, R.color.color_feature_3)
        } else {
            ContextCompat.getColor(context, R.color.common_screen_main_color)
        }
        // The end works out to replacementLength + nickname.length + 1, which includes the colon.
        // In the example that is 2 to 5.
        setSpanColor(
            sb,
            colorPid,
            replacementLength,
            replacementLength + chatPrivateMessage.nickname.length - 1 + 2
        )
        //处理@我的高亮
        if(myAtNicknamePos > 0) {//因为myAtNicknamePos值-1预防未@用户，或者匹配不上时 值无效
            val atColor: Int = ContextCompat.getColor(context, R.color.color_feature_3)
            setSpanColor(sb, atColor, myAtNicknamePos, myAtNicknameEndPos)
        }
        // Only the nickname is clickable, without the colon: 2 to 4 in the example.
        setSpanAny(
            sb,
            Clickable(chatPrivateMessage.sendUserId, chatPrivateMessage.roomManager),
            replacementLength,
            replacementLength + chatPrivateMessage.nickname.length
        )

        txtInfo.text = sb
        txtInfo.movementMethod = CustomLinkMovementMethod.getInstance()
    }

}
