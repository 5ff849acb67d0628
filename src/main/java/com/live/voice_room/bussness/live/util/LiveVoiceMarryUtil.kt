package com.live.voice_room.bussness.live.util

import android.graphics.drawable.GradientDrawable

/**
 * Drawing helpers of the heartbeat (marry) room seats.
 */
object LiveVoiceMarryUtil {

    /**
     * A filled rectangle of the given colour with rounded corners (radius in px).
     */
    fun createDrawable(radius: Int, color: Int): GradientDrawable {
        val drawable = GradientDrawable()
        drawable.shape = GradientDrawable.RECTANGLE
        drawable.cornerRadius = radius.toFloat()
        drawable.setColor(color)
        return drawable
    }
}
