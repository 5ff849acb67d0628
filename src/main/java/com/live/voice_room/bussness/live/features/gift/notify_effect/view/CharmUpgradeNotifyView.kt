/*
 * Shows a charm level-up banner for a LevelUpNotice. The inflated view slides in from the parent's
 * edge over one second and starts the floating animation from floatingUrl. After a one-second
 * delay, its ll_scroll row begins an eight-second linear scroll. Six seconds after the slide-in
 * starts, a posted task stops the MP4, clears the root view and calls dismissAnimView, so a queue
 * can show its next item.
 */
package com.live.voice_room.bussness.live.features.gift.notify_effect.view

import android.app.Activity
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
import android.widget.LinearLayout
import android.widget.TextView

import com.privador.library.util.common.RTLUtils
import com.privador.library.util.common.ViewUtil
import com.privador.library.util.glide.ImageUtil
import com.live.voice_room.R
import com.live.voice_room.bussness.live.data.imresult.LevelUpNotice
import com.live.voice_room.bussness.live.features.gift.enter_effect.base.BaseLiveAnim
import com.live.voice_room.bussness.live.view.widget.AnimPlayView
import com.live.voice_room.common.data.GetCharmInfo

class CharmUpgradeNotifyView : BaseLiveAnim<Any>() {

    override fun showAnimView(context: Context, rootView: ViewGroup, t: Any): View {
        // Any other payload type throws ClassCastException here.
        var levelUpNotice = t as LevelUpNotice

        val convertView = View.inflate(context, R.layout.item_charm_upgrade, null)
        val animView = convertView.findViewById<AnimPlayView>(R.id.animView)
        val llScroll = convertView.findViewById<LinearLayout>(R.id.ll_scroll)
        val tvInfo = convertView.findViewById<TextView>(com.chunfeng.live.cavs.R.id.tv_info)
        val tvInfo2 = convertView.findViewById<TextView>(com.chunfeng.live.cavs.R.id.tv_info2)
        val ivCharm = convertView.findViewById<ImageView>(com.chunfeng.live.cavs.R.id.iv_charm)

        // Parsed as HTML, so markup in the charm_upgrade resource is rendered rather than shown as
        // text.
        tvInfo.text = Html.fromHtml(context.getString(R.string.charm_upgrade, levelUpNotice.nickname))

        // GetCharmInfo supplies the medal for the level. Loading is skipped when the context is an
        // Activity that ImageUtil reports destroyed, and is done directly for non-Activity
        // contexts.
        GetCharmInfo.get(levelUpNotice.charmLevel).apply {
            if (context is Activity) { if (!ImageUtil.isDestroy(context)) {  ImageUtil.loadCircleImg(context, ivCharm, medal) } } else { ImageUtil.loadCircleImg(context, ivCharm, medal) }
        }

        tvInfo2.text = levelUpNotice.levelName


        // Shifts the row by one parent width toward the leading edge (left, or right in RTL),
        // starting from its laid-out position.
        val animation1 = TranslateAnimation(
            Animation.RELATIVE_TO_PARENT,
            0f,
            Animation.RELATIVE_TO_PARENT,
            (if (RTLUtils.isRTL()) 1 else -1)*1f,
            Animation.RELATIVE_TO_PARENT,
            0f,
            Animation.RELATIVE_TO_PARENT,
            0f
        )

        animation1.interpolator = LinearInterpolator()
        animation1.duration = 8000L
        // Starts about one second after setup, roughly when the slide-in ends, so it would run
        // until about nine seconds, past the six-second removal.
        llScroll.postDelayed({
            llScroll.startAnimation(animation1)
        }, 1000)


        // Slide-in that starts one parent width to the right (left in RTL) and ends at the
        // laid-out position.
        val animation2 = TranslateAnimation(
            Animation.RELATIVE_TO_PARENT, if (RTLUtils.isRTL()) -1f else 1f,
            Animation.RELATIVE_TO_PARENT,
            0f, Animation.RELATIVE_TO_PARENT, 0f,
            Animation.RELATIVE_TO_PARENT,
            0f
        )
        animation2.duration = 1000
        animation2.setAnimationListener(object : Animation.AnimationListener {
            override fun onAnimationStart(animation: Animation) {
                // Runs when the slide-in starts, so the floating animation and the six-second
                // countdown both begin together.
                animView.playAnim(levelUpNotice.floatingUrl, Int.MAX_VALUE, false)

                // Timed from the slide-in's start, not its end, so the banner shows for about six
                // seconds in total. removeAllViews clears every child of rootView.
                convertView.postDelayed({
                    animView.stopMp4()

                    rootView.removeAllViews()

                    onLiveAnimListener?.dismissAnimView()
                }, 6 * 1000L)
            }

            override fun onAnimationEnd(animation: Animation) { }

            override fun onAnimationRepeat(animation: Animation) {}
        })
        convertView.startAnimation(animation2)

        val params = FrameLayout.LayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )
        params.gravity = Gravity.CENTER_HORIZONTAL
        // Places the banner 36dp below the status bar.
        params.topMargin = ViewUtil.getStatusBarHeight(context) + ViewUtil.dip2px(36f)
        rootView.addView(convertView, params)

        return convertView
    }

}
