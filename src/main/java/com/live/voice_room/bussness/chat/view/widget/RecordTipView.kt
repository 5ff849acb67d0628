/*
 * Shows the overlay that gives feedback while a voice message is being recorded. setRecordState
 * takes one of InputView.OnInputListener's RECORD_ states and switches the icon, the prompt text
 * and visibility to match; any other value is ignored. Every update is posted to the view's
 * message queue, so it runs on the UI thread after the current call returns. mVolumeAnim holds the
 * animated volume drawable from the start state, so that stop and failure can halt it later.
 */
package com.live.voice_room.bussness.chat.view.widget

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.AnimationDrawable
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout

import com.live.voice_room.R
import com.live.voice_room.bussness.chat.util.record.AudioPlayer

class RecordTipView : ConstraintLayout {
    /**
     * Null until recording first starts, so stopRecording and failureRecord check for null before
     * stopping it.
     */
    private var mVolumeAnim: AnimationDrawable? = null

    constructor(context: Context?) : this(context, null)

    constructor(context: Context?, attrs: AttributeSet?) : this(context, attrs, 0)

    /**
     * A null context fails here through the non-null assertion, even though the constructors
     * accept a nullable type.
     */
    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int) : super(context!!, attrs, defStyleAttr) {
       initView()
    }
    private fun initView(){
        inflate(context, R.layout.chat_widget_input_record_tip_view, this)
    }

    /**
     * 设置录音状态
     *
     * @param recordState 当前录音的状态
     */
    fun setRecordState(recordState: Int) {
        when (recordState) {
            InputView.OnInputListener.RECORD_START -> startRecording()
            InputView.OnInputListener.RECORD_STOP -> stopRecording()
            InputView.OnInputListener.RECORD_CANCEL -> cancelRecording()
            InputView.OnInputListener.RECORD_TOO_SHORT, InputView.OnInputListener.RECORD_FAILED -> failureRecord(recordState)
        }
    }

    /**
     * 开始录制
     */
    private fun startRecording() {
        post {
            this.visibility = View.VISIBLE
            // Stops any audio that is playing so it does not overlap the new recording.
            AudioPlayer.getInstance().stopPlay()
            (findViewById<View>(R.id.recordingIcon) as ImageView).setImageResource(R.drawable.recording_volume)
            // The recording_volume resource must inflate to an AnimationDrawable, or this cast
            // throws.
            mVolumeAnim = (findViewById<View>(R.id.recordingIcon) as ImageView).drawable as AnimationDrawable
            mVolumeAnim!!.start()
            (findViewById<View>(R.id.tipTv) as TextView).setTextColor(Color.WHITE)
            (findViewById<View>(R.id.tipTv) as TextView).text = context.getString(R.string.slide_up_cancel_send)
        }
    }

    /**
     * 停止录制
     */
    private fun stopRecording() {
        post {
            // Hides the overlay and halts the volume animation, leaving the icon and text for the
            // next start to reset.
            visibility = View.GONE
            if (mVolumeAnim != null) {
                mVolumeAnim!!.stop()
            }
        }
    }

    /**
     * 取消录制
     */
    private fun cancelRecording() {
        // Leaves the overlay visible and swaps in the release-to-cancel icon and prompt, while the
        // finger is still down.
        post {
            (findViewById<View>(R.id.recordingIcon) as ImageView).setImageResource(R.mipmap.ic_volume_dialog_cancel)
            (findViewById<View>(R.id.tipTv) as TextView).text = context.getString(R.string.release_cancel_send)
        }
    }

    /**
     * 失败状态
     */
    private fun failureRecord(status: Int) {
        post {
            mVolumeAnim?.stop()
            (findViewById<View>(R.id.recordingIcon) as ImageView).setImageResource(R.mipmap.ic_volume_dialog_length_short)
            (findViewById<View>(R.id.tipTv) as TextView).setTextColor(Color.WHITE)
            // A RECORD_TOO_SHORT state gets the too-short prompt, and RECORD_FAILED gets the
            // try-again prompt.
            if (status == InputView.OnInputListener.RECORD_TOO_SHORT) {
                (findViewById<View>(R.id.tipTv) as TextView).text = context.getString(R.string.record_time_little)
            } else {
                (findViewById<View>(R.id.tipTv) as TextView).text = context.getString(R.string.record_failure_try)
            }
        }
    }
}
