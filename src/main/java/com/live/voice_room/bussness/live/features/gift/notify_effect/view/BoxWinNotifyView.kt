/*
 * Builds a one-line win broadcast for a KoiWinNotice and highlights the winner's nickname and gift
 * name. It adds the banner near the top of the given root view and scrolls the text across it for
 * ten seconds. When the scroll ends, it clears the root view and reports dismissal through
 * onLiveAnimListener, which is what lets a queue such as NotifyAnimView move on.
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
import com.live.voice_room.bussness.live.features.box.data.im.KoiWinNotice
import com.live.voice_room.bussness.live.features.gift.enter_effect.base.BaseLiveAnim

class BoxWinNotifyView : BaseLiveAnim<Any>() {

    override fun showAnimView(context: Context, rootView: ViewGroup, t: Any): View {
        // Any other payload type throws ClassCastException here.
        val koiWinNotice = t as KoiWinNotice
        val convertView = View.inflate(context, R.layout.item_notify_box_broadcast, null)
        val contentTv : TextView = convertView.findViewById(R.id.contentTv)
        contentTv.text = with(SpannableString(context.getString(R.string.bok_common_win, koiWinNotice?.userInfo?.nickname, koiWinNotice?.giftInfo?.giftName,koiWinNotice?.giftInfo?.giftNum))) {
            // Holds the same formatted text as the SpannableString and is used only to find where
            // the nickname and gift name ended up.
            val content = StringBuffer(context.getString(R.string.bok_common_win, koiWinNotice?.userInfo?.nickname, koiWinNotice?.giftInfo?.giftName,koiWinNotice?.giftInfo?.giftNum))
            // Only the first occurrence is colored. A result of -1 (not found) skips the span.
            val startIndex = content.indexOf(koiWinNotice?.userInfo?.nickname.orEmpty())
            if(startIndex >= 0){
                setSpanColor(Color.parseColor("#FDE06B"), startIndex, startIndex + (koiWinNotice?.userInfo?.nickname?.length ?: 0)  )
            }
            val giftIndex =  content.indexOf(koiWinNotice?.giftInfo?.giftName.orEmpty())
            if(giftIndex >= 0) {
                setSpanColor(Color.parseColor("#FDE06B"), giftIndex, giftIndex + (koiWinNotice?.giftInfo?.giftName?.length ?: 0))
            }
            this
        }

        val params = FrameLayout.LayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )
        params.gravity = Gravity.CENTER_HORIZONTAL
        // Places the banner 34dp below the status bar.
        params.topMargin = ViewUtil.getStatusBarHeight(context) + ViewUtil.dip2px(34f)
        rootView.addView(convertView, params)

        // starts at the parent's edge and scrolls until the text is off the other side
        val translateAnim = TranslateAnimation(
            Animation.RELATIVE_TO_PARENT, if (RTLUtils.isRTL()) -1f else 1f,
            Animation.RELATIVE_TO_SELF,
            if (RTLUtils.isRTL()) 1f else -1f, Animation.RELATIVE_TO_SELF, 0f,
            Animation.RELATIVE_TO_SELF,
            0f
        )
        translateAnim.duration = 10 * 1000L
        translateAnim.setAnimationListener(object : Animation.AnimationListener {

            override fun onAnimationStart(animation: Animation?) {
            }


            override fun onAnimationEnd(animation: Animation?) {
                // Removes every child of rootView, not just this banner, before the listener lets
                // the next notice attach.
                rootView.removeAllViews()
                onLiveAnimListener?.dismissAnimView()
            }

            override fun onAnimationRepeat(animation: Animation?) {
            }

        })
        // Only contentTv is animated, so the inflated container stays in place while its text
        // moves.
        contentTv.startAnimation(translateAnim)
        return convertView
    }

}
