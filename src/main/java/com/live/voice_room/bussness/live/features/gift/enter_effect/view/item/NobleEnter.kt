/*
 * Builds and runs the entry banner for a noble viewer. showAnimView inflates a row with a round
 * avatar, a shortened nickname and a formatted noble title, starts the mount or big flash at once,
 * then slides the row in. When the slide starts, the noble's approach background plays if its
 * address looks like a path. A timer set at build time stops that playback, clears the host and
 * notifies the listener. getNickName repeats DefaultEnter's truncation rule.
 */
package com.live.voice_room.bussness.live.features.gift.enter_effect.view.item

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.TranslateAnimation
import android.widget.ImageView
import android.widget.TextView
import com.privador.library.util.common.RTLUtils
import com.privador.library.util.glide.ImageUtil
import com.live.voice_room.R
import com.live.voice_room.bussness.live.data.imresult.AudienceEnterNotice
import com.live.voice_room.bussness.live.features.gift.enter_effect.base.BaseLiveAnim
import com.live.voice_room.bussness.live.features.gift.enter_effect.view.EnterFlashView
import com.live.voice_room.bussness.live.util.NobleUtil
import com.live.voice_room.bussness.live.view.widget.AnimPlayView

class NobleEnter<T> : BaseLiveAnim<T>() {

    override fun showAnimView(
        context: Context,
        rootView: ViewGroup,
        t: T
    ): View {
        val view = View.inflate(context, R.layout.item_live_enter_noble, null)
        // The payload must be an AudienceEnterNotice; any other type throws ClassCastException
        // here.
        val enterNotice = (t as AudienceEnterNotice)
        var bgAnimLayout = view.findViewById<AnimPlayView>(R.id.bgAnimLayout)

        ImageUtil.loadCircleImg(
            context, view.findViewById<ImageView>(R.id.headImg),
            enterNotice.headimgUrl
        )
        view.findViewById<TextView>(R.id.nameTv).text =
            getNickName(context,enterNotice.nickname,6)
        view.findViewById<TextView>(R.id.nobleTv).text =
            NobleUtil.getNobleNameFormat(enterNotice.nobleType)

        val enterFlashView = view.findViewById<EnterFlashView>(R.id.enterFlashView)

        // A missing or empty mount address falls back to the generic big flash; otherwise the
        // mount is shown at its own scale.
        if (enterNotice.mountUrl.isNullOrEmpty()) {
            enterFlashView.showBigFlash()
        } else {
            enterFlashView.showFlashView(enterNotice.mountUrl, enterNotice.carAnimScaleRate) {

            }
        }

        val url = enterNotice.nobleConfig.approachAnimation

        // The bar starts one parent width off-screen, on the
        // left in RTL.
        val translateAnimation = TranslateAnimation(
            Animation.RELATIVE_TO_PARENT,
            RTLUtils.isRTL().run { if (this) -1f else 1f },
            Animation.RELATIVE_TO_PARENT,
            0f, Animation.RELATIVE_TO_PARENT, 0f, Animation.RELATIVE_TO_PARENT, 0f
        )
        translateAnimation.duration = 500
        translateAnimation.setAnimationListener(object : Animation.AnimationListener {
            override fun onAnimationStart(animation: Animation?) {
                // The background plays only for a non-empty address containing both "/" and ".",
                // and only once the slide has begun.
                if (!url.isNullOrEmpty() && url.contains("/") && url.contains(".")) {
                    bgAnimLayout.playAnim(url, Int.MAX_VALUE, false)
                }
            }

            override fun onAnimationEnd(animation: Animation?) {
            }

            override fun onAnimationRepeat(animation: Animation?) {
            }
        })
        view.startAnimation(translateAnimation)

        // Unlike DefaultEnter, this timer starts here, before the slide begins: 4000 ms for a big
        // flash, 3000 ms otherwise. stopMp4 runs before the views are removed, so playback ends
        // with the banner. removeAllViews empties all of rootView.
        view.postDelayed({
            bgAnimLayout.stopMp4()
            rootView.removeAllViews()

            onLiveAnimListener?.dismissAnimView()
        }, if (enterNotice.isBigAnimFlash()) 4000 else 3000)

        add(rootView, view)
        return view
    }

    /**
     * Same rule as DefaultEnter.getNickName: a null or empty name, or showLength ≤ 0, yields "". A
     * longer name keeps showLength − 1 characters inside str_ellipsis; "Nobleman" with 6 gives
     * "Noble", formatted that way.
     */
    fun getNickName(context: Context,textStr:String?,showLength:Int): String {
        var showNickName = ""

        textStr?.let { str ->
            if (str.isNotEmpty() && showLength > 0) {
                if (showLength >= str.length) {
                    showNickName = str
                } else {
                    showNickName = String.format(context.getString(R.string.str_ellipsis), str.substring(
                        0,
                        showLength - 1
                    ))
                }
            }
        }

        return showNickName
    }
}
