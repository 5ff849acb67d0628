/*
 * Pulses a gift icon: anim replaces any earlier animator with an endless scale loop kept in the
 * view's animTag tag, and stopAnim reads that tag to cancel it and restore normal size.
 */
package com.live.voice_room.bussness.live.view.dialog.gift

import android.animation.ObjectAnimator
import android.animation.PropertyValuesHolder
import android.animation.ValueAnimator
import android.widget.ImageView

import com.live.voice_room.R

/**
 * @desc : 礼物选中动画
 */
object GiftItemAnimUtil {
    fun anim(imageView: ImageView) {
        stopAnim(imageView)
        val duration = 1000L

        // Both axes grow from 0.8 to 1.2 over 1000 ms and shrink back in REVERSE mode, so one full
        // pulse takes 2 seconds.
        val pvhX = PropertyValuesHolder.ofFloat("scaleX", 0.8f, 1.2f)
        val pvhY = PropertyValuesHolder.ofFloat("scaleY", 0.8f, 1.2f)
        val animator = ObjectAnimator.ofPropertyValuesHolder(imageView, pvhX, pvhY)

        animator.duration = duration
        //循环次数
        animator.repeatCount = ValueAnimator.INFINITE
        animator.repeatMode = ValueAnimator.REVERSE
        //将全局动画时长缩放重置为1
        try {
            // Reflectively sets the static animator duration scale to 1 so the pulse still runs
            // when animations are scaled or turned off in developer settings; failures are
            // ignored.
            val mDurationScale = ValueAnimator::class.java.getMethod("setDurationScale", Float::class.javaPrimitiveType)
            mDurationScale.invoke(null, 1.0f)
        } catch (e: Throwable) {

        }
        animator.start()

        imageView.setTag(R.id.animTag, animator)
    }

    fun stopAnim(imageView: ImageView) {
        val animator = imageView.getTag(R.id.animTag)
        // A view that was never animated has no tag, so nothing is cancelled or reset.
        if (animator != null && animator is ObjectAnimator) {
            animator.cancel()

            imageView.scaleX = 1f
            imageView.scaleY = 1f
        }
    }
}
