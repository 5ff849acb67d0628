/*
 * Process-wide handler for uncaught exceptions. init stores the existing default handler and
 * installs this singleton in its place. Each crash is written to the log as a stack-trace string,
 * unless it follows within ten seconds of the last logged one, then all activities are finished
 * and the process is killed.
 */
package com.live.voice_room.app

import android.content.Context
import android.os.Process
import com.privador.library.ActivityManager
import com.privador.library.util.common.LogUtil
import java.io.PrintWriter
import java.io.StringWriter
import java.util.concurrent.TimeoutException
import kotlin.system.exitProcess

class CrashHandler : Thread.UncaughtExceptionHandler {
    private var mDefaultHandler: Thread.UncaughtExceptionHandler? = null
    var mContext: Context? = null

    companion object {
        fun getInstance() = instance
        @get:JvmName("instanceValue")
        val instance: CrashHandler by lazy(LazyThreadSafetyMode.SYNCHRONIZED) { CrashHandler() }
    }

    private var lastErrorTime = 0L

    /**
     * Call once at startup; calling it again would store this handler as the previous one.
     */
    fun init(pContext: Context) {
        mContext = pContext
        lastErrorTime = 0L
        mDefaultHandler = Thread.getDefaultUncaughtExceptionHandler()
        Thread.setDefaultUncaughtExceptionHandler(this)
    }

    override fun uncaughtException(t: Thread, e: Throwable?) {
        // Finalizer watchdog timeouts are ignored, so the app keeps running.
        if (t.name == "FinalizerWatchdogDaemon" && e is TimeoutException) return

        // handleException returns true on every path, so the earlier handler is never called and
        // every other crash ends the process.
        if (!handleException(e) && mDefaultHandler != null && e != null) {
            mDefaultHandler?.uncaughtException(t, e)
            return
        }
        ActivityManager.getInstance().finishAllActivity()
        Process.killProcess(Process.myPid())
        exitProcess(0)
    }

    private fun handleException(ex: Throwable?): Boolean {
        if (ex == null) {
            return true
        }
        // 10 秒内的重复崩溃不再记录
        if (System.currentTimeMillis() - lastErrorTime < 1000 * 10) {
            return true
        }
        lastErrorTime = System.currentTimeMillis()
        try {
            LogUtil.collapse(getMessage(ex))
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return true
    }

    /**
     * Renders the full stack trace into a string, or a fixed message if printing it fails.
     */
    private fun getMessage(ex: Throwable): String {
        var sw = StringWriter()
        var pw: PrintWriter? = null
        try {
            pw = PrintWriter(sw)
            ex.printStackTrace(pw)
        } catch (e: Exception) {
            return "磁盘写入出错！！！"
        } finally {
            pw?.close()
        }
        return sw.toString()
    }
}
