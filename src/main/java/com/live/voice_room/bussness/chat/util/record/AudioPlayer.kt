/*
 * One shared instance holds the recording flag, the start time, the current player and one pending
 * callback for recording and one for playback. startRecord sets up RecordManager anew on every
 * call, starts it and schedules an automatic stop. stopRecord measures the length and stops the
 * recorder, whose result listener then saves the path and fires the record callback. Starting a
 * recording stops playback first. Each callback is cleared before it runs, so it fires at most
 * once.
 */
package com.live.voice_room.bussness.chat.util.record

import android.app.Application
import android.media.MediaPlayer
import android.os.Handler
import android.os.Looper
import com.privador.library.util.common.LogUtil
import com.live.voice_room.app.MyApp
import com.live.voice_room.bussness.chat.ChatConstant
import com.zlw.main.recorderlib.RecordManager
import com.zlw.main.recorderlib.recorder.RecordConfig
import java.io.File

/**
 * Records voice messages with the app's recorder (RecordManager, MP3 files in the chat's record
 * folder) and plays one voice message at a time.
 */
class AudioPlayer private constructor() {

    /**
     * The main-looper handler runs the maximum-length stop.
     */
    private val handler = Handler(Looper.getMainLooper())
    private var recording = false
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

    /**
     * The same Runnable is posted and removed, so removeCallbacks cancels exactly the pending
     * automatic stop.
     */
    private val stopRecordTask = Runnable { stopRecord() }

    fun startRecord(callback: (Boolean) -> Unit) {
        // Playback ends first, and its callback gets false.
        stopPlay()
        if (recording) stopRecord()
        recordCallback = callback
        duration = 0
        val dir = File(ChatConstant.ChatConfig.recordPath)
        if (!dir.exists()) dir.mkdirs()
        RecordManager.getInstance().init(MyApp.mContext.applicationContext as Application, false)
        RecordManager.getInstance().changeFormat(RecordConfig.RecordFormat.MP3)
        RecordManager.getInstance().changeRecordDir(dir.absolutePath + File.separator)
        // The recorder hands the finished file over after stop.
        RecordManager.getInstance().setRecordResultListener { file ->
            if (recording) return@setRecordResultListener
            // The path is set before the callback runs, so the callback can read it.
            path = file.absolutePath
            finishRecord(file.exists())
        }
        RecordManager.getInstance().start()
        recording = true
        startTime = System.currentTimeMillis()
        // Recordings stop by themselves at the maximum length.
        handler.postDelayed(stopRecordTask, ChatConstant.ChatConfig.recordMaxTime.toLong())
    }

    fun stopRecord() {
        handler.removeCallbacks(stopRecordTask)
        // A second stop, or the timer firing after a manual stop, does nothing.
        if (!recording) return
        recording = false
        // The length is wall-clock time from start to stop. Starting at 1000 and stopping at 4500
        // gives 3500 ms.
        duration = (System.currentTimeMillis() - startTime).toInt()
        RecordManager.getInstance().stop()
    }

    private fun finishRecord(result: Boolean) {
        val callback = recordCallback
        recordCallback = null
        callback?.invoke(result)
    }

    /**
     * The callback runs once playback ends, with false when the file cannot be played.
     */
    fun startPlay(filePath: String?, callback: (Boolean) -> Unit) {
        // Any current playback is ended first, with false, before the new callback is stored.
        stopPlay()
        playCallback = callback
        try {
            player = MediaPlayer()
            player?.apply {
                // A null or unreadable path throws here, and the catch turns that into
                // finishPlay(false).
                setDataSource(filePath)
                setOnCompletionListener { finishPlay(true) }
                // Returning true marks the error as handled, so MediaPlayer does not also call the
                // completion listener.
                setOnErrorListener { _, _, _ ->
                    finishPlay(false)
                    true
                }
                // prepare runs synchronously on the calling thread before playback starts.
                prepare()
                start()
            }
        } catch (e: Exception) {
            LogUtil.e("AudioPlayer", "startPlay failed: ${e.message}")
            finishPlay(false)
        }
    }

    fun stopPlay() {
        // Stopping by hand reports false to the playback callback.
        if (player != null) finishPlay(false)
    }

    private fun finishPlay(result: Boolean) {
        // stop throws when the player is in a state that cannot be stopped. That is ignored so
        // release still runs.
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
