/*
 * Keeps the adapter's isAnim flag true while a number animation runs and clears it on end; cancel
 * and repeat leave the flag unchanged.
 */
package com.live.voice_room.bussness.square.ui.adapter

import android.animation.Animator

class SquareNumAnimListener internal constructor(private val adapter: SquareNewAdapter) : Animator.AnimatorListener {
    override fun onAnimationStart(animation: Animator) {
        adapter.isAnim = true
    }

    override fun onAnimationEnd(animation: Animator) {
        adapter.isAnim = false
    }

    override fun onAnimationCancel(animation: Animator) {}
    override fun onAnimationRepeat(animation: Animator) {}
}
