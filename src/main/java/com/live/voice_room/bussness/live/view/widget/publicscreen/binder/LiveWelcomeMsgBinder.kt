/*
 * Renders one welcome message row on the live room's public screen. convert fills a recycled
 * holder in order: it picks the bubble background, sets up the avatar and its optional frame, then
 * builds a single SpannableString holding badge placeholders, the sender's nickname, an @mention
 * of the current user and the welcome text. Long presses on the row, avatar or text, and taps on
 * the avatar or nickname, all pass the sender's id to handlers inherited from the base binder.
 */
package com.live.voice_room.bussness.live.view.widget.publicscreen.binder

import android.graphics.Color
import android.text.SpannableString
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
import com.live.voice_room.bussness.chat.data.bean.WelcomeMsgVo
import com.live.voice_room.bussness.live.manager.LiveRoomManager
import com.live.voice_room.bussness.live.view.widget.publicscreen.LiveBaseBinder
import com.live.voice_room.common.widget.span.SpanUtil
import com.live.voice_room.util.UserUtil

/**
 * Live Detail-Welcome Messages Binder
 */
class LiveWelcomeMsgBinder : LiveBaseBinder<WelcomeMsgVo>() {
    override fun getLayoutId(): Int {
        return R.layout.widget_live_public_screen_item_message
    }

    override fun convert(holder: BaseViewHolder, data: WelcomeMsgVo) {
        val rootView = holder.getView<View>(com.chunfeng.live.cavs.R.id.rootView)
        val imgUrl = data.liveUserInfo.bubbleInfo?.bubbleImg  //公聊气泡
        //无气泡图用默认背景
        if (imgUrl.isNullOrEmpty()) {
            rootView.setBackgroundResource(R.drawable.live_shape_comment_item_gray)
        } else {
            ImageUtil.loadNinePatchBackground(context, rootView, imgUrl, 0)
        }
        //@Nickname
        rootView.setOnLongClickListener(OnClickLongTa(data.liveUserInfo.userId, data.liveUserInfo.nickname))

        val userImg = holder.getView<ImageView>(com.chunfeng.live.cavs.R.id.userImg) //用户头像
        userImg.visibility = View.VISIBLE
        // @Nickname
        userImg.setOnLongClickListener(OnClickLongTa(data.liveUserInfo.userId, data.liveUserInfo.nickname))
        //用户头像
        ImageUtil.loadCircleImg(context, userImg, data.liveUserInfo.headimgUrl, R.drawable.img_header_default_373443)
        //房间管理员
        val isManager: String = (LiveRoomManager.instance.roomInfo?.roomManager ?: 0).toString()
        // isManager is the room's roomManager value as a string, or "0" when no room info is
        // loaded; the nickname span below receives the same value.
        userImg.setClickNotDoubleListener {
            headViewClick(data.liveUserInfo.userId, isManager)
        }
        // Holders are recycled, so the padding is reset here and every branch below sets the
        // frame's visibility again; otherwise a frame from an earlier row could remain on this
        // one.
        userImg.setPaddingRelative(0, 0, 0, 0)
        val userBgImg = holder.getView<ImageView>(R.id.userBgImg)
        val headimgInfo = data.liveUserInfo.headimgInfo
        if (headimgInfo != null) {
            // A frame whose expiry time in milliseconds is earlier than the current clock is
            // treated like a missing frame.
            if (headimgInfo.expiredTime < System.currentTimeMillis()) {
                userBgImg.visibility = View.GONE
                userImg.setPaddingRelative(0, 0, 0, 0)
            } else {
                if (headimgInfo.imgUrl.isEmpty()) {
                    userBgImg.visibility = View.GONE
                    userImg.setPaddingRelative(0, 0, 0, 0)
                } else {
                    // A 1.5dp inset on all four sides shrinks the avatar so the frame image around
                    // it stays visible.
                    val paddingHeadView = ViewUtil.dip2px(1.5f)
                    userImg.setPaddingRelative(
                            paddingHeadView, paddingHeadView, paddingHeadView, paddingHeadView
                    )
                    userBgImg.visibility = View.VISIBLE
                    ImageUtil.loadImg(context, userBgImg, headimgInfo.imgUrl, 0)
                }
            }
        } else {
            userBgImg.visibility = View.GONE
            userImg.setPaddingRelative(0, 0, 0, 0)
        }
        val txtInfo = holder.getView<TextView>(R.id.commentTv)
        txtInfo.setOnLongClickListener(OnClickLongTa(data.liveUserInfo.userId, data.liveUserInfo.nickname)) //@Nickname
        txtInfo.setTextColor(Color.parseColor("#ffffff"))
        val sbAll = StringBuffer()
        val commonSpannable = SpanUtil.getListCommonSpannableList(
                context, data.liveUserInfo.userMedal, data.liveUserInfo.wealthLevel, data.liveUserInfo.charmLevel,
                true, true, false, data.liveUserInfo.platformLevel
        )
        // Each badge span gets one '*' placeholder at the front, so badge i sits on character i
        // and is later drawn over that single character.
        commonSpannable.forEach {
            sbAll.insert(0, "*")
        }
        // The nickname starts right after the placeholders, so sbFirst equals the number of
        // badges.
        val sbFirst = sbAll.length
        sbAll.append("${data.liveUserInfo.nickname}：")
        val atBegin = sbAll.length
        // Covers '@' plus the viewer's nickname, without the trailing space; e.g. two badges and
        // sender "Amy" give "**Amy：" so atBegin is 6, and a viewer named "Bo" gives atEndInt 6 + 2
        // + 1 = 9, spanning "@Bo".
        val atEndInt = atBegin + UserUtil.getNickname().length + 1
        sbAll.append("@${UserUtil.getNickname()} ")
        sbAll.append(data.welcomeMsg)
        val spannableString = SpannableString(sbAll)
        commonSpannable.indices.forEach {
            setSpanAny(spannableString, commonSpannable[it], it, it + 1)
        }
        val hasLiangIcon = data.liveUserInfo.liangTypeIcon.isNotEmpty()
        val nameColor = if (hasLiangIcon) ContextCompat.getColor(context, R.color.color_feature_3) else ContextCompat.getColor(context, R.color.common_screen_main_color)
        // Colours the nickname together with its trailing colon; a sender with a liang icon gets
        // the feature colour instead of the main screen colour.
        setSpanColor(spannableString, nameColor, sbFirst, sbFirst + data.liveUserInfo.nickname.length + 1)
        if (atBegin > 0) {
            setSpanColor(spannableString, ContextCompat.getColor(context, R.color.color_feature_3), atBegin, atEndInt)
        }
        // Only the nickname itself, not the colon, is clickable, and it opens the same handler as
        // an avatar tap.
        setSpanAny(spannableString, Clickable(data.liveUserInfo.userId, isManager), sbFirst, sbFirst + data.liveUserInfo.nickname.length)
        txtInfo.text = spannableString
        // Without a link movement method the TextView does not pass taps to the clickable span.
        txtInfo.movementMethod = CustomLinkMovementMethod.getInstance()
    }

}
