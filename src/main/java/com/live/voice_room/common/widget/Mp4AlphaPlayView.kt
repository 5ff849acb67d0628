/*
 * Plays MP4 animations with an alpha channel in a FrameLayout that holds an AnimView, first
 * getting the file onto local storage when it is not there. playAlphaMp4Anim records the request
 * and passes the url to downLoadAlphaMp4. That method reports at once for a local mp4, unzips a
 * local archive, or queues a download on a shared pool. The result is posted to the main thread,
 * and if the url is still current and playing is allowed, startPlay hands the file to the player
 * on a new thread. As the player's IAnimListener, the view picks the scale type when the config
 * arrives and forwards start, last-frame, completion and destroy events to the listeners set
 * earlier.
 */
package com.live.voice_room.common.widget

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.FrameLayout
import com.privador.library.util.common.FileUtil
import com.privador.library.util.common.LogUtil
import com.privador.library.util.download.DownloadUtil
import com.live.voice_room.R
import com.tencent.qgame.animplayer.AnimConfig
import com.tencent.qgame.animplayer.AnimView
import com.tencent.qgame.animplayer.inter.IAnimListener
import com.tencent.qgame.animplayer.util.ScaleType
import kotlinx.android.synthetic.main.common_view_mp4_play.view.*
import java.io.File
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

/**
 * The view is its own animation listener, so its per-playback flags are set by play calls and read
 * or cleared by player callbacks.
 */
class Mp4AlphaPlayView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr), IAnimListener {

    companion object {
        const val TAG = "Mp4AlphaPlayView"

        /**
         * Up to three downloads run at once, shared by all views, so views that come and go leave
         * no idle threads behind.
         */
        private val mExecutorService: ExecutorService = Executors.newFixedThreadPool(3)

        /**
         * mp4本地存放地址
         */
        private val downLoadMp4FileDir = "${FileUtil.getSdCardPath()}/alphaMp4"

        /**
         * Exposes the folder where played mp4 files, downloaded or unzipped, are stored.
         */
        fun getDownLoadMp4FileDir() = downLoadMp4FileDir

        /**
         * mp4压缩包存放地址
         */
        private val downLoadMp4FileZipDir = "${FileUtil.getSdCardPath()}/alphaMp4Zip"
        fun getDownLoadMp4FileZipDir() = downLoadMp4FileZipDir
    }

    /**
     * Inflating with this as the root attaches the layout, so playerView exists before any setter
     * runs; FIT_CENTER is the default until a config or the caller changes it.
     */
    init {
        LayoutInflater.from(context).inflate(R.layout.common_view_mp4_play, this)
        playerView.setScaleType(ScaleType.FIT_CENTER)
        playerView.setAnimListener(this)
    }

    /**
     * Set by setScaleType so that onVideoConfigReady keeps the caller's choice instead of deciding
     * from the aspect ratio. It is cleared on complete, destroy and failure, so it covers one
     * playback only.
     */
    private var isSetScaleType = false

    /**
     * 设置播放view尺寸类型
     */
    fun setScaleType(scaleType: ScaleType) {
        isSetScaleType = true
        playerView?.setScaleType(scaleType)
    }

    interface Mp4EndVideoRenderListener {
        fun onEndFrame()
    }

    private var mEndVideoRenderListener: Mp4EndVideoRenderListener? = null

    /***
     * 设置视频最后一帧渲染完成之后回调
     */
    fun setEndVideoRenderListener(endVideoRenderListener: Mp4EndVideoRenderListener) {
        mEndVideoRenderListener = endVideoRenderListener
    }

    /**
     * 此文件当前正在下载的url
     */
    val downloadUrlList = HashMap<String, DownloadCallback?>()
    /**
     * Download results and player events are posted through this handler so that listener calls
     * and layout changes run on the main thread.
     */
    private val uiHandler by lazy { Handler(Looper.getMainLooper()) }

    private var isCenterShow = true
    /**
     * setCanPlay(false) lets a finished download still report onDownLoadSuc but skip playback.
     */
    private var isCanPlay = true
    /**
     * The most recently requested url; download results for any other url are dropped.
     */
    private var playUrl: String? = null

    fun setOnVideoDestroyListener(v: (() -> Unit)?) { onVideoDestroyListener = v }
    @get:JvmName("onVideoDestroyListenerValue") @set:JvmName("onVideoDestroyListenerSetValue")
    var onVideoDestroyListener: (() -> Unit)? = null

    /**
     * Mp4播放回调
     */
    interface MP4IPlayerAction {
        fun startAction()
        /**
         * isNormal is false for an empty url, a failed download, or a playback during which
         * onFailed fired.
         */
        fun onComplete(isNormal: Boolean)
        fun onDownLoadSuc(isSuc: Boolean)
    }

    private var mPlayerAction: MP4IPlayerAction? = null

    private var isGiftMp4 = false

    /**
     * 播放MP4动画
     */
    fun playAlphaMp4Anim(
        url: String?,
        loop: Int = 0,
        isCenterShow: Boolean = true,
        playerAction: MP4IPlayerAction? = null,
        isGiftMp4: Boolean = false
    ) {
        // An empty url finishes at once and leaves the previous request's state untouched.
        if (url.isNullOrEmpty() || context == null) {
            playerAction?.onComplete(false)
        } else {
            mPlayerAction = playerAction
            playUrl = url
            this.isCenterShow = isCenterShow
            this.isGiftMp4 = isGiftMp4
            isCanPlay = true
            downLoadAlphaMp4(url, object : DownloadCallback {
                override fun onComplete(isSuc: Boolean) {
                    //回到主线程处理播放
                    uiHandler.post {
                        // A later playAlphaMp4Anim call replaced playUrl, so this stale result is
                        // ignored without even reporting onDownLoadSuc.
                        if (url != playUrl) {
                            return@post
                        }
                        mPlayerAction?.onDownLoadSuc(isSuc)
                        if (!isCanPlay) {
                            return@post
                        }
                        if (isSuc) {
                            // Loop count is applied only once the file is ready, just before
                            // playback starts.
                            playerView.setLoop(loop)
                            startPlay(url)
                        } else {
                            playerAction?.onComplete(false)
                        }
                    }
                }

                override fun onProgress(per: Int) {}
            })
        }
    }

    fun isRuning() = playerView.isRunning()

    fun stopPlay() {
        if (playerView.isRunning()) {
            //停止播放
            playerView.stopPlay()
        }
    }

    fun setCanPlay(isCanPlay: Boolean) {
        this.isCanPlay = isCanPlay
    }

    /**
     * 开始播放视频动画
     */
    private fun startPlay(url: String) {
        // Example: ".../gift/b.mp4.zip" gives "b.mp4.zip", then "b.mp4", the name the archive is
        // expected to unpack to; replace removes every ".zip" in the name.
        var fileName = getUrlFileName(url)
        if (fileName.endsWith(".mp4.zip")) {
            fileName = fileName.replace(".zip", "")
        }
        if (fileName.isNotEmpty() && fileName.endsWith(".mp4")) {
            // startPlay is given the file path off the main thread. The name must end in ".mp4" or
            // nothing is played. Each playback starts as normal until onFailed says otherwise.
            isNormalComplete = true
            Thread {
                // Same folder and name that downLoadAlphaMp4 downloads to or extracts into.
                val filePath = "$downLoadMp4FileDir${File.separator}$fileName"
                playerView.startPlay(
                    File(filePath)
                )
            }.start()
        }
    }

    interface DownloadCallback {
        fun onComplete(isSuc: Boolean)

        fun onProgress(per: Int)
    }

    /**
     * 下载mp4动画文件，如果有压缩包文件先解压
     */
    fun downLoadAlphaMp4(url: String?, downloadCallback: DownloadCallback? = null) {
        if (url.isNullOrEmpty()) {
            downloadCallback?.onComplete(false)
            return
        }

        //文件文件名称后缀带.mp4
        val fileName = getUrlFileName(url)
        // The name is empty when the url ends in neither ".mp4" nor ".mp4.zip".
        if (fileName.isEmpty()) {
            downloadCallback?.onComplete(false)
            return
        }
        var fileMp4Name = fileName
        if (fileName.endsWith(".mp4.zip")) {
            fileMp4Name = fileName.replace(".zip", "")
        }

        //压缩包文件地址
        val mp4ZipFilePath = "$downLoadMp4FileZipDir/$fileName"
        //mp4文件地址
        val mp4FilePath = "$downLoadMp4FileDir/$fileMp4Name"

        //mp4文件存在则直接返回
        if (FileUtil.isExistFile(mp4FilePath)) {
            // Here the callback runs synchronously on the caller's thread, before downLoadAlphaMp4
            // returns.
            downloadCallback?.onComplete(true)
        } else {
            if (FileUtil.isExistFile(mp4ZipFilePath)) {
                // The archive is unzipped on the calling thread.
                var isSuc = FileUtil.upZipFile(File(mp4ZipFilePath), downLoadMp4FileDir)
                if (isSuc) {//解压成功
                    // Unzipping counts as success only if it produced the mp4 named after the
                    // archive without ".zip".
                    isSuc = FileUtil.isExistFile(mp4FilePath)
                } else {
                    // A bad archive is deleted so that the next call downloads it again.
                    FileUtil.deleteFile(mp4ZipFilePath)
                }
                downloadCallback?.onComplete(isSuc)
            } else {
                //正在下载的url不重复下载
                val isNewUrl = synchronized(downloadUrlList) {
                    (!downloadUrlList.containsKey(url)).also { if (it) downloadUrlList[url] = downloadCallback }
                }
                // The map belongs to this view instance. A url already downloading is not fetched
                // again, and this second callback is never called; only the first caller is
                // notified.
                if (isNewUrl) {
                    // A zip url is saved into the zip folder under its full name, so that
                    // mp4ZipFilePath finds it for unzipping.
                    val isZipUrl = url.endsWith(".zip")
                    mExecutorService.execute {
                        DownloadUtil.get().download(
                            url,
                            if (isZipUrl) downLoadMp4FileZipDir else downLoadMp4FileDir,
                            fileName,
                            object : DownloadUtil.OnDownloadListener {
                                override fun onDownloadSuccess(file: File?) {
                                    LogUtil.iNotToFile(
                                        TAG, "Mp4AlphaPlayView load suc url:$url，name=$fileName"
                                    )
                                    if (isZipUrl) {
                                        var isSuc = FileUtil.upZipFile(
                                            File(mp4ZipFilePath), downLoadMp4FileDir
                                        )
                                        if (isSuc) {//解压成功
                                            isSuc = FileUtil.isExistFile(mp4FilePath)
                                        }
                                        // The callback is read under the lock because the map is
                                        // shared with the calling thread.
                                        synchronized(downloadUrlList) { downloadUrlList[url] }?.onComplete(isSuc)
                                    } else {
                                        synchronized(downloadUrlList) { downloadUrlList[url] }?.onComplete(true)
                                    }
                                    // The entry is removed only after the callback runs, so the
                                    // same url requested during the callback still counts as in
                                    // progress.
                                    synchronized(downloadUrlList) { downloadUrlList.remove(url) }
                                }

                                override fun onDownloading(progress: Int) {
                                    //相同的url才回调
                                    synchronized(downloadUrlList) { downloadUrlList[url] }?.onProgress(progress)
                                }

                                override fun onDownloadFailed(e: Exception?) {
                                    LogUtil.iNotToFile(
                                        TAG,
                                        "Mp4AlphaPlayView load  fail url:$url，name=$fileName,exception=${
                                            e?.printStackTrace()
                                        }"
                                    )
                                    // Removing the entry after a failure lets a later call try the
                                    // url again.
                                    synchronized(downloadUrlList) { downloadUrlList[url] }?.onComplete(false)
                                    //失败的url需要删除掉
                                    synchronized(downloadUrlList) { downloadUrlList.remove(url) }
                                }
                            })
                    }
                }
            }
        }
    }

    /**
     * 获取文件名称
     */
    private fun getUrlFileName(url: String): String {
        // Urls with a query string or fragment after ".mp4" are rejected here.
        if (url.isNullOrEmpty() || (!url.endsWith(".mp4.zip") && !url.endsWith(".mp4"))) {
            //异常url过滤
            LogUtil.iNotToFile(TAG, "Mp4AlphaPlayView load fail exception url:$url")
            return ""
        }
        // Example: "a.mp4" with no slash is returned as is; "x/y/a.mp4" gives "a.mp4".
        return if (url.contains("/")) {
            val sub = url.lastIndexOf("/") + 1
            url.substring(sub)
        } else {
            url
        }
    }

    /**
     * Every branch returns true. A gift always gets FIT_CENTER, even over a scale type set by the
     * caller. Otherwise a caller's choice wins, and if there is none, a 750x1334 video gets
     * CENTER_CROP while 500x500 gets FIT_CENTER.
     */
    override fun onVideoConfigReady(config: AnimConfig): Boolean {
        if (isCenterShow) {
            //礼物动画固定居中适配
            if (isGiftMp4) {
                playerView?.setScaleType(ScaleType.FIT_CENTER)
                return true
            }
            if (isSetScaleType) {
                return true
            }
            if (config.width != config.height) {
                playerView?.setScaleType(
                    ScaleType.CENTER_CROP
                )
            } else {
                playerView?.setScaleType(ScaleType.FIT_CENTER)
            }
        } else {
            // When not centered, the player takes the full width and its height wraps the content;
            // the layout change is posted to the main thread.
            uiHandler.post {
                playerView.layoutParams = playerView.layoutParams.apply {
                    width = ViewGroup.LayoutParams.MATCH_PARENT
                    height = ViewGroup.LayoutParams.WRAP_CONTENT
                }
            }
        }
        return true
    }

    override fun onVideoStart() {
        LogUtil.iNotToFile(TAG, "onVideoStart")
        uiHandler.post {
            mPlayerAction?.startAction()
        }
    }

    override fun onVideoRender(frameIndex: Int, config: AnimConfig?) {
        // Fires only when the rendered index equals totalFrames; frameIndex > 0 keeps a zero
        // totalFrames from matching frame 0.
        if (mEndVideoRenderListener != null && frameIndex > 0 && config?.totalFrames == frameIndex) {
            uiHandler.post {
                mEndVideoRenderListener?.onEndFrame()
            }
        }
    }

    /**
     * Same result as isRuning.
     */
    fun currIsPlay(): Boolean {
        return playerView.isRunning()
    }

    override fun onVideoComplete() {
        LogUtil.iNotToFile(TAG, "onVideoComplete")
        // isNormalComplete is read when the post runs on the main thread.
        uiHandler.post {
            mPlayerAction?.onComplete(isNormalComplete)
        }
        isSetScaleType = false
    }

    /**
     * Set to true by startPlay and to false by onFailed; onVideoComplete reports it.
     */
    private var isNormalComplete = true

    override fun onVideoDestroy() {
        LogUtil.iNotToFile(TAG, "onVideoDestroy")
        // The destroy listener is called directly on the player's callback thread, not posted.
        onVideoDestroyListener?.invoke()
        isSetScaleType = false
    }

    /**
     * No listener is told about the failure here; it reaches onComplete only if the player calls
     * onVideoComplete afterwards.
     */
    override fun onFailed(errorType: Int, errorMsg: String?) {
        LogUtil.iNotToFile(
            TAG, "onFailed errorType=$errorType errorMsg=$errorMsg"
        )
        isNormalComplete = false
        isSetScaleType = false
    }

}
