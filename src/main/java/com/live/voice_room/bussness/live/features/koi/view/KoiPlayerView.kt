/*
 * Hosts a WebView for a koi H5 page and swaps places with the sibling mainRootView: showView makes
 * this view visible and hides mainRootView, and hideView reverses that. The URL is chosen by
 * scene, gets a language parameter, and is loaded only on the first showView. After that,
 * isLoadWeb stays true, so later calls only reshow the already loaded page, whatever scene they
 * pass. Both methods need this view attached to a ViewGroup parent that holds a view with id
 * mainRootView.
 */
package com.live.voice_room.bussness.live.features.koi.view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.webkit.WebSettings
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout

import com.privador.library.util.common.LogUtil
import com.privador.library.util.common.RTLUtils
import com.privador.library.util.language.SupportLanguageUtil
import com.live.voice_room.R
import com.live.voice_room.app.Constant
import kotlinx.android.synthetic.main.live_koi_player.view.*

class KoiPlayerView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr) {

    // Becomes true after the first showView and is never reset, so each instance loads a page
    // once.
    private var isLoadWeb = false

    init {
        inflate(context, R.layout.live_koi_player, this)

       // In RTL the back control's text is cleared, but its click handler below still applies.
       if(RTLUtils.isRTL()){
           findViewById<TextView>(R.id.iv_back).setText("")
       }
        findViewById<TextView>(R.id.iv_back).setOnClickListener { hideView() }

        // isInEditMode is true in the layout editor preview, where WebView setup is skipped.
        if (!isInEditMode) {
            webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null)
            // Colour 0 is fully transparent, so whatever lies behind the WebView shows through
            // until the page paints.
            webView.setBackgroundColor(0)
            webView.settings.run {
                setJavaScriptEnabled(true)
                // LOAD_NO_CACHE makes the load ignore cached responses.
                cacheMode = WebSettings.LOAD_NO_CACHE
                setSupportZoom(true)
                setBuiltInZoomControls(true)
            }
        }
    }

    fun showView(scene: Int) {
        visibility = View.VISIBLE
        (parent as ViewGroup).findViewById<View>(com.chunfeng.live.cavs.R.id.mainRootView).visibility = View.GONE
        if (!isLoadWeb) {
            // Scene 3 selects koi_month_player; every other value, including 1, selects
            // koi_player.
            val url: String = if (scene == 3) {
                SupportLanguageUtil.urlAddLanguageParam(
                    context,
                    Constant.H5LinkUrl.koi_month_player
                )
            } else {
                SupportLanguageUtil.urlAddLanguageParam(context, Constant.H5LinkUrl.koi_player)
            }
            webView.loadUrl(url)
            LogUtil.i("open webView", "url: $url")
        }
        // Set unconditionally, so a second showView with a different scene does not switch pages.
        isLoadWeb = true
    }

    fun hideView() {
        visibility = View.GONE
        (parent as ViewGroup).findViewById<View>(com.chunfeng.live.cavs.R.id.mainRootView).visibility = View.VISIBLE
    }
}
