/*
 * Hosts a web page inside the room layout and swaps its visibility with the sibling mainRootView.
 * The web view is configured and its page is loaded once, in init, with a language parameter added
 * to the URL. showView and hideView only flip visibility, so reopening shows the page already
 * loaded. Tapping fl_back is the only route to hideView.
 */
package com.live.voice_room.bussness.live.features.box.view

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.webkit.WebSettings
import androidx.constraintlayout.widget.ConstraintLayout
import com.privador.library.util.common.CommonUtil
import com.privador.library.util.language.SupportLanguageUtil
import com.live.voice_room.R
import com.live.voice_room.app.Constant
import kotlinx.android.synthetic.main.live_box_view_player.view.*

/**
 * 直播间灯箱模块
 */
class BoxPlayerView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr) {

    init {
        inflate(context, R.layout.live_box_view_player, this)
        fl_back.setOnClickListener {
            hideView()
        }
        webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null)
        webView.setBackgroundColor(Color.TRANSPARENT) // 背景透明
        val webSettings = webView.settings
        webSettings.javaScriptEnabled = true //开启JavaScript支持
        // Each load goes to the network rather than reusing cached content.
        webSettings.cacheMode = WebSettings.LOAD_NO_CACHE
        webSettings.setSupportZoom(true) //支持缩放
        webSettings.builtInZoomControls = true
        webSettings.userAgentString = CommonUtil.webUserAgent(context)
        webView.loadUrl(SupportLanguageUtil.urlAddLanguageParam(
            context,
            Constant.H5LinkUrl.koi_player
        ))
    }

    // The cast throws if the parent is not a ViewGroup, and the parent must contain a view with id
    // mainRootView.
    fun showView() {
        visibility = View.VISIBLE
        (parent as ViewGroup).findViewById<View>(R.id.mainRootView).visibility = View.GONE
    }

    private fun hideView() {
        visibility = View.GONE
        (parent as ViewGroup).findViewById<View>(R.id.mainRootView).visibility = View.VISIBLE
    }

}
