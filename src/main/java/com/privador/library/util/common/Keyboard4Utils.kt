package com.privador.library.util.common

import android.app.Activity
import android.graphics.Rect
import android.view.ViewTreeObserver

/**
 * Reports the soft keyboard's height (0 when hidden) from the visible part of the activity window.
 */
object Keyboard4Utils {

    private val listeners = HashMap<Activity, ViewTreeObserver.OnGlobalLayoutListener>()

    @JvmStatic
    fun registerKeyboardHeightListener(activity: Activity, listener: (height: Int) -> Unit) {
        unregisterKeyboardHeightListener(activity)
        val decor = activity.window.decorView
        var last = -1
        val layoutListener = ViewTreeObserver.OnGlobalLayoutListener {
            val visible = Rect()
            decor.getWindowVisibleDisplayFrame(visible)
            var height = decor.rootView.height - visible.bottom
            // a bottom inset smaller than this is the navigation bar, not a keyboard
            if (height < decor.rootView.height / 6) height = 0
            if (height != last) {
                last = height
                listener(height)
            }
        }
        decor.viewTreeObserver.addOnGlobalLayoutListener(layoutListener)
        listeners[activity] = layoutListener
    }

    @JvmStatic
    fun unregisterKeyboardHeightListener(activity: Activity) {
        listeners.remove(activity)?.let { activity.window.decorView.viewTreeObserver.removeOnGlobalLayoutListener(it) }
    }
}
