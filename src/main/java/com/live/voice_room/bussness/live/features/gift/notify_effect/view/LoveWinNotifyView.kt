/*
 * Shows a prize-win banner: the payload is cast to LoveWinNotice, and its nickname, gift name and
 * win count fill one text line that slides across the top of rootView for 10 seconds. When the
 * slide ends, every child of rootView is removed and onLiveAnimListener is told to dismiss, so
 * rootView serves as a container for this banner alone.
 */
package com.live.voice_room.bussness.live.features.gift.notify_effect.view

import android.content.Context
import android.graphics.Color
import android.text.SpannableString
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.TranslateAnimation
import android.widget.FrameLayout
import android.widget.TextView
import com.privador.library.util.common.RTLUtils
import com.privador.library.util.common.ViewUtil
import com.privador.library.widget.setSpanColor
import com.live.voice_room.R
import com.live.voice_room.bussness.live.data.imresult.LoveWinNotice
import com.live.voice_room.bussness.live.features.gift.enter_effect.base.BaseLiveAnim

/**
 * desc   : 获得大奖弹幕
 */

class LoveWinNotifyView : BaseLiveAnim<Any>() {

    override fun showAnimView(context: Context, rootView: ViewGroup, t: Any): View {
        // A payload of any other type makes this cast throw ClassCastException.
        val loveWinNotice = t as LoveWinNotice
        val view: View = View.inflate(context, R.layout.item_notify_love_broadcast, null)
        val contentTv: TextView = view.findViewById(R.id.contentTv)
        val nickName = loveWinNotice.userInfo?.nickname?:""
        val sb: StringBuffer = StringBuffer(
            context.getString(
                R.string.common_love_win_format,
                nickName,
                loveWinNotice.giftName,
                loveWinNotice.winNum
            )
        )
        // 声明一个 SpannableString
        val spannable = SpannableString(sb)
        // Only the first match is tinted; if the nickname is not found, indexOf returns -1 and no
        // span is set.
        val nicknameIndexOf = sb.indexOf(nickName)
        if (nicknameIndexOf >= 0) {
            spannable.setSpanColor(Color.parseColor("#FDE06B"), nicknameIndexOf, nicknameIndexOf + nickName.length)
        }

        val giftIndexOf = sb.indexOf(loveWinNotice.giftName)
        if (giftIndexOf >= 0) {
            spannable.setSpanColor(Color.parseColor("#FDE06B"), giftIndexOf, giftIndexOf + loveWinNotice.giftName.length)
        }
        contentTv.text = spannable

        val layoutParam = FrameLayout.LayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )
        layoutParam.gravity = Gravity.CENTER_HORIZONTAL

        layoutParam.topMargin = ViewUtil.getStatusBarHeight(context) + ViewUtil.dip2px(34f)
        rootView.addView(view, layoutParam)

        // In LTR the text starts one parent width to the right and ends one of its own widths left
        // of its origin, so it enters at the right edge and leaves fully past the left; RTL
        // mirrors both ends.
        val animation = TranslateAnimation(
            Animation.RELATIVE_TO_PARENT,
            if (RTLUtils.isRTL()) -1.0f else 1.0f,
            Animation.RELATIVE_TO_SELF,
            if (RTLUtils.isRTL()) 1.0f else -1.0f,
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
        // Only the text view moves; the inflated container stays in place for the full 10 seconds.
        contentTv.startAnimation(animation)
        return view
    }
}
