/*
 * Drives the square publish screen. On start it loads system labels into the view. On publish it
 * reads the chosen publish type and the view's text and media, then sends a post through
 * squareAdd. Media posts go in two stages: the files are uploaded with FileUploadUtil, the
 * returned URLs are joined into a comma list, and squareAdd is called on the main thread.
 * Text-only posts skip the upload. The upload failure callback and the squareAdd callbacks hide
 * the loading dialog shown before a send, and the kept Disposable lets each new publish cancel the
 * previous request.
 */
package com.live.voice_room.bussness.square.presenter

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.TextUtils

import com.alibaba.fastjson.JSON
import com.privador.library.ActivityManager
import com.privador.library.ui.dialog.loading.LoadingDialogManager
import com.privador.library.util.common.FileUtil
import com.privador.library.util.common.LngStringUtil
import com.privador.library.util.common.LogUtil
import com.privador.library.util.common.ToastUtil
import com.privador.library.util.http.HttpErrorException
import com.privador.library.util.http.HttpObserver
import com.privador.library.util.rx.RxUtil
import com.live.voice_room.R
import com.live.voice_room.bussness.square.data.SquareApi
import com.live.voice_room.bussness.square.data.bean.LabelBeanResult
import com.live.voice_room.bussness.square.data.bean.VideoExt
import com.live.voice_room.bussness.square.presenter.control.PublishControl
import com.live.voice_room.bussness.square.ui.activity.SquarePublishActivity
import com.live.voice_room.bussness.square.util.VideoUtil
import com.live.voice_room.event.SetSquare
import com.live.voice_room.util.UserUtil
import com.seldalia.module_common_business.upload.FileUploadUtil
import com.seldalia.module_common_business.upload.OnUpdateListener

import io.reactivex.disposables.Disposable

import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

import org.greenrobot.eventbus.EventBus

class PublishPresenter : PublishControl.IPublishPresenter() {

    /**
     * Subscription of the latest squareAdd request, kept so that the next publish can dispose it.
     */
    private var disposable: Disposable? = null

    override fun start(intent: Intent?, savedInstanceState: Bundle?) {
        // 获取系统标签
        SquareApi.getInstance().getLabels(0, null, 1, 5).`as`(RxUtil.bindLifecycle()).subscribe(object : HttpObserver<LabelBeanResult>() {
            override fun onError(e: HttpErrorException) {
            }

            override fun onSuccess(t: LabelBeanResult) {
                // Passes the fetched system labels to the view.
                mView?.showSysLabel(t.result!!)
            }
        })
    }

    /**
     * 发布
     */
    override fun onPublish() {
        // The view's current publish type picks the branch; a null or unmatched type does nothing.
        val valueType = mView?.currPublishType
        when (valueType) {
            SquarePublishActivity.PublishTypeTxt -> {
                publishTxt()
            }

            SquarePublishActivity.PublishTypeVoice -> {
                publishAudio()
            }
            SquarePublishActivity.PublishTypeImage -> {
                publishImage()
            }
            SquarePublishActivity.PublishTypeVideo -> {
                publishVideo()
            }
        }
    }


    private fun publishTxt() {

        val valueTxt = mView?.getTxt()!!
        if (TextUtils.isEmpty(valueTxt)) {
            ToastUtil.showMsg(LngStringUtil.getLngStr(R.string.input_publish_value))
            return
        }
        LoadingDialogManager.getInstance().showLoadingDialog()
        // Type 4 is the code every text-only path sends, with no URL, no duration and no ext.
        publish(4, valueTxt, "", 0, null)
    }

    /**
     * 数据有效验证·
     */
    override fun dataValid(): Boolean {
        // True when there is text, or any image, audio or video. With a null view every check
        // fails and the result is false.
        if (!mView?.getTxt().isNullOrEmpty()) {
            return true
        }
        if (!mView?.getImage().isNullOrEmpty() || mView?.getAudio() != null || mView?.getVideo() != null) {
            return true
        }
        return false
    }

    /**
     *
     * 发布语音动态·
     */
    private fun publishAudio() {
        val valueTxt = mView?.getTxt()
        val audioData = mView?.getAudio()
        // With no recording, non-empty text is still published as a text post; empty text shows a
        // prompt instead.
        if (audioData == null) {
            if (valueTxt.isNullOrEmpty()) {
                ToastUtil.showMsg(LngStringUtil.getLngStr(R.string.input_publish_value))
                return
            } else {
                LoadingDialogManager.getInstance().showLoadingDialog()
                //没有语音，仅有文本， 就按文本发布。
                publish(4, valueTxt, "", 0, null)
            }
        } else {
            LoadingDialogManager.getInstance().showLoadingDialog()
            //获取到语音信息
            val ext = JSON.toJSONString(VideoExt(audioData.bgColor))
            // Uploads the single audio file, with its recorded time passed as videoTime and its
            // background colour in ext.
            ossUpload(2, valueTxt!!, listOf(audioData.path), audioData.time, ext)
        }
    }


    private fun publishImage() {
        val valueTxt = mView?.getTxt() ?: ""
        val imageList = mView?.getImage()
        if (!imageList.isNullOrEmpty()) {
            LoadingDialogManager.getInstance().showLoadingDialog()

            var imgPathList = arrayListOf<String>()
            imageList.forEach {
                imgPathList.add(it.path)
            }
            //输入框为空或者有内容的情况下， 有图片的情况，按图片发布
            val videoData = imageList[0]
            val ext = JSON.toJSONString(VideoExt(videoData.width.toString(), videoData.height.toString()))
            ossUpload(1, valueTxt, imgPathList, 0, ext)
        } else {
            //如果没有图片
            if (TextUtils.isEmpty(valueTxt)) {
                ToastUtil.showMsg(LngStringUtil.getLngStr(R.string.input_publish_value))
                return
            }
            LoadingDialogManager.getInstance().showLoadingDialog()
            publish(4, valueTxt, "", 0, null)
        }
    }

    private fun publishVideo() {
        val valueTxt = mView?.getTxt() ?: ""

        val videoData = mView?.getVideo()
        if (videoData == null) {
            //如果没有视频
            if (TextUtils.isEmpty(valueTxt)) {
                ToastUtil.showMsg(LngStringUtil.getLngStr(R.string.input_publish_value))
                return
            }
            LoadingDialogManager.getInstance().showLoadingDialog()
            publish(4, valueTxt, "", 0, null)
        } else {
            LoadingDialogManager.getInstance().showLoadingDialog()
            // Runs frame extraction and the upload start in a coroutine off the main thread; the
            // upload callbacks post back to the main looper.
            GlobalScope.launch {
                // The cache file is named by the current millisecond time, so repeated publishes
                // do not reuse a frame file.
                val tempframePath = FileUtil.getSdCardPath() + "/vLive/mediaCache/video/" + System.currentTimeMillis() + ".jpg"
                val videoPath = videoData.path
                val path = VideoUtil.getFirstFrame(videoPath, tempframePath, videoData)
                val imgPathList = arrayListOf<String>()
                // If no frame was extracted, only the video is uploaded; otherwise the order is
                // frame first, then video.
                if (path.isNotEmpty()) {
                    imgPathList.add(path)
                }
                imgPathList.add(videoPath)
                val ext = JSON.toJSONString(VideoExt(videoData.width.toString(), videoData.height.toString()))
                // addTime is cut to Int and sent as the duration.
                ossUpload(3, valueTxt, imgPathList, videoData.addTime.toInt(), ext)
            }
        }

    }

    /**
     * 上传OSS
     */
    private fun ossUpload(type: Int, content: String, url: List<String>, videoTime: Int, ext: String?) {
        // Remote folder prefix by type: 1 image, 2 audio, 3 video; any other type uploads with an
        // empty prefix.
        val fileName = when (type) {
            1 -> {
                "himg/img/squ/img/"
            }
            2 -> {
                "himg/img/squ/au/"
            }
            3 -> {
                "himg/img/squ/vi/"
            }
            else -> ""
        }

        FileUploadUtil.updateFile(url, fileName, UserUtil.getUserId(), object : OnUpdateListener {
            override fun onSuccess(srcList: MutableList<String>) {
                // A video upload that returns one URL (no frame) is padded by repeating that URL,
                // so squareAdd still gets two entries. For example, [a] becomes "[a, a]".
                var urlStr = if (type == 3 && srcList.size == 1) {
                    var tempList = srcList.toMutableList()
                    tempList.add(srcList[0])
                    tempList.toString()
                } else {
                    srcList.toString()
                }

                // Strips the brackets and spaces that List.toString adds. For example, "[a, b]"
                // becomes "a,b".
                urlStr = urlStr.substring(1, urlStr.length - 1).replace(" ", "")
                LogUtil.d("publish", "$srcList, $urlStr")

                // Posts to the main looper so that publish and its dialog and toast work run on
                // the main thread, whichever thread delivers the callback.
                Handler(Looper.getMainLooper()).post {
                    publish(type, content, urlStr, videoTime, ext)
                }
            }

            // Upload failure hides the dialog and shows the reason; squareAdd is not called.
            override fun onFailure(state: Int, reason: String) {
                Handler(Looper.getMainLooper()).post {
                    LoadingDialogManager.getInstance().hideLoadingDialog()
                    ToastUtil.showMsg(reason)
                }
            }

        })

    }


    private fun publish(type: Int, content: String, url: String, videoTime: Int, ext: String?) {
        // Cancels any earlier publish request before starting a new one.
        disposable?.dispose()
        if (mView == null) {
            return
        }
        // The labels and the money visibility (0 when absent) come from the view at send time, not
        // when the upload began.
        SquareApi.getInstance().squareAdd(type, content, mView?.getLabelBean(), url, mView?.getMoneyVisible() ?: 0, videoTime, ext)
                .`as`(RxUtil.bindLifecycle()).subscribe(object : HttpObserver<String?>() {
                    // Stores the subscription so that a later publish can dispose it.
                    override fun onSubscribe(d: Disposable) {
                        super.onSubscribe(d)
                        disposable = d
                    }

                    /**
                     * 失败回调
                     */
                    override fun onError(e: HttpErrorException?) {
                        LoadingDialogManager.getInstance().hideLoadingDialog()
                        // Shows a toast only when the error carries a non-empty message.
                        if (e != null && !e.message.isNullOrEmpty()) ToastUtil.showMsg(e.message)
                    }

                    // On success, closes the publish activity and posts a SetSquare event on the
                    // default EventBus.
                    override fun onSuccess(t: String?) {
                        LoadingDialogManager.getInstance().hideLoadingDialog()
                        ToastUtil.showMsg(LngStringUtil.getLngStr(R.string.publish_success))
                        ActivityManager.getInstance().finishActivity(SquarePublishActivity::class.java)
                        EventBus.getDefault().post(SetSquare())
                    }
                })
    }
}
