/*
 * Shows a scrolling win notice built from a KoiWinNotice, with the winner's nickname and the gift
 * name drawn in a highlight colour. showAnimView formats the message, finds each name's position
 * and applies colour spans to it. It then places the view 34dp below the status bar and slides the
 * text for ten seconds. At the end it clears rootView and calls the listener.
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

class KoiWinNotifyView : BaseLiveAnim<Any>() {

    override fun showAnimView(context: Context, rootView: ViewGroup, t: Any): View {
        val data = t as KoiWinNotice
        val mView = View.inflate(context, R.layout.item_notify_koi_broadcast, null)
        val contentTv = mView.findViewById<TextView>(R.id.contentTv)
        // The fourth format argument is one of two fixed labels, chosen by whether scene equals 3.
        val str = context.getString(
            R.string.koi_common_win,
            data.userInfo?.nickname,
            data.giftInfo?.giftName,
            data.giftInfo?.giftNum,
             if (data.scene == 3)"荷塘月色" else "锦鲤"
        )
        val stringBuffer = StringBuffer(str)
        val spannableString = SpannableString(stringBuffer)

        // A missing nickname is searched as an empty string, which matches at index 0; the span
        // then runs from 0 to 0 because the length also falls back to 0.
        var nickname = data.userInfo?.nickname ?: ""
        val nicknameIndex = stringBuffer.indexOf(nickname)
        if (nicknameIndex >= 0) {
            spannableString.setSpanColor(
                Color.parseColor("#FDE06B"),
                nicknameIndex,
                nicknameIndex + (data.userInfo?.nickname?.length ?: 0)
            )
        }
        var giftName = data.giftInfo?.giftName ?: ""
        // The gift name is located by formatting the same template with a marker in its place,
        // so matching text in the nickname or earlier template text is not coloured.
        val giftIndex = context.getString(
            R.string.koi_common_win,
            data.userInfo?.nickname,
            "\u0000",
            data.giftInfo?.giftNum,
            if (data.scene == 3)"荷塘月色" else "锦鲤"
        ).indexOf('\u0000')
        // The marker's position holds in the real message because both strings share the same
        // template and the same text before the gift name; a template without the gift placeholder
        // gives -1 and no span.
        if (giftIndex >= 0) {
            spannableString.setSpanColor(
                Color.parseColor("#FDE06B"),
                giftIndex,
                giftIndex + (data.giftInfo?.giftName?.length ?: 0)
            )
        }
        contentTv.text = spannableString
        val layoutParams = FrameLayout.LayoutParams(
            FrameLayout.LayoutParams.WRAP_CONTENT,
            FrameLayout.LayoutParams.WRAP_CONTENT
        )
        layoutParams.gravity = Gravity.CENTER_HORIZONTAL
        // This notice sits 34dp below the status bar, higher than the gift and grand banners at
        // 76dp.
        layoutParams.topMargin = ViewUtil.getStatusBarHeight(context) + ViewUtil.dip2px(34f)
        rootView.addView(mView, layoutParams)

        // X runs from one parent width off the right (left in RTL) to one own width past the
        // opposite edge; Y stays fixed.
        val mAnimation = TranslateAnimation(
            Animation.RELATIVE_TO_PARENT, if (RTLUtils.isRTL()) -1.0f else 1.0f,
            Animation.RELATIVE_TO_SELF, if (RTLUtils.isRTL()) 1.0f else -1.0f,
            Animation.RELATIVE_TO_SELF, 0.0f,
            Animation.RELATIVE_TO_SELF, 0.0f
        )
        mAnimation.duration = 10000
        mAnimation.setAnimationListener(object : Animation.AnimationListener {
            override fun onAnimationStart(animation: Animation) {}
            override fun onAnimationEnd(animation: Animation) {
                // Every child of rootView is removed, not only this notice, before the listener is
                // told.
                rootView.removeAllViews()
                onLiveAnimListener?.dismissAnimView()
            }

            override fun onAnimationRepeat(animation: Animation) {}
        })
        contentTv.startAnimation(mAnimation)
        return mView
    }

}
