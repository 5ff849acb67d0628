/*
 * Shows a banner when a noble rank is opened or renewed: the payload is cast to OpenNobleNotice,
 * then the avatar and an HTML-formatted line with the noble name, nickname and result are filled.
 * The whole view slides in over one second. Starting that slide also plays the promotion icon in
 * animView and schedules the teardown eight seconds later, which stops the MP4, removes every
 * child of rootView and notifies onLiveAnimListener. A separate delayed scroll moves long
 * nicknames across the banner.
 */
package com.live.voice_room.bussness.live.features.gift.notify_effect.view

import android.content.Context
import android.text.Html
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.LinearInterpolator
import android.view.animation.TranslateAnimation
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import com.privador.library.util.common.RTLUtils
import com.privador.library.util.common.ViewUtil
import com.privador.library.util.glide.ImageUtil
import com.live.voice_room.R
import com.live.voice_room.bussness.live.data.imresult.OpenNobleNotice
import com.live.voice_room.bussness.live.features.gift.enter_effect.base.BaseLiveAnim
import com.live.voice_room.bussness.live.util.NobleUtil
import com.live.voice_room.bussness.live.view.widget.AnimPlayView

/**
 * des:贵族通知
 */
class NobleUpgradeNotifyView : BaseLiveAnim<Any>() {

    override fun showAnimView(
        context: Context,
        rootView: ViewGroup,
        t: Any
    ): View {
        val openNobleNotice = t as OpenNobleNotice
        // Without nobleConfig or its icon the banner shows with no icon animation.
        val promotionNoticeIcon = openNobleNotice.nobleConfig?.promotionNoticeIcon
        val userInfo = openNobleNotice.userInfo
        val view: View = View.inflate(context, R.layout.item_noble_upgrade_new, null)
        val animView: AnimPlayView = view.findViewById(R.id.animView)
        val iv_head: ImageView = view.findViewById(com.chunfeng.live.cavs.R.id.iv_head)
        val tv_name: TextView = view.findViewById(com.chunfeng.live.cavs.R.id.tv_name)
        ImageUtil.loadCircleImg(context, iv_head, userInfo?.headimgUrl)

        val resultType: String =
            if (openNobleNotice.nobleOpenType == 1L) context.getString(R.string.open_success) else context.getString(
                R.string.renew_success
            )
        val nobleName = NobleUtil.getNobleNameFormat(openNobleNotice.nobleType)
        // Kotlin string concatenation writes a null nickname as the text null, so a missing user
        // still produces the noble name followed by -null.
        val s = context.getString(R.string.noble_open_info_format,nobleName+"-"+userInfo?.nickname, resultType)
        // The result is parsed as HTML, so tags in the formatted string are rendered as styling
        // rather than shown as text.
        tv_name.text = Html.fromHtml(s)

        //名字滚动
        if ((userInfo?.nickname?.length ?: 0) > 4) {
            // Scrolls only when the nickname is longer than 4 chars. A null user or nickname
            // does not scroll. The move is linear from 0 to one parent width, leftward in LTR
            // and rightward in RTL.
            val tvAnimation = TranslateAnimation(
                Animation.RELATIVE_TO_PARENT, 0f,
                Animation.RELATIVE_TO_PARENT,
                if (RTLUtils.isRTL()) 1f else -1f,
                Animation.RELATIVE_TO_PARENT, 0f,
                Animation.RELATIVE_TO_PARENT, 0f
            )
            tvAnimation.interpolator = LinearInterpolator()
            tvAnimation.duration = 8 * 1000L
            // The scroll starts one second after this call and runs for eight, so it would end
            // near nine seconds. The banner is torn down eight seconds after the entry slide
            // starts, so the end of the scroll can be cut short.
            tv_name.postDelayed({ tv_name.startAnimation(tvAnimation) }, 1000L)
        }

        //入场动画
        val animation = TranslateAnimation(
            Animation.RELATIVE_TO_PARENT,
            if (RTLUtils.isRTL()) -1f else 1f,
            Animation.RELATIVE_TO_PARENT, 0f,
            Animation.RELATIVE_TO_PARENT, 0f,
            Animation.RELATIVE_TO_PARENT, 0f
        )
        animation.duration = 1000
        animation.setAnimationListener(object : Animation.AnimationListener {
            override fun onAnimationStart(animation: Animation?) {
                animView.playAnim(promotionNoticeIcon, Int.MAX_VALUE, false)
                // The eight-second timer counts from the start of the entry slide, so the
                // one-second slide-in is part of the banner's eight seconds on screen.
                view.postDelayed({
                    try {
                        animView.stopMp4()
                        rootView.removeAllViews()
                        onLiveAnimListener?.dismissAnimView()
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }, 8L * 1000L)
            }

            override fun onAnimationEnd(animation: Animation?) {
            }

            override fun onAnimationRepeat(animation: Animation?) {
            }
        })
        // Started before addView; the animation begins when the view is first drawn after being
        // added below.
        view.startAnimation(animation)

        val layoutParam = FrameLayout.LayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )
        layoutParam.gravity = Gravity.CENTER_HORIZONTAL

        layoutParam.topMargin = ViewUtil.getStatusBarHeight(context) + ViewUtil.dip2px(34f)
        rootView.addView(view, layoutParam)
        return view
    }
}
