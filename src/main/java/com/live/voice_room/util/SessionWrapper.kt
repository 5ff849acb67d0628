package com.live.voice_room.util

import android.app.ActivityManager
import android.app.Application
import android.content.Context
import android.os.Build
import android.os.Process

/**
 * Facts about the process the app runs in.
 */
object SessionWrapper {

    /**
     * Whether this is the app's main process (the one named after the package), not one of its
     * service processes. When the process name cannot be found out, it counts as the main one.
     */
    @JvmStatic
    fun isMainProcess(context: Context): Boolean {
        val processName = getProcessName(context) ?: return true
        return processName == context.packageName
    }

    private fun getProcessName(context: Context): String? {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            Application.getProcessName()?.let { return it }
        }
        val manager = context.getSystemService(Context.ACTIVITY_SERVICE) as? ActivityManager ?: return null
        val pid = Process.myPid()
        return manager.runningAppProcesses?.firstOrNull { it.pid == pid }?.processName
    }
}
