package com.privador.library.util.common

import android.os.Build

object DeviceUtil {
    /** Maker and model, e.g. "Google Pixel 7". */
    @JvmStatic
    fun getModel(): String {
        val model = Build.MODEL ?: ""
        val maker = Build.MANUFACTURER ?: ""
        return if (model.startsWith(maker, ignoreCase = true)) model else "$maker $model".trim()
    }

    /** The Android version name, e.g. "14". */
    @JvmStatic
    fun getSDKVersionName(): String = Build.VERSION.RELEASE ?: ""
}
