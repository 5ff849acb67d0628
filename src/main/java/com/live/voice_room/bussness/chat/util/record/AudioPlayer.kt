package com.live.voice_room.bussness.chat.util.record

import android.media.MediaPlayer
import android.media.MediaRecorder
import android.os.Handler
import android.os.Looper
import com.privador.library.util.common.LogUtil
import com.live.voice_room.bussness.chat.ChatConstant
import java.io.File

/**
 * Records voice messages (AAC in an .m4a file) and plays one voice message at a time.
 */
class AudioPlayer private constructor() {

    private val handler = Handler(Looper.getMainLooper())
    private var recorder: MediaRecorder? = null
    private var player: MediaPlayer? = null
    private var recordCallback: ((Boolean) -> Unit)? = null
    private var playCallback: ((Boolean) -> Unit)? = null
    private var startTime = 0L

    /**
     * File of the last recording.
     */
    var path: String = ""
        private set

    /**
     * Length of the last recording in milliseconds.
     */
    var duration: Int = 0
        private set

    val isPlaying: Boolean
        get() = player?.isPlaying == true

    private val stopRecordTask = Runnable { stopRecord() }

    fun startRecord(callback: (Boolean) -> Unit) {
        stopPlay()
        releaseRecorder()
        recordCallback = callback
        duration = 0
        try {
            val dir = File(ChatConstant.ChatConfig.recordPath)
            if (!dir.exists()) dir.mkdirs()
            path = File(dir, "${System.currentTimeMillis()}.m4a").absolutePath
            recorder = MediaRecorder().apply {
                setAudioSource(MediaRecorder.AudioSource.MIC)
                setOutputFormat(MediaRecorder.OutputFormat.MPEG_4)
                setAudioEncoder(MediaRecorder.AudioEncoder.AAC)
                setOutputFile(path)
                prepare()
                start()
            }
            startTime = System.currentTimeMillis()
            // Recordings stop by themselves at the maximum length.
            handler.postDelayed(stopRecordTask, ChatConstant.ChatConfig.recordMaxTime.toLong())
        } catch (e: Exception) {
            LogUtil.e("AudioPlayer", "startRecord failed: ${e.message}")
            releaseRecorder()
            finishRecord(false)
        }
    }

    fun stopRecord() {
        handler.removeCallbacks(stopRecordTask)
        val current = recorder ?: return
        var success = true
        try {
            current.stop()
        } catch (e: Exception) {
            success = false
        }
        duration = (System.currentTimeMillis() - startTime).toInt()
        releaseRecorder()
        finishRecord(success && File(path).exists())
    }

    private fun finishRecord(result: Boolean) {
        val callback = recordCallback
        recordCallback = null
        callback?.invoke(result)
    }

    private fun releaseRecorder() {
        try {
            recorder?.release()
        } catch (e: Exception) {
        }
        recorder = null
    }

    /**
     * The callback runs once playback ends, with false when the file cannot be played.
     */
    fun startPlay(filePath: String?, callback: (Boolean) -> Unit) {
        stopPlay()
        playCallback = callback
        try {
            player = MediaPlayer().apply {
                setDataSource(filePath)
                setOnCompletionListener { finishPlay(true) }
                setOnErrorListener { _, _, _ ->
                    finishPlay(false)
                    true
                }
                prepare()
                start()
            }
        } catch (e: Exception) {
            LogUtil.e("AudioPlayer", "startPlay failed: ${e.message}")
            finishPlay(false)
        }
    }

    fun stopPlay() {
        if (player != null) finishPlay(false)
    }

    private fun finishPlay(result: Boolean) {
        try {
            player?.stop()
        } catch (e: Exception) {
        }
        player?.release()
        player = null
        val callback = playCallback
        playCallback = null
        callback?.invoke(result)
    }

    companion object {
        private val sInstance: AudioPlayer by lazy { AudioPlayer() }

        @JvmStatic
        fun getInstance(): AudioPlayer = sInstance
    }
}
