/*
 * Image view that plays the R.array.refresh_anim frame sequence on itself: startAnim builds the
 * animation on first use and starts it, and stopAnim stops it and drops the reference so a later
 * startAnim creates a new one.
 */
package com.privador.library.widget.refresh

import android.content.Context
import android.util.AttributeSet

import androidx.appcompat.widget.AppCompatImageView

import com.privador.library.LibraryConfig
import com.privador.library.R
import com.privador.library.widget.frameanim.AnimationsContainer

class VShowAnimImageView : AppCompatImageView {

    private var animation: AnimationsContainer.FramesSequenceAnimation? = null

    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)
    constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : super(context, attrs, defStyle)

    fun startAnim() {
        // Repeated startAnim calls before a stopAnim reuse the cached instance instead of building
        // another.
        if (animation == null) {
            animation = AnimationsContainer.getInstance(R.array.refresh_anim, 50).createProgressDialogAnim(LibraryConfig.mContext, this)
        }
        animation?.start()
    }

    fun stopAnim() {
        animation?.let {
            it.stop()
            animation = null
        }
    }
}
