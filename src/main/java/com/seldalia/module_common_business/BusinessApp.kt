/*
 * Module entry point whose init hook does nothing at application startup.
 */
package com.seldalia.module_common_business

import android.app.Application
import com.privador.library.app.IModuleApplication

class BusinessApp : IModuleApplication {
    override fun init(app: Application) {

    }
}
