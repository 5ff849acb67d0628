package com.privador.library.util.toast

import android.os.Handler
import android.os.Looper
import android.os.Message
import android.view.WindowManager

/**
 * Handler proxy that forwards messages to the wrapped handler and swallows
 * WindowManager.BadTokenException thrown while handling them.
 */
class HandlerProxy(private val mHandler: Handler) :
    Handler(Looper.myLooper()!!) {
    /**
     * Only BadTokenException is dropped, and that message is lost; any other exception still
     * reaches the looper.
     */
    override fun handleMessage(msg: Message) {
        try {
            mHandler.handleMessage(msg)
        } catch (e: WindowManager.BadTokenException) {
        }
    }

}
