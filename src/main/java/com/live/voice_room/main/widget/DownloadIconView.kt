/*
 * Shows a download badge driven by the shared DownloadAssetManager. A listener registered at
 * construction receives state callbacks and moves them onto the UI thread. There they switch the
 * view between a looping falling-arrow animation, a failure icon and being hidden. The arrow sits
 * in a small centered container over the background image, and tapping the badge opens
 * DownloadAssetDialog. Detaching removes the listener, so callbacks stop until the view is
 * attached again.
 */
package com.live.voice_room.main.widget

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.view.animation.Animation
import android.view.animation.TranslateAnimation
import android.widget.FrameLayout
import android.widget.ImageView
import com.privador.library.util.common.ViewUtil
import com.live.voice_room.R
import com.live.voice_room.main.DownloadAssetManager
import com.live.voice_room.main.view.dialog.DownloadAssetDialog

class DownloadIconView : FrameLayout {

    private lateinit var bgImg: ImageView
    private lateinit var arrowImg: ImageView
    private var transAnim: TranslateAnimation? = null
    private lateinit var downloadListener: DownloadAssetManager.OnAssetDownloadListener

    constructor(context: Context) : this(context, null)
    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        init()
    }

    private fun init() {
        setDownloadListener()
        val layoutParams = LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT)
        bgImg = ImageView(context)
        layoutParams.gravity = Gravity.CENTER
        bgImg.layoutParams = layoutParams
        bgImg.setImageResource(R.mipmap.ic_download_back_bg)
        addView(bgImg)

        val animLayout = FrameLayout(context)
        // In the layout editor fixed pixel sizes replace the dp conversion done through ViewUtil.
        val animLayoutParams = if (isInEditMode) {
            LayoutParams(24, 30)
        } else {
            LayoutParams(ViewUtil.dip2px(8f), ViewUtil.dip2px(10f))
        }
        animLayoutParams.gravity = Gravity.CENTER
        addView(animLayout, animLayoutParams)

        arrowImg = ImageView(context)
        arrowImg.setImageResource(R.mipmap.ic_download_back)
        // The arrow reuses the same WRAP_CONTENT, centered params as the background.
        arrowImg.layoutParams = layoutParams
        animLayout.addView(arrowImg)

        setOnClickListener {
            DownloadAssetDialog.showDialog(context)
        }

        // Slides the arrow down from its own position by its full height, restarting every 800 ms;
        // the 8x10 dp container bounds where it shows.
        transAnim = TranslateAnimation(Animation.RELATIVE_TO_SELF, 0f,
                Animation.RELATIVE_TO_SELF, 0f,
                Animation.RELATIVE_TO_SELF, 0f,
                Animation.RELATIVE_TO_SELF, 1f)
        transAnim?.duration = 800L
        transAnim?.repeatCount = 10000000
        transAnim?.repeatMode = Animation.RESTART
    }

    private fun setDownloadListener() {
        downloadListener = object : DownloadAssetManager.OnAssetDownloadListener {
            override fun downloadState(state: Int, progress: Float, speed: Long, currDownloadNum: Int, totalNum: Int) {
                // post queues the view changes on the UI thread. State 3 goes to progress, 1 to
                // success and 2 to failure; any other state is ignored.
                post {
                    when (state) {
                        3 -> downloadProgress()
                        1 -> downloadSuccess()
                        2 -> downloadFailure()
                    }
                }
            }
        }
        DownloadAssetManager.instance.addDownloadListener(downloadListener)
    }

    private fun downloadSuccess() {
        transAnim?.cancel()
        visibility = View.GONE
    }

    private fun downloadFailure() {
        visibility = View.VISIBLE
        transAnim?.cancel()
        arrowImg.visibility = View.GONE
        bgImg.setImageResource(R.mipmap.ic_download_failure)
    }

    private fun downloadProgress() {
        // When a success has hidden the whole view, the first progress callback shows it again and
        // restarts the arrow.
        if (visibility == View.GONE) {
            visibility = View.VISIBLE
            transAnim?.let {
                arrowImg.startAnimation(it)
            }
        }
        if (transAnim != null) {
            // When a failure has hidden the arrow, progress brings it back and restarts it, and
            // the line below replaces the failure icon.
            if (arrowImg.visibility == View.GONE) {
                arrowImg.visibility = View.VISIBLE
                arrowImg.startAnimation(transAnim)
            }
        }
        bgImg.setImageResource(R.mipmap.ic_download_back_bg)
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // The listener is already added in setDownloadListener, so it is removed first so that
        // re-adding does not register it twice.
        DownloadAssetManager.instance.removeDownloadListener(downloadListener)
        DownloadAssetManager.instance.addDownloadListener(downloadListener)
    }

    override fun onDetachedFromWindow() {
        DownloadAssetManager.instance.removeDownloadListener(downloadListener)
        super.onDetachedFromWindow()
    }
}
