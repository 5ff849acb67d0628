/*
 * Declares one init hook that receives the Android Application instance.
 */
package com.privador.library.app

import android.app.Application

interface IModuleApplication {
    fun init(app: Application)
}
