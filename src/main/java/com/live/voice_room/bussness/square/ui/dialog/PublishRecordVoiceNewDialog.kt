/*
 * Records a voice clip of up to two minutes in a bottom popup and hands the finished MP3 to a
 * listener. showDialog sets the listener before anything can be recorded, and onCreate points the
 * shared RecordManager at MP3 output in the voice cache folder. One record button steps through a
 * small state machine (not started, recording, paused), while a one-second Rx timer counts
 * seconds, drives the progress ring and ends the clip at the limit. Finishing stops the recorder,
 * waits for its result callback, closes the popup and reports the file path and length.
 */
package com.live.voice_room.bussness.square.ui.dialog

import android.app.Application
import android.content.Context
import android.widget.ImageView
import android.widget.TextView
import com.privador.library.ui.dialog.loading.LoadingDialogManager
import com.privador.library.util.common.DateUtil
import com.privador.library.util.common.FileUtil
import com.privador.library.util.common.ToastUtil
import com.privador.library.util.rx.RxUtil
import com.privador.library.widget.setClickNotDoubleListener
import com.live.voice_room.R
import com.live.voice_room.bussness.square.SquareConstance
import com.live.voice_room.bussness.square.ui.widget.AudioRecordProgressView
import com.live.voice_room.bussness.square.ui.widget.PublishMediaVoiceView
import com.live.voice_room.util.UserUtil
import com.lxj.xpopup.XPopup
import com.lxj.xpopup.core.BottomPopupView
import com.zlw.main.recorderlib.RecordManager
import com.zlw.main.recorderlib.recorder.RecordConfig
import io.reactivex.Flowable
import io.reactivex.disposables.Disposable
import java.util.concurrent.TimeUnit

class PublishRecordVoiceNewDialog(context: Context) : BottomPopupView(context) {

    /**
     * Set only by showDialog; reading it on a dialog built any other way throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var listener: OnRecordVoiceListener

    /**
     * Seconds counted by the timer; paused time is not counted because the timer is disposed on
     * pause.
     */
    private var recordCurrLength = 0
    /**
     * Timer subscription; null means no timer is running, which recordTime relies on to avoid
     * starting a second one.
     */
    private var d: Disposable? = null

    /**
     * State values: recordNone before the first tap, recordStart while recording, recordPause
     * while paused.
     */
    private var recordNone = 0
    private val audioFile = "${FileUtil.getSdCardPath()}/vLive/mediaCache/voice/"
    private val recordStart = 1
    private val recordPause = 2
    private val recordFinish = 3
    private var currState = recordNone

    companion object {

        private const val maxRecordTime = 2 * 60
        /**
         * Both limits are 120 seconds; the timer ends the clip once recordCurrLength reaches that
         * value.
         */
        private const val cancelRecordTime = maxRecordTime

        /**
         * Returns the dialog so the caller can later call pauseRecordVoice; drag, outside touch
         * and back press cannot close it, so only the close and ok buttons end it.
         */
        fun showDialog(context: Context, listener: OnRecordVoiceListener): PublishRecordVoiceNewDialog {
            val dialog = PublishRecordVoiceNewDialog(context)
            dialog.listener = listener
            XPopup.Builder(context)
                .isDestroyOnDismiss(true)
                .enableDrag(false)
                .dismissOnTouchOutside(false)
                .dismissOnBackPressed(false)
                .asCustom(dialog)
                .show()

            return dialog
        }
    }

    override fun getImplLayoutId(): Int {
        return R.layout.square_dialog_publish_record_voice_new
    }

    override fun onCreate() {
        super.onCreate()
        // Configures the shared recorder singleton each time a dialog is created, before any
        // button can start it.
        RecordManager.getInstance().init(context.applicationContext as Application, false)
        RecordManager.getInstance().changeFormat(RecordConfig.RecordFormat.MP3)
        RecordManager.getInstance().changeRecordDir(audioFile)

        // Resets the count and stops the timer; the overridden dismiss also stops the recorder,
        // and the listener is never called on this path.
        setClickNotDoubleListener(findViewById<ImageView>(R.id.closeImg)) {
            recordCurrLength = 0
            cancelTimeDisposable()
            dismiss()
        }

        setClickNotDoubleListener(findViewById<ImageView>(R.id.okView)) {
            recordEnd()
        }

        setClickNotDoubleListener(findViewById<ImageView>(R.id.recordImg)) {
            // Passes the current state; each branch of setRecordVoiceState acts on the state
            // before the tap and moves to the next one.
            setRecordVoiceState(currState)
        }

        initRecord()
        toggleUi()

        RecordManager.getInstance().setRecordFftDataListener {
        }
    }

    /**
     * Pauses only while recording; in any other state it does nothing.
     */
    fun pauseRecordVoice() {
        if (currState == recordStart) {
            setRecordVoiceState(recordStart)
        }
    }

    /**
     * Example: from recordNone the recorder starts and showStartRecordUI sets recordStart; the
     * next tap gives recordPause and pauses, another gives recordStart and resumes. The show
     * methods set currState themselves, replacing the assignment below.
     */
    private fun setRecordVoiceState(state: Int) {
        currState = state
        when (currState) {
            recordNone -> {
                startRecord()
                showStartRecordUI()
            }

            recordStart -> {
                showPauseRecordUI()
                RecordManager.getInstance().pause()
            }

            recordPause -> {
                showStartRecordUI()
                RecordManager.getInstance().resume()
            }
        }
    }

    private fun initRecord() {
        recordCurrLength = 0
        currState = recordNone
    }

    private fun toggleUi() {
        if (currState == recordNone) {
            showNoneRecordUI()
        } else if (currState == recordStart) {
            showPauseRecordUI()
        } else if (currState == recordPause) {
            showStartRecordUI()
        }
    }

    private fun startRecord() {
        RecordManager.getInstance().start()
        recordTime()
    }


    /**
     * Starts the per-second timer only if none is running, so startRecord and showStartRecordUI,
     * called in the same tap, create just one timer.
     */
    private fun recordTime() {
        if (d == null) {
            findViewById<AudioRecordProgressView>(R.id.audioProgress).drawProBg()
            d = Flowable.interval(1, TimeUnit.SECONDS)
                .compose(RxUtil.schedulerFlowable())
                .subscribe {
                    // A logged-out user ends the clip through recordEnd, which still applies its
                    // minimum-length check.
                    if (!UserUtil.isLogin()) {
                        recordEnd()
                        return@subscribe
                    }

                    recordCurrLength++
                    showTitleBtn()
                    findViewById<TextView>(R.id.timeTv).text = DateUtil.getTimeMSString(recordCurrLength)
                    // Progress is a fraction of 120 seconds; for example, 30 s gives 0.25.
                    findViewById<AudioRecordProgressView>(R.id.audioProgress).setProgress(recordCurrLength.toFloat() / maxRecordTime)

                    // At 120 s showLeftTime is 0, which is outside 1..30, and the length has
                    // reached the limit, so the clip ends; below 120 s the second test fails.
                    val showLeftTime = cancelRecordTime - recordCurrLength
                    if ((showLeftTime !in 1..30) && cancelRecordTime <= recordCurrLength) {
                        recordEnd()
                    }
                }
        }
    }

    private fun recordEnd() {
        // A clip shorter than the minimum is neither stopped nor reported; recording and the timer
        // carry on.
        if (recordCurrLength < SquareConstance.MIN_RECORD_VOICE_TIME) {
            ToastUtil.showMsg(context.getString(R.string.record_time_little))
            return
        }

        // Stopping the timer first keeps it from calling recordEnd again while the recorder
        // finishes.
        cancelTimeDisposable()
        LoadingDialogManager.getInstance().showLoadingDialog()
        RecordManager.getInstance().stop()
        // The result arrives through a recorder callback; posting to a view runs the UI work and
        // the listener call on that view's thread.
        RecordManager.getInstance().setRecordResultListener {
            findViewById<ImageView>(R.id.closeImg).post {
                LoadingDialogManager.getInstance().hideLoadingDialog()
                dismiss()
                if (recordCurrLength >= SquareConstance.MIN_RECORD_VOICE_TIME) {
                    // Duration is sent in milliseconds, with the file path from the recorder
                    // result; for example, 45 s becomes 45000.
                    listener.ok(PublishMediaVoiceView.AudioItem(it.path, recordCurrLength * 1000, ""))
                }
            }
        }
    }

    private fun cancelTimeDisposable() {
        // Clearing d lets recordTime start a fresh timer after a pause.
        d?.dispose()
        d = null
    }

    private fun showNoneRecordUI() {
        currState = recordNone
        findViewById<TextView>(R.id.titleTv).text = context.getString(R.string.record)
        findViewById<ImageView>(R.id.recordImg).setImageResource(R.mipmap.ic_square_record_voice_default)
        findViewById<TextView>(R.id.titleTv).isSelected = true
    }

    /**
     * Shown while recording; it also restarts the timer after a resume.
     */
    private fun showStartRecordUI() {
        currState = recordStart
        findViewById<TextView>(R.id.timeTv).text = DateUtil.getTimeMSString(recordCurrLength)
        findViewById<TextView>(R.id.titleTv).text = context.getString(R.string.recording)
        findViewById<ImageView>(R.id.recordImg).setImageResource(R.mipmap.ic_square_record_voice_stop)
        showTitleBtn()
        recordTime()
    }

    /**
     * Shown while paused; disposing the timer freezes recordCurrLength.
     */
    private fun showPauseRecordUI() {
        currState = recordPause
        findViewById<TextView>(R.id.titleTv).text = context.getString(R.string.record_stop)
        findViewById<TextView>(R.id.timeTv).text = DateUtil.getTimeMSString(recordCurrLength)
        findViewById<ImageView>(R.id.recordImg).setImageResource(R.mipmap.ic_square_record_voice_start)
        showTitleBtn()
        cancelTimeDisposable()
    }

    private fun showTitleBtn() {
        // The title is selected while the clip is still shorter than the minimum length.
        findViewById<TextView>(R.id.titleTv).isSelected = recordCurrLength < SquareConstance.MIN_RECORD_VOICE_TIME
    }

    override fun dismiss() {
        // Stops the recorder on every close path, including after recordEnd has already stopped
        // it.
        RecordManager.getInstance().stop()
        super.dismiss()
    }

    interface OnRecordVoiceListener {
        fun ok(audioItem: PublishMediaVoiceView.AudioItem)
    }

}
