/*
 * A ConstraintLayout that inflates a layout holding a CommonBanner and acts on taps on its items
 * according to each item's transferType. Type 1 opens a web page after filling the current user's
 * id into the link, and type 3 opens an in-app dialog chosen by a marker string in the link. Touch
 * handling stops a parent from taking over gestures on the banner. getData asks the same banner to
 * load its items.
 */
package com.live.voice_room.bussness.live.view.widget.voice

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent

import androidx.constraintlayout.widget.ConstraintLayout

import com.privador.library.ui.common.H5Activity
import com.privador.library.util.common.NotClickDoubleUtil
import com.live.voice_room.R
import com.live.voice_room.bussness.live.features.koi.KoiMainDialog
import com.live.voice_room.bussness.live.features.love.LoveNewMainDialog
import com.live.voice_room.common.widget.CommonBanner
import com.live.voice_room.main.data.bean.BannerBean
import com.live.voice_room.util.UserUtil

class LiveVoiceBanner @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr) {

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
    }

    /**
     * On ACTION_DOWN this asks the parent not to intercept the rest of the gesture, so a scrolling
     * parent doesn't take over a swipe on the banner.
     */
    override fun dispatchTouchEvent(ev: MotionEvent?): Boolean {
        if (ev?.action == MotionEvent.ACTION_DOWN) {
            parent.requestDisallowInterceptTouchEvent(true)
        }
        return super.dispatchTouchEvent(ev)
    }


    /**
     * Returning true claims every touch that reaches this view, so it never falls through to views
     * behind it.
     */
    override fun onTouchEvent(event: MotionEvent?): Boolean = true

    init {
        init()
    }

    private fun init() {
        inflate(context, R.layout.widget_live_voice_banner, this)
        findViewById<CommonBanner>(R.id.bottomBanner).setOnBannerClickListener(object :
            CommonBanner.OnBannerClickListener {
            override fun onBannerClick(bannerData: BannerBean) {
                // Login is checked here and again inside clickBanner for both handled types.
                if (UserUtil.isLoginToDialog()) {
                    clickBanner(bannerData)
                }
            }

        })
    }


    private fun clickBanner(bannerData: BannerBean) {
        if (bannerData.transferType == 1) {
            if (!UserUtil.isLoginToDialog()) return
            if (NotClickDoubleUtil.isFastDoubleClick()) return

            // Substitute the current user's id for the placeholder in the link
            if (bannerData.linkUrl.contains("userid=*")) {
                // The link is rewritten on the bean itself, for example "a?userId=*" with id 42
                // becomes "a?userId=42", so later clicks no longer match and skip the replacement.
                bannerData.linkUrl = bannerData.linkUrl.replace("userid=*", "userid=" + UserUtil.getUserId())
            }
            if (bannerData.linkUrl.contains("userId=*")) {
                bannerData.linkUrl = bannerData.linkUrl.replace("userId=*", "userId=" + UserUtil.getUserId())
            }
            H5Activity.start(context, bannerData.linkUrl)
        } else if (bannerData.transferType == 3) {
            if (!UserUtil.isLoginToDialog()) return
            // Markers are tested in order and the first match wins; transferType values other than
            // 1 and 3 do nothing.
            if (bannerData.linkUrl.contains("hihi:adLove")) {
                if (NotClickDoubleUtil.isFastDoubleClick()) return
                LoveNewMainDialog.showDialog(context)
            } else if (bannerData.linkUrl.contains("hihi:jinli")) {
                if (NotClickDoubleUtil.isFastDoubleClick()) return
                KoiMainDialog.showDialog(context)
            } else if (bannerData.linkUrl.contains("hihi:htMoon")) {
                if (NotClickDoubleUtil.isFastDoubleClick()) return
                // This opens the same dialog as the "hihi:jinli" marker but passes 3.
                KoiMainDialog.showDialog(context, 3)
            } else if (bannerData.linkUrl.contains("hihi:longhu")) {
                NotClickDoubleUtil.isFastDoubleClick()
            }
        }
    }

    fun updateLuckyBanner() {}

    fun getData() {
        findViewById<CommonBanner>(R.id.bottomBanner).getData(8)
    }

}
