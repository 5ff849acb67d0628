/*
 * Binds the parts of a chat message row that all message types share: the time line, the sender
 * avatar on the left or right, the bubble background and the side of the row the content sits on.
 * layoutInit reads isShowTime, isSelf and msgType from the MessageInfo and looks up timeTv,
 * leftImg, rightImg, msgContentView and msgContentParent in the holder. Visibility, background and
 * padding are set on both branches, so a recycled holder keeps none of these from its previous
 * message.
 */
package com.live.voice_room.bussness.chat.view.adapter

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.chunfeng.live.cavs.R
import com.privador.library.util.common.NotClickDoubleUtil
import com.privador.library.util.common.ViewUtil
import com.privador.library.util.glide.ImageUtil
import com.live.voice_room.bussness.chat.data.bean.MessageInfo
import com.live.voice_room.bussness.chat.util.ChatUtil
import com.live.voice_room.bussness.user.userInfo.activity.UserMainActivity
import com.live.voice_room.common.CommonDateFormatUtil
import com.live.voice_room.util.UserUtil

object BaseItem {
    /**
     * 基础布局初始化
     */
    fun layoutInit(
        context: Context,
        holder: BaseViewHolder,
        item: MessageInfo
    ) {
        val tvTime = holder.getView<TextView>(R.id.timeTv)
        if (item.isShowTime) {
            tvTime.visibility = View.VISIBLE
        } else {
            tvTime.visibility = View.GONE
        }
        // msgTime is multiplied by 1000 because it is kept in seconds and the formatter takes
        // milliseconds, e.g. 1,000 seconds becomes 1,000,000 ms. The text is set even when the
        // time line is hidden.
        tvTime.text = CommonDateFormatUtil.getChatTimeFormat(
            item.msgTime * 1000,
            System.currentTimeMillis()
        )
        val leftView: ImageView = holder.getView(com.live.voice_room.R.id.leftImg)
        val rightView: ImageView = holder.getView(R.id.rightImg)
        // Own messages show the avatar on the right and other users' messages show it on the left.
        // The unused image is set to GONE so it takes no space.
        if (item.isSelf) {
            leftView.visibility = View.GONE
            rightView.visibility = View.VISIBLE
            ImageUtil.loadCircleImg(context, rightView, item.timMessage.faceUrl)
            rightView.setOnClickListener {
                // The sender account is reduced to an id string, and an empty result ends the
                // click before toLong is called.
                val userIdStr = ChatUtil.reduceUserAccount(item.fromUser)
                if (userIdStr.isNullOrEmpty()) {
                    return@setOnClickListener
                }
                val userId: Long = userIdStr.toLong()
                // The fast double-click check runs after the id is parsed, so a quick second tap
                // opens nothing.
                if (NotClickDoubleUtil.isFastDoubleClick()) {
                    return@setOnClickListener
                }
                // A profile opens only when the sender id differs from the logged-in user's id.
                if (!item.fromUser.isNullOrEmpty() && userId != UserUtil.getUserId()) {
                    UserMainActivity.start(context)
                }
            }
        } else {
            leftView.visibility = View.VISIBLE
            rightView.visibility = View.GONE
            ImageUtil.loadCircleImg(context, leftView, item.timMessage.faceUrl)
            leftView.setOnClickListener(View.OnClickListener {
                val userIdStr = ChatUtil.reduceUserAccount(item.fromUser)
                if (userIdStr.isNullOrEmpty()) {
                    return@OnClickListener
                }
                val userId: Long = userIdStr.toLong()
                if (NotClickDoubleUtil.isFastDoubleClick()) {
                    return@OnClickListener
                }
                if (!item.fromUser.isNullOrEmpty() && userId != UserUtil.getUserId()) {
                    UserMainActivity.start(context, userId)
                }
            })
        }
        val msgContentView: ViewGroup =
            holder.getView(com.live.voice_room.R.id.msgContentView)
        // Only message types 0 and 48 get a chat bubble background
        if (item.isSelf && (item.msgType == MessageInfo.MSG_TYPE_TEXT || item.msgType == MessageInfo.MSG_TYPE_AUDIO)) {
            msgContentView.setBackgroundResource(com.live.voice_room.R.drawable.chat_bubble_myself)
        } else if (!item.isSelf && (item.msgType == MessageInfo.MSG_TYPE_TEXT || item.msgType == MessageInfo.MSG_TYPE_AUDIO)) {
            msgContentView.setBackgroundResource(com.live.voice_room.R.drawable.chat_other_bg)
        } else {
            // Resource 0 clears any bubble left behind by a recycled row.
            msgContentView.setBackgroundResource(0)
        }
        val parentView: LinearLayout =
            holder.getView(com.live.voice_room.R.id.msgContentParent)
        // Own messages get 48dp padding on the start side and other users' messages get it on the
        // end side. The content is removed before it is re-added because a view that already has a
        // parent cannot be added again. It becomes the last child for own messages and the first
        // child (index 0) for others.
        if (item.isSelf) {
            parentView.setPaddingRelative(ViewUtil.dip2px(48f), 0, 0, 0)
            parentView.removeView(msgContentView)
            parentView.addView(msgContentView)
        } else {
            parentView.setPaddingRelative(0, 0, ViewUtil.dip2px(48f), 0)
            parentView.removeView(msgContentView)
            parentView.addView(msgContentView, 0)
        }
        // The parent row is always made visible, whatever branch ran above.
        parentView.visibility = View.VISIBLE
    }
}
