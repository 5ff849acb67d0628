/*
 * Builds and runs the entry banner for a viewer arriving in a live room. showAnimView inflates a
 * row and fills its name line with level icons, an optional guardian badge and a shortened
 * nickname. It then slides the row in from the side. Once the slide starts, the mount flash plays,
 * and a timer later clears the host container and tells the listener the effect is over.
 * getNickName and getGuardianSpannable are the text helpers that showAnimView calls.
 */
package com.live.voice_room.bussness.live.features.gift.enter_effect.view.item

import android.content.Context
import android.text.SpannableString
import android.text.Spanned
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.TranslateAnimation
import android.widget.TextView
import com.privador.library.util.common.RTLUtils
import com.privador.library.util.common.ViewUtil
import com.live.voice_room.R
import com.live.voice_room.bussness.live.data.imresult.AudienceEnterNotice
import com.live.voice_room.bussness.live.features.gift.enter_effect.base.BaseLiveAnim
import com.live.voice_room.bussness.live.features.gift.enter_effect.view.EnterFlashView
import com.live.voice_room.common.widget.span.ImageSpan
import com.live.voice_room.common.widget.span.SpanUtil

/**
 * 普通会员
 */
class DefaultEnter<T> : BaseLiveAnim<T>() {
    private var context: Context? = null

    override fun showAnimView(
        context: Context,
        rootView: ViewGroup,
        t: T
    ): View {
        this.context = context

        val view = View.inflate(context, R.layout.item_live_enter_guard, null)
        // The payload must be an AudienceEnterNotice; any other type throws ClassCastException
        // here.
        val enterNotice = (t as AudienceEnterNotice)
        val enterFlashView = view.findViewById<EnterFlashView>(R.id.enterFlashView)
        val nameTv = view.findViewById<TextView>(R.id.nameTv)
        // The guardian badge is passed only when isRoomGuardian is 1 and a medal is present.
        // Otherwise a null icon and a zero scale go in, so getGuardianSpannable adds only the
        // level spans. Both paths cap the nickname at 6 characters.
        nameTv.text =
            if (enterNotice.isRoomGuardian == 1 && enterNotice.userMedal != null)
                getGuardianSpannable(
                    view.context, getNickName(
                        view.context,
                        enterNotice.nickname,
                        6
                    ), enterNotice.wealthLevel, enterNotice.userMedal.guarIcon,
                    enterNotice.userMedal.guarAnimScaleRate
                ) else getGuardianSpannable(
                view.context, getNickName(view.context, enterNotice.nickname, 6),
                enterNotice.wealthLevel, null, 0f
            )

        // Moves from x = one parent width (−1 in RTL, so entering from the left) to 0, with no
        // vertical movement.
        var translateAnimation =
            TranslateAnimation(Animation.RELATIVE_TO_PARENT, RTLUtils.isRTL().run { if (this) -1f else 1f }, Animation.RELATIVE_TO_PARENT,
                0f, Animation.RELATIVE_TO_PARENT, 0f, Animation.RELATIVE_TO_PARENT, 0f)
        translateAnimation.duration = 500
        translateAnimation.setAnimationListener(object : Animation.AnimationListener {
            override fun onAnimationStart(animation: Animation?) {
                enterFlashView.showFlashView(enterNotice.mountUrl, enterNotice.carAnimScaleRate) {

                }
                // The removal timer starts with the slide, not when showAnimView returns: 4000 ms
                // for a big flash, else 3000 ms. removeAllViews clears every child of rootView,
                // not only this banner.
                view?.postDelayed({
                    rootView.removeAllViews()

                    onLiveAnimListener?.dismissAnimView()
                }, if (enterNotice.isBigAnimFlash()) 4000 else 3000
                )
            }

            override fun onAnimationEnd(animation: Animation?) {
            }

            override fun onAnimationRepeat(animation: Animation?) {
            }
        })
        view.startAnimation(translateAnimation)

        add(rootView, view)
        return view
    }

    /**
     * Returns an empty string for a null or empty name or a non-positive length. A name no longer
     * than showLength is kept whole; a longer one keeps showLength − 1 characters, formatted into
     * str_ellipsis. Example: "Alexander" with 6 gives "Alexa" in that format.
     */
    fun getNickName(context: Context, textStr: String?, showLength: Int): String {
        var showNickName = ""

        textStr?.let { str ->
            if (str.isNotEmpty() && showLength > 0) {
                if (showLength >= str.length) {
                    showNickName = str
                } else {
                    showNickName = String.format(
                        context.getString(R.string.str_ellipsis), str.substring(
                            0, showLength - 1
                        )
                    )
                }
            }
        }

        return showNickName
    }

    /**
     * 守护图标, 等级
     */
    private fun getGuardianSpannable(
        context: Context,
        mess: String,
        wealth: Int,
        guardIcon: String?,
        guardScan: Float,
    ): SpannableString {
        val sb = StringBuffer(mess)
        // Level spans come from SpanUtil first. The guard icon, if any, is put at index 0, 20 dp
        // tall and 20 dp times guardScan wide.
        val spans = SpanUtil.getSpannableList(context, wealth, 0)
        if (!guardIcon.isNullOrEmpty()) {
            spans.add(
                0, ImageSpan(
                    context, guardIcon,
                    (ViewUtil.dip2px(20f) * guardScan).toInt(), ViewUtil.dip2px(20f))
            )
        }
        // One leading space per span becomes that span's placeholder. Example: two spans and "Bob"
        // give "  Bob", with span 0 on [0,1) and span 1 on [1,2), so list order is left-to-right
        // display order.
        for (i in spans) {
            sb.insert(0, " ")
        }
        val spannableString = SpannableString(sb)
        val spanSize = spans.size
        if (spanSize > 0) {
            repeat(spanSize) {
                spannableString.setSpan(spans[it], it, it + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            }
        }

        return spannableString
    }

}
