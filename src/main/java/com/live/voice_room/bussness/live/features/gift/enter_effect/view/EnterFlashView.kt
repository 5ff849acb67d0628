/*
 * Inflates a layout with a static image and two Mp4AlphaPlayView slots, then shows an entry flash
 * from a URL. Image links load into animImg, and MP4 links play in the big or little player
 * depending on animType. A null, empty or unrecognised URL shows nothing.
 */
package com.live.voice_room.bussness.live.features.gift.enter_effect.view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import com.privador.library.util.common.RTLUtils
import com.privador.library.util.glide.ImageUtil
import com.live.voice_room.R
import com.live.voice_room.common.widget.Mp4AlphaPlayView

class EnterFlashView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {
    init {
        View.inflate(context, R.layout.item_live_enter_flashview, this)
    }

    companion object {
        const val SmallAnimType = 0
        const val BigAnimType = 1
    }


    fun showFlashView(flashUrl: String?, animType: Int = BigAnimType, listener: (() -> Unit)?) {
        if (flashUrl.isNullOrEmpty()) return
        if (ImageUtil.isImgLinkerUrl(flashUrl)) {
            showStaticImg(flashUrl)
        } else if (ImageUtil.isMp4AnimUrl(flashUrl)) {
            showFlashAnim(flashUrl, animType, listener)
        }
    }

    private fun showStaticImg(imgUrl: String) {
        findViewById<ImageView>(R.id.animImg).visibility = View.VISIBLE
        ImageUtil.loadImg(context, findViewById<ImageView>(R.id.animImg), imgUrl)
        // A scaleX of -1 mirrors the image horizontally for right-to-left layouts.
        if (RTLUtils.isRTL()) {
            findViewById<ImageView>(R.id.animImg).scaleX = -1f
        }

    }

    /**
     * Sets the big player to INVISIBLE, so it stays in the layout but is hidden.
     */
    fun showBigFlash() {
        findViewById<Mp4AlphaPlayView>(R.id.animLayout).visibility = View.INVISIBLE
    }

    private fun showFlashAnim(
        flashUrl: String,
        animType: Int,
        listener: (() -> Unit)?
    ) {
        // BigAnimType selects animLayout; any other value, including SmallAnimType, selects
        // littleAnimLayout.
        findViewById<Mp4AlphaPlayView>(if (isBigAnim(animType)) R.id.animLayout else R.id.littleAnimLayout).apply {
            visibility = View.VISIBLE
            this.playAlphaMp4Anim(flashUrl, 10)
        }
    }

    private fun isBigAnim(animType: Int) =
        animType == BigAnimType
}
