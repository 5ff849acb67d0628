package com.live.voice_room.main

import com.bumptech.glide.Glide
import com.privador.library.util.common.FileUtil
import com.privador.library.util.common.LogUtil
import com.privador.library.util.http.HttpErrorException
import com.privador.library.util.http.HttpObserver
import com.live.voice_room.app.MyApp
import com.live.voice_room.common.widget.Mp4AlphaPlayView
import com.live.voice_room.main.data.api.MainApi
import com.live.voice_room.main.data.bean.AssetDownloadBean
import com.live.voice_room.util.download.DownloadUtil
import java.io.File
import java.util.concurrent.CopyOnWriteArrayList

/**
 * 资源管理器: keeps the gift and activity animations on the device.
 *
 * checkAsset asks the server for the asset list (AssetDownloadBean) and downloads every
 * animation (mp4, or mp4 zip that is unpacked) not yet in the folders Mp4AlphaPlayView plays
 * from; images go to Glide's disk cache. Its progress counts files: currProgressSize of
 * totalSize, and every change goes to the listeners as downloadState(state, progress, speed in
 * bytes/s, done, total) with state 1 success, 2 failure, 3 in progress (0 before any check).
 * againDownload repeats the check after a failure.
 *
 * importAssetEffect and downLoadLocalMp4 fetch the app's own fixed effects (FlashConstant) in the
 * background, without touching that state.
 */
class DownloadAssetManager {

    interface OnAssetDownloadListener {
        fun downloadState(state: Int, progress: Float, netSpeed: Long, currProgressSize: Int, totalSize: Int)
    }

    @Volatile
    var currState = STATE_NONE
        private set

    @Volatile
    var progress = 0f
        private set

    @Volatile
    var currProgressSize = 0
        private set

    @Volatile
    var totalSize = 0
        private set

    @Volatile
    private var isChecking = false

    private val listeners = CopyOnWriteArrayList<OnAssetDownloadListener>()

    fun addDownloadListener(listener: OnAssetDownloadListener) {
        listeners.addIfAbsent(listener)
    }

    fun removeDownloadListener(listener: OnAssetDownloadListener) {
        listeners.remove(listener)
    }

    private fun notifyState(state: Int, speed: Long = 0) {
        currState = state
        listeners.forEach { it.downloadState(state, progress, speed, currProgressSize, totalSize) }
    }

    /**
     * Fetches the asset list and downloads what is missing; a check already running is not
     * started twice.
     */
    @Synchronized
    fun checkAsset() {
        if (isChecking) return
        isChecking = true
        MainApi.getInstance().assetDownloadList()
            .subscribe(object : HttpObserver<AssetDownloadBean>() {
                override fun onSuccess(bean: AssetDownloadBean?) {
                    if (bean == null) {
                        isChecking = false
                        return
                    }
                    preloadImages(bean.marginImagePath())
                    downloadAnimations(bean.marginZipPath())
                }

                override fun onError(error: HttpErrorException?) {
                    isChecking = false
                    LogUtil.d(TAG, "asset list failed: ${error?.message}")
                    notifyState(STATE_FAILURE)
                }
            })
    }

    /**
     * Repeats the check, e.g. after a failed download; files already on the device are kept.
     */
    fun againDownload() {
        Thread { checkAsset() }.start()
    }

    private fun preloadImages(urls: List<String>) {
        val context = MyApp.mContext
        urls.filter { it.isNotEmpty() }.forEach {
            Glide.with(context).downloadOnly().load(it).submit()
        }
    }

    private fun downloadAnimations(urls: List<String>) {
        val missing = urls.filter { it.isNotEmpty() && !isLocalAnimation(it) }
        totalSize = missing.size
        currProgressSize = 0
        progress = if (missing.isEmpty()) 1f else 0f
        if (missing.isEmpty()) {
            isChecking = false
            notifyState(STATE_SUCCESS)
            return
        }
        notifyState(STATE_PROGRESS)
        var failed = 0
        val startTime = System.currentTimeMillis()
        var bytes = 0L
        val lock = Any()
        missing.forEach { url ->
            downloadAnimation(url) { file ->
                synchronized(lock) {
                    if (file == null) failed++ else bytes += file.length()
                    currProgressSize++
                    progress = currProgressSize.toFloat() / totalSize
                    val elapsed = (System.currentTimeMillis() - startTime).coerceAtLeast(1)
                    val speed = bytes * 1000 / elapsed
                    when {
                        currProgressSize < totalSize -> notifyState(STATE_PROGRESS, speed)
                        failed > 0 -> {
                            isChecking = false
                            notifyState(STATE_FAILURE, speed)
                        }
                        else -> {
                            isChecking = false
                            notifyState(STATE_SUCCESS, speed)
                        }
                    }
                }
            }
        }
    }

    /**
     * Downloads the fixed effect packs (FlashConstant.flashMap: frames, hats, scenes) into the
     * effect folder and unpacks them there.
     */
    fun importAssetEffect() {
        FlashConstant.flashMap.values.forEach { url ->
            val fileName = url.substring(url.lastIndexOf("/") + 1)
            val dir = effectDir
            if (FileUtil.isExistFile("$dir/$fileName")) return@forEach
            DownloadUtil.get().download(url, dir, fileName, object : DownloadUtil.OnDownloadListener {
                override fun onDownloadSuccess(file: File) {
                    FileUtil.upZipFile(file, dir)
                }

                override fun onDownloading(progress: Int) {}

                override fun onDownloadFailed(e: Exception) {
                    LogUtil.d(TAG, "effect failed: $url")
                }
            })
        }
    }

    /**
     * Downloads the fixed mp4 animations of the app's features (FlashConstant) that are not on
     * the device yet, where Mp4AlphaPlayView plays them from.
     */
    fun downLoadLocalMp4() {
        localMp4List.filter { !isLocalAnimation(it) }.forEach { url ->
            downloadAnimation(url) { file ->
                if (file == null) LogUtil.d(TAG, "local mp4 failed: $url")
            }
        }
    }

    /** Whether the mp4 of this url (an .mp4, or an .mp4 zip) is already unpacked on the device. */
    private fun isLocalAnimation(url: String): Boolean {
        val fileName = url.substring(url.lastIndexOf("/") + 1)
        val mp4Name = if (fileName.endsWith(".zip")) fileName.removeSuffix(".zip") else fileName
        return FileUtil.isExistFile(Mp4AlphaPlayView.getDownLoadMp4FileDir() + "/" + mp4Name)
    }

    /**
     * Downloads one animation: a zip goes to the zip folder and is unpacked into the mp4 folder,
     * an mp4 straight into the mp4 folder. done gets the file, or null on failure.
     */
    private fun downloadAnimation(url: String, done: (File?) -> Unit) {
        val fileName = url.substring(url.lastIndexOf("/") + 1)
        val isZip = fileName.endsWith(".zip")
        val saveDir = if (isZip) Mp4AlphaPlayView.getDownLoadMp4FileZipDir() else Mp4AlphaPlayView.getDownLoadMp4FileDir()
        DownloadUtil.get().download(url, saveDir, fileName, object : DownloadUtil.OnDownloadListener {
            override fun onDownloadSuccess(file: File) {
                if (isZip && !FileUtil.upZipFile(file, Mp4AlphaPlayView.getDownLoadMp4FileDir())) {
                    FileUtil.deleteFile(file)
                    done(null)
                } else {
                    done(file)
                }
            }

            override fun onDownloading(progress: Int) {}

            override fun onDownloadFailed(e: Exception) {
                LogUtil.d(TAG, "download failed: $url ${e.message}")
                done(null)
            }
        })
    }

    companion object {
        private const val TAG = "DownloadAssetManager"

        const val STATE_NONE = 0
        const val STATE_SUCCESS = 1
        const val STATE_FAILURE = 2
        const val STATE_PROGRESS = 3

        /** Where the effect packs of importAssetEffect are kept. */
        val effectDir = FileUtil.getSdCardPath() + "/effect"

        private val localMp4List = listOf(
            FlashConstant.lovePlaying, FlashConstant.loveDef, FlashConstant.lovePlaySuc,
            FlashConstant.dajiangdonghua, FlashConstant.lizifei, FlashConstant.lhblizifei,
            FlashConstant.feixiangjiangchi, FlashConstant.feixiangtouxiang, FlashConstant.xingguangshanshan,
            FlashConstant.zuanshibaozha, FlashConstant.dianjihuangdong, FlashConstant.nvshen25,
            FlashConstant.nvshenzhufu, FlashConstant.nvshenzhufusp, FlashConstant.tishilingqu,
            FlashConstant.touxiangxgss, FlashConstant.jiangchixgss, FlashConstant.shipingfeixiangtouxiang,
            FlashConstant.mingzixgss, FlashConstant.yuyinguangshu, FlashConstant.wealthLevelUp,
            FlashConstant.jokeBaozha, FlashConstant.jokeFace, FlashConstant.qianlichuanyin1,
            FlashConstant.qianlichuanyin2, FlashConstant.qianlichuanyin3
        )

        @JvmStatic
        fun getInstance(): DownloadAssetManager = HolderInstance.instance

        /** The same single instance as getInstance(). */
        @get:JvmName("instanceProperty")
        val instance: DownloadAssetManager
            get() = HolderInstance.instance
    }

    object HolderInstance {
        val instance = DownloadAssetManager()
    }
}
