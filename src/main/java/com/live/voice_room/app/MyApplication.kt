package com.live.voice_room.app

import android.app.Application
import com.seldalia.module_common_business.BusinessApp

/**
 * The process's Application: makes the context available, starts the SDKs and lets each module
 * run its own setup.
 */
class MyApplication : Application() {

    override fun onCreate() {
        super.onCreate()
        MyApp.initContext(this)
        MyAppInitMethod.sdkInit(this)
        BusinessApp().init(this)
    }
}
