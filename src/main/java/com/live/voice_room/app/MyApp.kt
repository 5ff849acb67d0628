package com.live.voice_room.app

import android.content.Context

class MyApp {
    companion object {
        /**
         * Reading this before initContext throws UninitializedPropertyAccessException.
         */
        lateinit var mContext:Context

        fun initContext(context: Context) {
            mContext = context
        }
    }
}
