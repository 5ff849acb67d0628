/*
 * Plays PAG animations inside a frame that holds one full-size PAGView, either from app assets or
 * from a URL whose file is first cached in a shared directory under the URL's last path segment.
 * play() marks the view as not ready and asks downLoadPag() for the file. On the main thread it
 * then starts playback only if that URL is still the latest request. Downloads run on a pool
 * shared by every instance, while each instance keeps a locked map of URLs in flight. Animation
 * events reach the caller's PagIPlayCallback only while isDownLoadSuc is true.
 */
package com.live.voice_room.common.widget

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.util.AttributeSet
import android.widget.FrameLayout
import com.privador.library.util.common.FileUtil
import com.privador.library.util.common.LogUtil
import com.privador.library.util.download.DownloadUtil
import com.privador.library.util.glide.ImageUtil
import org.libpag.PAGFile
import org.libpag.PAGView
import java.io.File
import java.util.concurrent.Executors

class PagPlayView : FrameLayout {
    private  var pagView: PAGView? = null
    private var playCallback: PagIPlayCallback? = null
    /**
     * Maps each URL being downloaded to the callback that registered it; both downLoadPag() and
     * the download listener touch it, so every access holds the map's lock.
     */
    internal val downloadUrlList = HashMap<String?, DownloadCallback?>()
    /**
     * False from the start of play() until its download reports success, and true once
     * playAssets() accepts a name; the listener below forwards events only while it is true.
     */
    private var isDownLoadSuc = false
    /**
     * URL of the latest play() call, or null after playAssets(); a finished download compares
     * against it to drop stale results.
     */
    private var playUrl: String? = null
    companion object {
        const val TAG = "PagPlayView"
        // One pool for all views, so views that come and go leave no idle threads behind.
        private val mExecutorService = Executors.newFixedThreadPool(3)
        //开始播放
        const val PAG_ANIM_START = 1
        //播放结束
        const val PAG_ANIM_End = 2
        //动画停止
        const val PAG_ANIM_Cancel = 3
        //动画重复
        const val PAG_ANIM_Repeat = 4
        //动画回调
        const val PAG_ANIM_Update = 5
        //无法播放
        const val PAG_ANIM_UnPlay = 6
        /**
         * Computed once when the class loads; the cache check only tests that a file with the same
         * name exists there.
         */
        val downLoadPagFileDir = FileUtil.getSdCardPath() + "/pag"
    }

    @JvmOverloads
    constructor(context: Context, attrs: AttributeSet? = null) : super(context, attrs) {
        val pagViewTemp = PAGView(context)
        pagViewTemp.layoutParams = LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT)
        pagViewTemp.addListener(object : PAGView.PAGViewListener{
            override fun onAnimationStart(view: PAGView?) {
                // Keeps events from an earlier composition that is still playing from being
                // reported while a new URL downloads or after its download failed.
                if(!isDownLoadSuc){
                    return
                }
                playCallback?.onPagAnimCallback(PAG_ANIM_START)
            }

            override fun onAnimationEnd(view: PAGView?) {
                if(!isDownLoadSuc){
                    return
                }
                playCallback?.onPagAnimCallback(PAG_ANIM_End)
            }

            override fun onAnimationCancel(view: PAGView?) {
                if(!isDownLoadSuc){
                    return
                }
                playCallback?.onPagAnimCallback(PAG_ANIM_Cancel)
            }

            override fun onAnimationRepeat(view: PAGView?) {
                if(!isDownLoadSuc){
                    return
                }
                playCallback?.onPagAnimCallback(PAG_ANIM_Repeat)
            }

            override fun onAnimationUpdate(view: PAGView?) {
                if(!isDownLoadSuc){
                    return
                }
                playCallback?.onPagAnimCallback(PAG_ANIM_Update)
            }
        })
        pagView = pagViewTemp
        addView(pagViewTemp)
    }

    /**
     * 播放assets pag文件
     */
    fun playAssets(
        fileName: String,
        repeatCount: Int = 1,
        playCallback: PagIPlayCallback? = null
        ) {
        this.playCallback = playCallback
        // Clearing playUrl makes any download still pending from an earlier play() drop its result
        // instead of replacing this asset.
        playUrl = null
        if(ImageUtil.isPagAnimUrl(fileName) && context != null) {
            isDownLoadSuc = true
            startPlayAsset(fileName, repeatCount)
        }else{
            playCallback?.onPagAnimCallback(PAG_ANIM_UnPlay)
        }

    }
    /**
     * 启动PAG动画, 使用下载缓存，播放pag动效资源
     */
    fun play(
        url: String?,
        repeatCount: Int = 1,
        playCallback: PagIPlayCallback? = null
        ) {
        this.playCallback = playCallback
        playUrl = url
        isDownLoadSuc = false
        if(url.isNullOrEmpty() || context == null){
            playCallback?.onPagAnimCallback(PAG_ANIM_UnPlay)
            return
        }
        downLoadPag(url,object : DownloadCallback{
            override fun onProgress(per: Int) {

            }

            override fun onComplete(isSuc: Boolean) {
                // A cached file completes on the calling thread and a download from the listener,
                // so the result is always handled on the main thread, after play() has returned.
                uiHandler.post {
                    // A newer play() or playAssets() makes this result stale; play(A) then play(B)
                    // leaves playUrl as B, so A's completion returns here.
                    if (url != playUrl) {
                        return@post
                    }
                    isDownLoadSuc = isSuc
                    //下载成功
                    playCallback?.onDownLoad(isSuc)
                    if(isSuc) {
                       startPlay(url, repeatCount)
                    }else{
                        playCallback?.onPagAnimCallback(PAG_ANIM_UnPlay)
                    }
                }
            }
        })

    }

     /**
     * 启动PAG下载, 使用下载缓存
     */
     fun downLoadPag(
         url: String?,
        downloadCallback: DownloadCallback? = null
     ) {

         if(url.isNullOrEmpty()){
             downloadCallback?.onComplete(false)
             return
         }
         val fileName = getUrlFileName(url)
         // An empty name means ImageUtil rejected the URL, which is reported as a failure without
         // checking the cache.
         if (fileName.isEmpty()) {
             downloadCallback?.onComplete(false)
             return
         }
        //检测本地缓存
         val pagAnimCachePath = "$downLoadPagFileDir/$fileName"
         if (FileUtil.isExistFile(pagAnimCachePath)) {
             downloadCallback?.onComplete(true)
             return
         }
         synchronized(downloadUrlList) {
             // A URL already in flight returns without storing this callback, so only the first
             // request is notified; a second play() of the same URL still plays, because playUrl
             // matches, but with the first call's repeatCount and playCallback.
             if(downloadUrlList.containsKey(url)){
                 return
             }
             downloadUrlList[url] = downloadCallback
         }
         mExecutorService.execute {
             DownloadUtil.get().download(url, downLoadPagFileDir,fileName, object : DownloadUtil.OnDownloadListener {
                 override fun onDownloadSuccess(file: File?) {
                     LogUtil.iNotToFile(TAG,"PagPlayView load suc url:$url，name=$fileName")
                     // The callback runs outside the lock, and the entry is removed only after it
                     // returns, so a request for this URL made meanwhile still returns early.
                     synchronized(downloadUrlList) { downloadUrlList[url] }?.onComplete(true)
                     synchronized(downloadUrlList) { downloadUrlList.remove(url) }
                 }

                 override fun onDownloading(progress: Int) {
                     synchronized(downloadUrlList) { downloadUrlList[url] }?.onProgress(progress)
                 }

                 override fun onDownloadFailed(e: Exception?) {
                     LogUtil.iNotToFile(TAG,"PagPlayView load  fail url:$url，name=$fileName,exception=${e?.let { it.printStackTrace() }}")
                     synchronized(downloadUrlList) { downloadUrlList[url] }?.onComplete(false)
                     synchronized(downloadUrlList) { downloadUrlList.remove(url) }
                 }
             })
         }
     }

    /**
     * 启动PAG动画, 使用下载缓存，播放pag动效资源
     */
    private fun startPlay(url: String?, repeatCount: Int = 1) {
        // Derives the cache name the same way downLoadPag() did so the path matches the downloaded
        // file; a name failing the PAG check starts nothing and sends no event.
        val fileName = getUrlFileName(url)
        if (!ImageUtil.isPagAnimUrl(fileName)) {
            return
        }
        val path = "$downLoadPagFileDir${File.separator}$fileName"
        pagView?.let { pagAnim ->
            pagAnim.setComposition(PAGFile.Load(path))
            pagAnim.setRepeatCount(repeatCount)
            pagAnim.play()
        }
    }

    /**
     * 播放本地pag资源
     */
    private fun startPlayAsset(fileName: String?, repeatCount: Int = 1) {
        if (!ImageUtil.isPagAnimUrl(fileName)) {
            return
        }
        pagView?.let { pagAnim ->
            pagAnim.setComposition(PAGFile.Load(pagAnim.context.assets, fileName))
            pagAnim.setRepeatCount(repeatCount)
            pagAnim.play()
        }
    }

    /**
     * 获取文件名
     */
    private fun getUrlFileName(url:String?):String{
        // Returns the text after the last slash, or the whole string when there is none, so
        // "a/b/c.pag" gives "c.pag"; a rejected URL yields an empty string.
        if (!ImageUtil.isPagAnimUrl(url)) {
            LogUtil.iNotToFile(TAG,"PagPlayView load fail exception url:$url")
            return ""
        }
        return if (url!!.contains("/")) {
            url.substring(url.lastIndexOf("/") + 1)
        }else{
            url
        }
    }


    private val uiHandler: Handler by lazy {
        Handler(Looper.getMainLooper())
    }

    /**
     * For URL playback onDownLoad is sent first, before playback starts or PAG_ANIM_UnPlay is
     * sent.
     */
    interface PagIPlayCallback {
        //动画播放结果
        fun onPagAnimCallback(animListenerType:Int)
        //pag下载结果
        fun onDownLoad(isSuc:Boolean)
    }

    interface DownloadCallback {
        //下载进度
        fun onProgress(per:Int)
        //下载结果
        fun onComplete(isSuc:Boolean)
    }
}
