/*
 * Shows a web page in a WebView: initView sets up JavaScript, a progress line pinned to the top, a
 * custom user agent and a script bridge, then loads the url extra. The WebViewClient catches
 * custom-scheme links, turns payment callbacks into EventBus posts of PayResult or ActivityPay and
 * finishes, and hands other non-http links to the system. A file chooser request from the page is
 * kept in mUploadMessageForAndroid5 until onActivityResult answers it. onDestroy blanks the
 * WebView and detaches it before destroying it.
 */
package com.privador.library.ui.common

import android.annotation.SuppressLint
import android.annotation.TargetApi
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.net.http.SslError
import android.os.Build
import android.view.Gravity
import android.view.ViewGroup
import android.webkit.SslErrorHandler
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.appcompat.app.AppCompatActivity
import com.privador.library.ActivityManager
import com.privador.library.LibraryConfig
import com.privador.library.R
import com.privador.library.ui.base.HActivity
import com.privador.library.ui.base.mvp.HMvpPresenter
import com.privador.library.ui.base.mvp.HMvpView
import com.privador.library.ui.common.web.IndicatorController
import com.privador.library.ui.common.web.JsInterface
import com.privador.library.ui.common.web.LineIndicator
import com.privador.library.ui.common.web.WebIndicator
import com.privador.library.ui.dialog.tips.TipsDialog
import com.privador.library.util.common.CommonUtil
import com.privador.library.util.common.LogUtil
import com.privador.library.util.language.SupportLanguageUtil
import java.io.Serializable
import java.net.URLDecoder
import kotlinx.android.synthetic.main.activity_html.*
import org.greenrobot.eventbus.EventBus

class H5Activity : HActivity<HMvpPresenter<HMvpView>>() {

    /**
     * Pending page callback, set by openFileChooserImplForAndroid5 and answered once, then
     * cleared, in onActivityResult.
     */
    private var mUploadMessageForAndroid5: ValueCallback<Array<Uri>>? = null
    /**
     * Request code for the chooser; the shown code never assigns it, so it stays 0 and
     * onActivityResult reacts to results with request code 0.
     */
    private var FILECHOOSER_RESULTCODE_FOR_ANDROID_5 = 0


    override fun setLayoutId(): Int {
        return R.layout.activity_html
    }

    @SuppressLint("SetJavaScriptEnabled", "CheckResult", "JavascriptInterface")
    override fun initView() {
        setSwipeBackEnable(false)

        val webIndicator = LineIndicator(this)

        // Receives progress values from onProgressChanged and drives the line indicator.
        val webIndicatorController = IndicatorController(webIndicator)

        val layoutParams = webIndicator.layoutParams()
        // Places the progress line at the top of the WebView, to which it is added as a child
        // further down.
        layoutParams.gravity = Gravity.TOP


        // Color 0 is fully transparent, so whatever lies behind the WebView shows until the page
        // paints.
        webView.setBackgroundColor(0)
        webView.settings.run {
            javaScriptEnabled = true
            loadWithOverviewMode = true
            useWideViewPort = true
            // Together with clearCache(true) below, every load fetches from the network instead of
            // a cache.
            cacheMode = WebSettings.LOAD_NO_CACHE
            domStorageEnabled = true
            // Builds a value of the form AppName/headerVersion(Phone:model,Android:version) from
            // the app name, library config and device data.
            userAgentString =
                    CommonUtil.getAppName(this@H5Activity) + "/" + LibraryConfig.headerVersion + "(Phone:" + CommonUtil.getAndroidModel() + ",Android:" + CommonUtil.getAndroidVersion() + ")"
        }

        // Page scripts reach the JsInterface object under the global name h5VShowJsObj, so pages
        // calling it depend on this exact name.
        webView.addJavascriptInterface(JsInterface(this@H5Activity), "h5VShowJsObj")

        webView.addView(webIndicator, layoutParams)
        webView.clearCache(true)
        webView.webChromeClient = object : WebChromeClient() {

            override fun onProgressChanged(view: WebView, newProgress: Int) {
                webIndicatorController.progress(newProgress)
                super.onProgressChanged(view, newProgress)
            }

            override fun onReceivedTitle(view: WebView, title: String) {
                super.onReceivedTitle(view, title)
                // Empty titles are ignored so the title bar keeps its current text; a title extra
                // set in onPageFinished takes over again.
                if (!title.isEmpty()) {
                    titleBar!!.setTitle(title)
                }
            }

            //扩展浏览器上传文件
            @TargetApi(Build.VERSION_CODES.LOLLIPOP)
            override fun onShowFileChooser(
                webView: WebView?,
                filePathCallback: ValueCallback<Array<Uri>>?,
                fileChooserParams: FileChooserParams?
            ): Boolean {
                // Returning true takes over the request, so the callback must later be answered;
                // onActivityResult does that.
                openFileChooserImplForAndroid5(filePathCallback!!)
                return true
            }

        }
        webView.webViewClient = object : WebViewClient() {
            // Every branch returns true, so this client decides each navigation itself rather than
            // leaving it to the WebView.
            override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
                LogUtil.i("open webView", "url: $url")

                // Payment result callback: the activity finishes and posts success only when the
                // url contains code=1, otherwise failure.
                if (url.startsWith("hihiganyu://paypalnotify")) {
                    finish()
                    if (url.contains("code=1")) {
                        EventBus.getDefault().post(PayResult(payResultSuccess))
                    } else {
                        EventBus.getDefault().post(PayResult(payResultFailure))
                    }
                    return true
                } else if (url.startsWith("hihiganyu://codapaynotify")) {
                    finish()
                    EventBus.getDefault().post(PayResult(payResultWait))
                    return true
                } else if (url.startsWith("hihiganyu://payment")) {
                    // Each value runs from its key to the next key, so the keys must come in this
                    // order; for a url ending ?t=a&money=5&id=9&mess=hi%20there, t is a, money 5,
                    // id 9 and mess decodes to hi there.
                    val t = url.substring(url.indexOf("t=") + 2, url.indexOf("&money"))
                    val money = url.substring(url.indexOf("money=") + 6, url.indexOf("&id"))
                    val id = url.substring(url.indexOf("id=") + 3, url.indexOf("&mess"))
                    val mess =
                        URLDecoder.decode(url.substring(url.indexOf("mess=") + 5), "utf-8")

                    val activityPay = ActivityPay(t, money, id, mess)
                    EventBus.getDefault().post(activityPay)

                    finish()
                    return true
                }

                // Other schemes such as tel: or mailto: go to the system; if no app takes them the
                // exception is only printed and the page stays as it is.
                if (!(url.startsWith("http") || url.startsWith("https"))) {
                    try {
                        startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }

                    return true
                }
                // Web links load in this same WebView so browsing stays inside the activity.
                view.loadUrl(url)
                return true
            }

            override fun onPageFinished(view: WebView?, url: String?) {
                super.onPageFinished(view, url)
                if (url != null) {
                    LogUtil.e("url", url)
                    // On PayPal pages a script is injected that replaces the header and guest
                    // button texts with localized strings.
                    if (url.contains("paypal.com")) {
                        val use_credit_card = getString(R.string.use_credit_card)
                        val welcome_pay = getString(R.string.welcome_pay)
                        val js =
                            ("javascript:{document.getElementById(\"headerText\").innerText='" + welcome_pay
                                    + " V-SHOW';"
                                    + "var parent=document.getElementById(\"signupContainer\");"
                                    + "parent.setAttribute('position', 'relative');"
                                    + "var div = document.createElement(\"div\");  \n"
                                    + "div.setAttribute('position', 'absolute'); \n"
                                    + "div.innerHTML = '" + use_credit_card + "';  \n"
                                    + "div.setAttribute('z-index', '9999');\n"
                                    + "div.setAttribute('pointer-events', 'none');\n"
                                    + "div.style.marginTop=-33+\"px\";\n"
                                    + "var pay=document.getElementById(\"startGuestOnboardingFlow\").innerText='" + use_credit_card + "';\n"
                                    + "pay.innerHTML = '" + use_credit_card + "';  \n"
                                    + "document.getElementById(\"slLanding\").style.marginTop='0';}")

                        // Stops here if the WebView is no longer in the layout.
                        findViewById<WebView>(R.id.webView) ?: return
                        findViewById<WebView>(R.id.webView).loadUrl(js)
                    }
                }
                // A title extra, when present, replaces the page title after each finished load.
                val title = intent.getStringExtra("title")
                if (!title.isNullOrEmpty()) {
                    titleBar!!.setTitle(title)
                }

            }

            @SuppressLint("WrongConstant")
            override fun onReceivedSslError(view: WebView?, handler: SslErrorHandler, error: SslError?) {
                // The dialog is built on the fragment manager of the top activity, which must be
                // an AppCompatActivity; the handler is answered only when the button is clicked.
                TipsDialog.Builder()
                    .setTips(getString(R.string.ssl_failure))
                    .addBtn(getString(R.string.ok))
                    .create((ActivityManager.getInstance().getTopActivity() as AppCompatActivity).supportFragmentManager)
                    .setOnBtnClickListener(fun(pos: Int) {
                        // A page whose certificate fails validation is never loaded.
                        handler.cancel()
                    })
            }
        }
        // isAraParam defaults to true, so callers that leave it out get the language parameter
        // added by SupportLanguageUtil; a missing url becomes an empty string.
        val isAraParam = intent.getBooleanExtra("isAraParam", true)
        val url = intent.getStringExtra("url") ?: ""
        val idUrl = if (isAraParam) SupportLanguageUtil.urlAddLanguageParam(this, url) else url
        findViewById<WebView>(R.id.webView).loadUrl(idUrl)
    }

    //扩展浏览器上传文件
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    fun openFileChooserImplForAndroid5(uploadMsg: ValueCallback<Array<Uri>>) {
        mUploadMessageForAndroid5 = uploadMsg
        // Only openable image content is offered, wrapped in a system chooser with a fixed title.
        val contentSelectionIntent = Intent(Intent.ACTION_GET_CONTENT)
        contentSelectionIntent.addCategory(Intent.CATEGORY_OPENABLE)
        contentSelectionIntent.type = "image/*"

        val chooserIntent = Intent(Intent.ACTION_CHOOSER)
        chooserIntent.putExtra(Intent.EXTRA_INTENT, contentSelectionIntent)
        chooserIntent.putExtra(Intent.EXTRA_TITLE, "Image Chooser")

        startActivityForResult(chooserIntent, FILECHOOSER_RESULTCODE_FOR_ANDROID_5)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == FILECHOOSER_RESULTCODE_FOR_ANDROID_5) {
            // Nothing to answer if no page request is pending.
            if (null == mUploadMessageForAndroid5) return
            var result: Uri? = null
            if (data != null && resultCode == Activity.RESULT_OK) {
                result = data.data
            }
            if (result != null) {
                // A picked image goes back as a one-element array; a cancel or missing data sends
                // an empty array, so the page's request still completes.
                mUploadMessageForAndroid5!!.onReceiveValue(arrayOf(result))
            } else {
                mUploadMessageForAndroid5!!.onReceiveValue(arrayOf())
            }
            // Cleared so the next chooser request starts fresh.
            mUploadMessageForAndroid5 = null
        }
    }


    override fun onDestroy() {
        // Empty HTML and cleared history stop the current page before the view is taken out of its
        // parent and destroyed.
        if (findViewById<WebView>(R.id.webView) != null) {
            findViewById<WebView>(R.id.webView).loadDataWithBaseURL(null, "", "text/html", "utf-8", null)
            findViewById<WebView>(R.id.webView).clearHistory()
            val web = findViewById<WebView>(R.id.webView)
            (web.parent as ViewGroup).removeView(web)
            web.destroy()
        }
        super.onDestroy()
    }

    companion object {
        /**
         * Result codes carried by PayResult; receivers compare against these values.
         */
        var payResultSuccess = 0
        var payResultFailure = 1
        var payResultWait = 2

        @JvmOverloads
        fun start(
            context: Context,
            url: String,
            isAraParam: Boolean = true
        ) {
            context.startActivity(Intent(context, H5Activity::class.java).putExtra("url", url).putExtra("isAraParam", isAraParam))
        }

        /**
         * Swaps the placeholders userID=* for userId=<id> (the key's case changes) and roomID=*
         * for roomID=<id>; a.html?userID=*&roomID=* with 7 and 9 gives a.html?userId=7&roomID=9.
         * No isAraParam extra is set, so initView treats it as true.
         */
        fun start(context: Context, url: String, userId: Long, roomId: Long) {
            var transUrl = url
            if (transUrl.contains("userID=*")) {
                transUrl = transUrl.replace("userID=*", "userId=$userId")
            }

            if (transUrl.contains("roomID=*")) {
                transUrl = transUrl.replace("roomID=*", "roomID=$roomId")
            }

            context.startActivity(Intent(context, H5Activity::class.java).putExtra("url", transUrl))
        }
    }

    /**
     * Payment request parsed from a payment url, with fields kept as strings and mess already
     * URL-decoded; Serializable lets it travel in an Intent or Bundle.
     */
    data class ActivityPay(var t: String, var money: String, var id: String, var mess: String) : Serializable

    /**
     * Posted on EventBus with one of the companion result codes.
     */
    data class PayResult(var payResult: Int)
}
