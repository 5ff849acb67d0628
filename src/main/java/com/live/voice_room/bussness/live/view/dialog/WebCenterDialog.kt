/*
 * Shows a centred popup with a WebView, which loads the given URL with a language parameter added,
 * and an image button that closes it. showDialog uses Constant.H5LinkUrl.marryLiveH5 as the
 * default URL. It returns without a popup when the context is null or the URL is empty.
 */
package com.live.voice_room.bussness.live.view.dialog

import android.content.Context
import android.text.TextUtils
import android.webkit.WebView

import androidx.appcompat.widget.AppCompatImageView

import com.privador.library.util.common.CommonUtil
import com.privador.library.util.common.ViewUtil
import com.privador.library.util.language.SupportLanguageUtil
import com.privador.library.widget.setClickNotDoubleListener
import com.live.voice_room.R
import com.live.voice_room.app.Constant
import com.lxj.xpopup.XPopup
import com.lxj.xpopup.core.CenterPopupView

/**
 * Describe: 中间内嵌webview的弹窗
 */
class WebCenterDialog(context: Context, private val webUrl: String) : CenterPopupView(context) {

    override fun getImplLayoutId(): Int {
        return R.layout.dialog_webview
    }

    override fun getMaxWidth(): Int {
        // Leaves a 72 dp margin across the screen width. For example, a 1080 px screen at density
        // 3 gives 1080 - 216 = 864 px.
        return ViewUtil.getScreenWidth() - ViewUtil.dip2px(72f)
    }

    override fun onCreate() {
        super.onCreate()

        initView()
    }

    private fun initView(){
        findViewById<WebView>(R.id.webview_dialog).settings.apply {
            // JavaScript and the user agent are set before loadUrl, so the first page load uses
            // them.
            javaScriptEnabled = true
            userAgentString = CommonUtil.webUserAgent(context)
        }
        findViewById<WebView>(R.id.webview_dialog).loadUrl(SupportLanguageUtil.urlAddLanguageParam(context,webUrl))
        findViewById<AppCompatImageView>(R.id.iv_close).setClickNotDoubleListener {
            dismiss()
        }
    }

    companion object {
        fun showDialog(context: Context?, webUrl: String = Constant.H5LinkUrl.marryLiveH5) {
            context ?: return
            // Checked here because a caller can pass an empty string in place of the default.
            if(TextUtils.isEmpty(webUrl)) return
            val myDialog = WebCenterDialog(context, webUrl)
            XPopup.Builder(context)
                .asCustom(myDialog)
                .show()
        }
    }

}
