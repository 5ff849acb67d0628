/*
 * Shows a banner announcing that someone has started a broadcast: the payload is cast to
 * SparkleStarNotice, then the avatar, background and a level-specific message are filled, and the
 * go-now button opens that room. The view sits below the status bar and its text slides leftward
 * for 10 seconds. After that, every child of rootView is removed and onLiveAnimListener is told to
 * dismiss.
 */
package com.live.voice_room.bussness.live.features.gift.notify_effect.view

import android.content.Context
import android.graphics.Color
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.TranslateAnimation
import android.widget.FrameLayout
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import com.privador.library.util.common.ViewUtil
import com.privador.library.util.glide.ImageUtil
import com.privador.library.widget.setClickNotDoubleListener
import com.live.voice_room.R
import com.live.voice_room.bussness.live.LiveStartConfigBuilder
import com.live.voice_room.bussness.live.LiveStartHelperNew
import com.live.voice_room.bussness.live.data.imresult.SparkleStarNotice
import com.live.voice_room.bussness.live.features.gift.enter_effect.base.BaseLiveAnim
import com.live.voice_room.bussness.live.manager.LiveRoomManager

/**
 * des: 别人开播了
 */
class SparkleStarNotifyView : BaseLiveAnim<Any>() {
    override fun showAnimView(context: Context, rootView: ViewGroup, t: Any): View {
        val mNotice = t as SparkleStarNotice
        val view: View = View.inflate(context, R.layout.layout_notify_sparkle_star, null)
        val ivAvatar = view.findViewById<AppCompatImageView>(com.chunfeng.live.cavs.R.id.iv_avatar)
        val bgImg = view.findViewById<AppCompatImageView>(com.chunfeng.live.cavs.R.id.iv_bg)
        val tvContent = view.findViewById<AppCompatTextView>(com.privador.library.R.id.tv_content)
        val tvGoNow = view.findViewById<AppCompatTextView>(R.id.tv_go_now)
        ImageUtil.loadCircleImg(context,ivAvatar,mNotice.headimgUrl)
        ImageUtil.loadImg(context,bgImg,mNotice.iconFile)
        // A levelMark of 1 picks the video message and 2 the voice message, each with its own
        // button colour; any other value leaves the text and colour as the layout defines them.
        when(mNotice.levelMark){
            1 -> {
                tvGoNow.setTextColor(Color.parseColor("#33349A"))
                tvContent.text = context.getString(
                    R.string.str_sparkle_star_video_notify, getNickName(mNotice.nickName)
                )
            }
            2 -> {
                tvGoNow.setTextColor(Color.parseColor("#5F0A01"))
                tvContent.text = context.getString(
                    R.string.str_sparkle_star_voice_notify, getNickName(mNotice.nickName)
                )
            }
        }
        tvGoNow.setClickNotDoubleListener {
            //不要点击自己
            if(LiveRoomManager.getInstance().infoRoomId != mNotice.roomId && mNotice.roomId != 0L){
                val builder = LiveStartConfigBuilder()
                builder.roomId = mNotice.roomId
                LiveStartHelperNew.enterLiveActivity(context, builder)
            }
        }

        val layoutParam = FrameLayout.LayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )
        layoutParam.gravity = Gravity.CENTER_HORIZONTAL

        layoutParam.topMargin = ViewUtil.getStatusBarHeight(context) + ViewUtil.dip2px(76f)
        rootView.addView(view, layoutParam)

        // There is no RTL branch: the text always enters one parent width from the right and exits
        // one of its own widths past its start on the left.
        val animation = TranslateAnimation(
            Animation.RELATIVE_TO_PARENT,
            1f,
            Animation.RELATIVE_TO_SELF,
            -1.0f,
            Animation.RELATIVE_TO_SELF,
            0f,
            Animation.RELATIVE_TO_SELF,
            0f
        )
        animation.duration = (10 * 1000).toLong()
        animation.setAnimationListener(object : Animation.AnimationListener {
            override fun onAnimationStart(animation: Animation?) {
            }

            override fun onAnimationEnd(animation: Animation?) {
                rootView.removeAllViews()
                onLiveAnimListener?.dismissAnimView()
            }

            override fun onAnimationRepeat(animation: Animation?) {
            }
        })
        // Only the content text moves; the avatar, background and button stay fixed until the
        // teardown.
        tvContent.startAnimation(animation)
        return view
    }

    /**
     * Caps names at 8 characters plus an ellipsis: abcdefghij becomes abcdefgh..., an 8-character
     * name is kept as is, and null becomes an empty string.
     */
    private fun getNickName(nickName: String?): String {
        if (nickName == null) return ""
        return if (nickName.length > 8) {
            nickName.substring(0, 8) + "..."
        } else {
            nickName
        }
    }
}
