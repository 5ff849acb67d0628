/*
 * Shows a bottom popup holding a close button and a WebView that loads the guard help page, with a
 * language parameter added to its link. The static showDialog builds the popup without a shadow
 * background or drag, and onCreate sets up the WebView before it loads.
 */
package com.live.voice_room.bussness.live.view.dialog.voice

import android.content.Context
import android.webkit.WebSettings
import android.webkit.WebView
import android.widget.ImageView
import com.privador.library.util.common.CommonUtil
import com.privador.library.util.language.SupportLanguageUtil
import com.live.voice_room.R
import com.live.voice_room.app.Constant
import com.lxj.xpopup.XPopup
import com.lxj.xpopup.core.BottomPopupView

class LiveVoiceGuardHelperDialog(context: Context) : BottomPopupView(context) {
    override fun getImplLayoutId(): Int {
        return R.layout.dialog_live_voice_guard_helper
    }

    override fun onCreate() {
        super.onCreate()

        findViewById<ImageView>(R.id.cancelView).setOnClickListener { dismiss() }

        // Despite its name, this holds the WebView's settings object, and every setting is applied
        // before loadUrl is called.
        val webView = findViewById<WebView>(R.id.webView).settings
        webView.javaScriptEnabled = true
        // LOAD_NO_CACHE makes the page load from the network each time instead of from the WebView
        // cache.
        webView.cacheMode = WebSettings.LOAD_NO_CACHE
        webView.setSupportZoom(true)
        webView.builtInZoomControls = true
        webView.userAgentString = CommonUtil.webUserAgent(context)
        findViewById<WebView>(R.id.webView).loadUrl(
            SupportLanguageUtil.urlAddLanguageParam(context, Constant.H5LinkUrl.guard)
        )
    }

    companion object {
        // 展示弹窗
        fun showDialog(context: Context) {
            XPopup.Builder(context)
                .hasShadowBg(false)
                .enableDrag(false)
                .asCustom(LiveVoiceGuardHelperDialog(context))
                .show()
        }
    }
}
