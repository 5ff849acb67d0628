/*
 * Holds the app Context set by initContext; reading it before that call throws
 * UninitializedPropertyAccessException.
 */
package com.live.voice_room.app

import android.content.Context

class MyApp {
    companion object {
        fun getMContext(): Context = mContext
        @get:JvmName("mContextValue") @set:JvmName("mContextSetValue")
        lateinit var mContext:Context

        fun initContext(context: Context) {
            mContext = context
        }
    }
}
