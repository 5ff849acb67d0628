/*
 * Process-wide singleton that downloads beauty mode assets into downloadAssetFile via
 * DownloadUtil. Download outcomes are reported through modeListener. Every download callback
 * clears isDownloadModeAsset: success re-enters startDownloadMode, and failure calls
 * modeListener.onFailure. destroy clears render data through PhaseRenderManager, stops capture
 * through PhaseVideoManager, and drops every listener, so neither listener receives callbacks
 * after it runs.
 */
package com.live.voice_room.bussness.live.features.beauty.manager

import com.privador.library.util.common.FileUtil
import com.privador.library.util.common.LogUtil
import com.privador.library.util.download.DownloadUtil
import java.io.File

class PhaseAssetManager {

    interface OnPhaseAssetDownloadListener {
    }

    interface OnPhaseModeDownloadListener {
        fun onFailure()
        fun onSuccess()
    }

    var isDownloadModeAsset = false

    private var listenerList: MutableList<OnPhaseAssetDownloadListener> = mutableListOf()

    var modeListener: OnPhaseModeDownloadListener? = null

    fun addDownloadListener(listener: OnPhaseAssetDownloadListener) {
        // Duplicate registrations are ignored, so adding the same listener twice keeps one entry.
        if (!listenerList.contains(listener)) {
            listenerList.add(listener)
        }
    }

    fun tryDownloadMode() {
        isDownloadModeAsset = false
        startDownloadMode()
    }

    fun startDownloadMode() {
    }

    fun modeAssetIsExist(): Boolean {
        return true
    }

    private fun addAssetDownloadTask(url: String, path: String) {
        LogUtil.d("downloadTest", url)
        // The saved file name is the part of path after the last slash; for example,
        // "a/b/mode.bundle" yields "mode.bundle". A path without a slash is used whole, because
        // lastIndexOf returns -1 and substring then starts at 0.
        DownloadUtil.get().download(url, downloadAssetFile, path.substring(path.lastIndexOf("/") + 1)
            , object : DownloadUtil.OnDownloadListener {
                override fun onDownloadSuccess(file: File) {
                    LogUtil.d("downloadTest", "success: $url")
                    isDownloadModeAsset = false
                    startDownloadMode()
                }

                override fun onDownloading(progress: Int) {}
                override fun onDownloadFailed(e: Exception) {
                    LogUtil.d("downloadTest", "failed: $url")
                    isDownloadModeAsset = false
                    // Failure does not retry; only the mode listener is told.
                    modeListener?.onFailure()
                }
            })
    }
    companion object {

        const val downloadStateNone = 0//未下载
        const val downloadStateProgress = 1//正下载
        const val downloadStateSuccess = 2//已下载
        /**
         * Download directory under the SD card root; it is mutable, so it can be changed before
         * any download starts.
         */
        var downloadAssetFile = FileUtil.getSdCardPath() + "/vBeauty"//资源文件下载位置
        fun getInstance() = instance
        /**
         * The getter is given a different JVM name so it does not clash with the getInstance()
         * function for Java callers.
         */
        @get:JvmName("instanceValue")
        val instance: PhaseAssetManager
            get() = HolderInstance.instance
    }

    /**
     * The holder object is initialised on first access, which creates the single shared instance
     * lazily.
     */
    object HolderInstance {
        var instance = PhaseAssetManager()
    }

    fun destroy() {
        PhaseRenderManager.instance.onDestroyBeautyData()
        PhaseVideoManager.instance.stop()
        listenerList.clear()
        modeListener = null
    }

}
