/*
 * Shows a one-off banner announcing that a user reached a new wealth level, built from the
 * LevelUpNotice passed to showAnimView. The inflated banner slides in horizontally over one
 * second. When that slide starts, it plays the notice's floating animation and schedules teardown.
 * One second in, the inner text row starts an eight-second linear scroll. Teardown stops the
 * video, clears every child of the given root and tells the inherited listener the animation is
 * done; both slides flip direction when RTLUtils reports right-to-left.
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
import com.live.voice_room.common.data.GetWealthInfo

class WealthUpgradeNotifyView : BaseLiveAnim<Any>() {

    override fun showAnimView(context: Context, rootView: ViewGroup, t: Any): View {
        // The generic argument is cast unchecked, so anything other than a LevelUpNotice throws
        // ClassCastException here.
        val levelUpNotice = t as LevelUpNotice
        val view = View.inflate(context, R.layout.item_wealth_upgrade, null)
        val animView = view.findViewById<AnimPlayView>(R.id.animView)
        val ll_scroll = view.findViewById<LinearLayout>(R.id.ll_scroll)
        val tv_info = view.findViewById<TextView>(com.chunfeng.live.cavs.R.id.tv_info)
        val tv_info2 = view.findViewById<TextView>(com.chunfeng.live.cavs.R.id.tv_info2)
        val iv_wealth = view.findViewById<ImageView>(com.chunfeng.live.cavs.R.id.iv_wealth)

        tv_info.text = Html.fromHtml(context.getString(R.string.wealth_upgrade, levelUpNotice.nickname))

        val wealth = GetWealthInfo.get(levelUpNotice.wealthLevel)
        // Loading into an Activity is skipped once ImageUtil reports it destroyed; any other
        // context loads unconditionally.
        if (context is Activity) {
            if (!ImageUtil.isDestroy(context)) {
                ImageUtil.loadCircleImg(context, iv_wealth, wealth.medal)
            }
        } else {
            ImageUtil.loadCircleImg(context, iv_wealth, wealth.medal)
        }

        tv_info2.text = levelUpNotice.levelName

        // Moves the text row from its resting place by one full width of itself, leftward in LTR
        // and rightward in RTL.
        val tvAnimation = TranslateAnimation(
            Animation.RELATIVE_TO_SELF,
            0f, Animation.RELATIVE_TO_SELF,
            if (RTLUtils.isRTL()) 1f else -1f,
            Animation.RELATIVE_TO_SELF, 0f,
            Animation.RELATIVE_TO_SELF, 0f
        )
        val tvAnimTime = 8000L
        tvAnimation.interpolator = LinearInterpolator()
        // 设置动画持续时间
        tvAnimation.duration = tvAnimTime
        // The 1000 ms delay equals the entrance slide's duration, so the scroll begins once the
        // banner has arrived.
        ll_scroll.postDelayed({
            ll_scroll.startAnimation(tvAnimation)
        }, 1000)

        // Entrance slide: starts one banner width off to the right in LTR (left in RTL) and ends
        // at the laid-out position.
        val animation1 = TranslateAnimation(Animation.RELATIVE_TO_SELF,
            if (RTLUtils.isRTL()) -1f else 1f,
            Animation.RELATIVE_TO_SELF, 0.0f,
            Animation.RELATIVE_TO_SELF, 0.0f,
            Animation.RELATIVE_TO_SELF, 0.0f)
        animation1.duration = 1000
        animation1.setAnimationListener(object : Animation.AnimationListener {
            override fun onAnimationStart(animation: Animation?) {
                animView.playAnim(
                    levelUpNotice.floatingUrl,
                    Int.MAX_VALUE,
                    false)
                // Teardown fires tvAnimTime + 500 = 8500 ms after the entrance starts and empties
                // the whole rootView, not just this banner.
                view.postDelayed({
                    animView.stopMp4()
                    rootView.removeAllViews()
                    onLiveAnimListener?.dismissAnimView()
                }, tvAnimTime + 500)
            }

            override fun onAnimationEnd(animation: Animation?) {

            }

            override fun onAnimationRepeat(animation: Animation?) {

            }
        })
        view.startAnimation(animation1)

        val layoutParam =
            FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        layoutParam.gravity = Gravity.CENTER_HORIZONTAL

        // Places the banner below the status bar, with a further 36 dp gap.
        layoutParam.topMargin =
            (ViewUtil.getStatusBarHeight(context) + ViewUtil.dip2px(36f))

        rootView.addView(view, layoutParam)
        return view
    }



}
