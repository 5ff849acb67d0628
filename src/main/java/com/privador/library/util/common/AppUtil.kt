package com.privador.library.util.common

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.provider.Settings

object AppUtil {
    /**
     * Opens the system page of this app's details, where the user can grant denied permissions.
     */
    @JvmStatic
    fun launchAppDetailsSettings(activity: Activity) {
        val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:" + activity.packageName))
        runCatching { activity.startActivity(intent) }
    }
}
