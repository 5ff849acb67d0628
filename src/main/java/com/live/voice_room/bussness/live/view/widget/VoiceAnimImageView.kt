/*
 * Plays a one-second pulse for each volume report that is loud enough: the view appears, grows to
 * 1.25 times its size while fading out, then hides and resets. Reports that arrive while a pulse
 * runs are dropped, so a steady stream gives back-to-back pulses instead of restarting one. The
 * current AnimatorSet is the only state, and it is cancelled when the view leaves the window.
 */
package com.live.voice_room.bussness.live.view.widget

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatImageView

/**
 * The ring around a seat's avatar that pulses while the seated user speaks.
 */
class VoiceAnimImageView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : AppCompatImageView(context, attrs, defStyleAttr) {

    /**
     * The last pulse started. A new report checks it to see whether a pulse is still playing, and
     * detaching cancels it.
     */
    private var animSet: AnimatorSet? = null

    /**
     * Hidden until the first pulse.
     */
    init {
        visibility = INVISIBLE
    }

    /**
     * volume is the RTC volume (0 to 255); from 10 up one pulse plays, unless one is playing.
     */
    fun showAudioVolumeAnim(volume: Int) {
        // A volume of 9 plays nothing; 10 and above start a pulse.
        if (volume < MIN_VOLUME) return
        if (animSet?.isRunning == true) return
        visibility = VISIBLE
        val scaleX = ObjectAnimator.ofFloat(this, "scaleX", 1f, 1.25f)
        val scaleY = ObjectAnimator.ofFloat(this, "scaleY", 1f, 1.25f)
        val alpha = ObjectAnimator.ofFloat(this, "alpha", 1f, 0f)
        animSet = AnimatorSet().apply {
            playTogether(scaleX, scaleY, alpha)
            duration = 1000
            addListener(object : AnimatorListenerAdapter() {
                // Puts scale and alpha back to 1 so the next pulse starts from full size and
                // opacity. This also runs when the set is cancelled on detach.
                override fun onAnimationEnd(animation: Animator) {
                    visibility = INVISIBLE
                    this@VoiceAnimImageView.scaleX = 1f
                    this@VoiceAnimImageView.scaleY = 1f
                    this@VoiceAnimImageView.alpha = 1f
                }
            })
            start()
        }
    }

    override fun onDetachedFromWindow() {
        // Stops a running pulse on detach, which also runs the end listener's reset.
        animSet?.cancel()
        animSet = null
        super.onDetachedFromWindow()
    }

    companion object {
        private const val MIN_VOLUME = 10
    }
}
