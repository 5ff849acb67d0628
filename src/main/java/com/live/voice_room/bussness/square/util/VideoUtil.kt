/*
 * Saves one frame of a video as a JPEG and copies the video's width and height into the given
 * ImageItem. On success it returns the saved path. It returns an empty string when an input is
 * empty, the video file is missing or writing fails.
 */
package com.live.voice_room.bussness.square.util

import android.graphics.Bitmap
import android.media.MediaMetadataRetriever
import com.privador.library.util.common.FileUtil
import com.lzy.imagepicker.bean.ImageItem
import java.io.File
import java.io.FileOutputStream
import java.io.IOException

object VideoUtil {

    /**
     * 获取视频第一帧
     * videoPath 视频路径
     * saveFramePath 第一帧存储路径
     *
     * @return 存储的第一帧的路径
     */
    fun getFirstFrame(videoPath: String, saveFramePath: String, videoData: ImageItem): String {
        // The early return leaves videoData's width and height unchanged.
        if (videoPath.isEmpty() || saveFramePath.isEmpty() || !FileUtil.isExistFile(videoPath)) return ""

        val media = MediaMetadataRetriever()
        media.setDataSource(videoPath)
        val frameBitmap = media.getFrameAtTime()

        // This writes into the caller's item as a side effect. A missing value becomes 0.
        videoData.width = media.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH)?.toInt() ?: 0
        videoData.height = media.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT)?.toInt() ?: 0
        // The retriever is released once the bitmap and sizes are read, before any file work
        // starts.
        media.release()


        val myCaptureFile: File = File(saveFramePath)
        // An existing file at the target path is deleted first, so the new image replaces it.
        if (myCaptureFile.exists()) {
            myCaptureFile.delete()
        }
        try {
            val fOut: FileOutputStream = FileOutputStream(myCaptureFile)
            frameBitmap?.compress(Bitmap.CompressFormat.JPEG, 100, fOut)
            fOut.flush()
            fOut.close()
            return saveFramePath
        } catch (e: IOException) {
            e.printStackTrace()
        }

        return ""
    }
}
