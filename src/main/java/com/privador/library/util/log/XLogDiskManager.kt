package com.privador.library.util.log

import com.privador.library.util.common.FileUtil
import com.privador.library.util.common.LogUtil
import com.privador.library.util.common.SharedPreUtils
import java.io.File
import java.io.FileWriter
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.concurrent.Executors

/**
 * Appends log lines to a file per day (androidsyslog<yyyyMMdd><deviceId>.xlog) under <storage root>/vLog/Sys,
 * on one background thread.
 * Lines written before initXLogConfig are dropped; files older than seven days are deleted at init.
 */
class XLogDiskManager private constructor() {

    private val executor = Executors.newSingleThreadExecutor { r -> Thread(r, "xlog-disk").apply { isDaemon = true } }

    @Volatile
    private var logDir: File? = null

    companion object {
        private const val KEEP_DAYS = 7
        private val sInstance by lazy { XLogDiskManager() }

        @JvmStatic
        fun getInstance() = sInstance
    }

    fun initXLogConfig() {
        val dir = File(FileUtil.getSdCardPath() + LogUtil.logFilePath)
        dir.mkdirs()
        logDir = dir
        executor.execute {
            val limit = System.currentTimeMillis() - KEEP_DAYS * 24L * 3600 * 1000
            dir.listFiles()?.filter { it.lastModified() < limit }?.forEach { it.delete() }
        }
    }

    fun writeSys(log: String) {
        val dir = logDir ?: return
        executor.execute {
            // The name its readers look for: androidsyslog + day + device id + .xlog (DebugActivity shares today's,
            // MainPresenter uploads them on the server's request).
            val name = "androidsyslog" + SimpleDateFormat("yyyyMMdd", Locale.ENGLISH).format(Date()) +
                SharedPreUtils.getInstance().getString("deviceId") + ".xlog"
            runCatching { FileWriter(File(dir, name), true).use { it.write(log) } }
        }
    }
}
