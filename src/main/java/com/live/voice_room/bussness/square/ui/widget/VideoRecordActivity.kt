/*
 * Runs a camera screen that records a clip and hands it back to the caller as a one-item picker
 * result. The companion starter passes the maximum and minimum record times as extras, and
 * initView reads them back into the flowCamera widget. A finished recording goes through
 * getPlayTime, which reads the clip's duration and size, wraps them in an ImageItem, sets the
 * result and closes the screen. Photo capture, camera errors and the left button only close the
 * screen, with no result set.
 */
package com.live.voice_room.bussness.square.ui.widget

import android.content.Context
import android.content.Intent
import android.media.MediaMetadataRetriever
import androidx.activity.ComponentActivity
import com.hbzhou.open.flowcamera.listener.FlowCameraListener
import com.hbzhou.open.flowcamera.util.LogUtil
import com.privador.library.ui.base.HActivity
import com.privador.library.ui.base.mvp.HMvpPresenter
import com.privador.library.ui.base.mvp.HMvpView
import com.live.voice_room.R
import com.live.voice_room.bussness.square.SquareConstance
import com.lzy.imagepicker.ImagePicker
import com.lzy.imagepicker.bean.ImageItem
import kotlinx.android.synthetic.main.square_activity_video_record.*
import java.io.File
import java.io.Serializable

class VideoRecordActivity : HActivity<HMvpPresenter<HMvpView>>() {

    companion object {
        /**
         * A result can only come back to a ComponentActivity caller, which starts the screen for a
         * result with request code 2; any other Context starts it normally and gets nothing back.
         */
        fun startActivity(context: Context, maxVideoRecordTime: Int = SquareConstance.MAX_RECORD_VIDEO_TIME, minVideoRecordTime: Int = SquareConstance.MIN_RECORD_VIDEO_TIME) {
            if (context is ComponentActivity) {
                context.startActivityForResult(
                    Intent(context, VideoRecordActivity::class.java)
                        .putExtra("maxVideoRecordTime", maxVideoRecordTime)
                        .putExtra("minVideoRecordTime", minVideoRecordTime),
                    2
                )
            } else {
                context.startActivity(
                    Intent(context, VideoRecordActivity::class.java)
                        .putExtra("maxVideoRecordTime", maxVideoRecordTime)
                        .putExtra("minVideoRecordTime", minVideoRecordTime)
                )
            }
        }
    }

    override fun setLayoutId(): Int {
        return R.layout.square_activity_video_record
    }

    override fun initView() {
        flowCamera.setBindToLifecycle(this)
        flowCamera.setCaptureMode(258)
        // If an extra is absent, the SquareConstance defaults apply, the same values the starter
        // uses by default.
        flowCamera.setRecordVideoMaxTime(intent.getIntExtra("maxVideoRecordTime", SquareConstance.MAX_RECORD_VIDEO_TIME))
        flowCamera.setRecordVideoMinTime(intent.getIntExtra("minVideoRecordTime", SquareConstance.MIN_RECORD_VIDEO_TIME))
        flowCamera.setFlowCameraListener(object : FlowCameraListener {
            // Finishes without calling setResult, so the caller gets no items for a photo capture.
            override fun captureSuccess(file: File) {

                finish()
            }

            override fun onError(videoCaptureError: Int, message: String, cause: Throwable?) {
                LogUtil.e("$videoCaptureError----$message---$cause")
                finish()
            }

            override fun recordSuccess(file: File) {

                // getPlayTime is responsible for setting the result and finishing this screen.
                getPlayTime(file.path)
            }

        })

        flowCamera.setLeftClickListener {
            finish()
        }

    }



    /**
     * Reads the recorded file's metadata, builds the returned ImageItem and sets it as this
     * screen's result. A missing duration, width or height becomes 0.
     */
    private fun getPlayTime(path: String) {
        var duration: Long = 0
        var width: String? = "0"
        var height: String? = "0"
        var mmr: MediaMetadataRetriever? = null
        try {
            mmr = MediaMetadataRetriever()
            mmr.setDataSource(path)
            duration = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)?.toLong()?:0L
            width =
                mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH) ?: "0"
            height =
                mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT) ?: "0"

            val item = ImageItem()
            item.path = path
            var newDuration = duration
            // Round partial seconds up for clips shorter than 30 s
            if (duration % 1000L == 0L || duration >= 30000) {
                item.addTime = duration
            } else {
                // For example, 12345 ms is not a whole second and is under 30000, so addTime
                // becomes 13345. Values of 31500 or 12000 are kept unchanged.
                newDuration = 1000L + duration
                item.addTime = newDuration
            }
            // If parsing or any metadata call throws, the catch block runs, so no result is set
            // and the screen stays open.
            item.width = width.toInt()
            item.height = height.toInt()

            val list: List<ImageItem> = listOf(item)
            val intent = Intent()
            // The single-item list goes under "extra_result_items" with
            // ImagePicker.RESULT_CODE_ITEMS, so the caller can read it the same way as a picker
            // result.
            intent.putExtra(
                "extra_result_items", list as Serializable
            )
            setResult(ImagePicker.RESULT_CODE_ITEMS, intent)
            finish()

        } catch (ex: Exception) {
            ex.printStackTrace()
        } finally {
            // Runs on both success and failure; mmr is still null only if the constructor itself
            // threw.
            mmr?.release()
        }
    }
}
