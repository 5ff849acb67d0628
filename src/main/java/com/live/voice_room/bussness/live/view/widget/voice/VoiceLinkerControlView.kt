/*
 * A seat-independent stage panel that builds its UI only in a voice marry room, showing the
 * current activity stage title and, for the anchor, a button that asks for the next stage. A
 * listener registered with LiveVoiceMarryManager routes every state change to showView, which sets
 * the title and rebinds the button to call startProcess with the next stage number. startProcess
 * sends the request through LiveVoiceMarryHelper.marryReplaceProcess and, on success, stores the
 * new state in the manager, updates or clears MVP and linker data, and notifies the linker
 * listener. The listener is re-registered on attach and removed on detach; outside a marry room it
 * is never created, and both callbacks check for that.
 */
package com.live.voice_room.bussness.live.view.widget.voice

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout

import com.privador.library.util.common.RTLUtils
import com.privador.library.util.common.ToastUtil
import com.privador.library.util.common.ViewUtil
import com.privador.library.widget.setClickNotDoubleListener
import com.privador.library.widget.shape.widget.HTextView
import com.live.voice_room.R
import com.live.voice_room.bussness.live.data.imresult.MarryProcessChangerNotice
import com.live.voice_room.bussness.live.manager.LiveRoomManager
import com.live.voice_room.bussness.live.manager.LiveVoiceLinkerManager
import com.live.voice_room.bussness.live.manager.LiveVoiceMarryManager
import com.live.voice_room.bussness.live.manager.LiveVoiceMarryManager.OnMarryStateChangerListener
import com.live.voice_room.bussness.live.util.LiveVoiceMarryHelper
import com.live.voice_room.bussness.live.util.listener.ApiCallBack
import com.live.voice_room.bussness.live.view.dialog.WebCenterDialog
import com.live.voice_room.util.UserUtil

/**
 * 相亲房的活动阶段控制视图
 */
class VoiceLinkerControlView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttrs: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttrs) {

    /**
     * Assigned only inside the marry-room branch of init, so every use outside init checks
     * isInitialized first.
     */
    private lateinit var marryStateChangerListener: OnMarryStateChangerListener

    init {
        // The room type is read once at construction; a view built in another room type stays
        // empty and never reacts to stage changes.
        if (LiveRoomManager.getInstance().isVoiceMarryRoom) {
            inflate(context, R.layout.widget_live_voice_marry_linker_control, this)

            if (RTLUtils.isRTL) {
                // In RTL layouts the title gets 2dp of end padding.
                findViewById<TextView>(R.id.titleTv).setPaddingRelative(0, 0, ViewUtil.dip2px(2F), 0)
            }

            marryStateChangerListener = object : OnMarryStateChangerListener {
                override fun onChanger(state: Int) {
                    showView(state)
                }
            }

            // Registered here and again in onAttachedToWindow; the attach callback removes it
            // first, so it ends up registered once.
            LiveVoiceMarryManager.getInstance().addMarryStateChangerListener(marryStateChangerListener)
            // The panel starts at stage 0 whatever the manager holds, until the next reported
            // change.
            showView(0)

            findViewById<FrameLayout>(R.id.animLayout).setClickNotDoubleListener {
                // The dialog opens only when UserUtil.isLoginToDialog is true.
                if (UserUtil.isLoginToDialog) {
                    WebCenterDialog.showDialog(context)
                }
            }

            // The title stays hidden for 300 ms after construction, then is shown and
            // startHeatAnim runs.
            findViewById<TextView>(R.id.titleTv).setVisibility(View.INVISIBLE)
            postDelayed({
                findViewById<TextView>(R.id.titleTv).setVisibility(View.VISIBLE)
                startHeatAnim()
            }, 300)
        }
    }

    private fun startHeatAnim() {
    }

    private fun showView(currState: Int) {
        // Returns early when the layout was not inflated, so a non-marry-room view ignores state
        // calls.
        if (findViewById<HTextView>(R.id.controlBtn) == null) return

        // Only the anchor sees the button; other users see just the title.
        if (LiveRoomManager.getInstance().isAnchor) {
            findViewById<HTextView>(R.id.controlBtn).setVisibility(View.VISIBLE)
        } else {
            findViewById<HTextView>(R.id.controlBtn).setVisibility(View.GONE)
        }

        // Each handled state rebinds the button to request the following stage, e.g. state 2 binds
        // startProcess(3); state 4 leaves the title and text set by the previous call, and states
        // outside 0..4 change nothing.
        when (currState) {
            0 -> {
                findViewById<TextView>(R.id.titleTv).text = context.getString(R.string.activity_not_started)
                findViewById<HTextView>(R.id.controlBtn).text = context.getString(R.string.activity_started)

                findViewById<HTextView>(R.id.controlBtn).setClickNotDoubleListener {
                    startProcess(1)
                }
            }

            1 -> {
                findViewById<TextView>(R.id.titleTv).text = context.getString(R.string.activity_process_1)
                findViewById<HTextView>(R.id.controlBtn).text = context.getString(R.string.next_stage)

                findViewById<HTextView>(R.id.controlBtn).setClickNotDoubleListener {
                    startProcess(2)
                }
            }

            2 -> {
                findViewById<TextView>(R.id.titleTv).text = context.getString(R.string.activity_process_2)
                findViewById<HTextView>(R.id.controlBtn).text = context.getString(R.string.next_stage)

                findViewById<HTextView>(R.id.controlBtn).setClickNotDoubleListener {
                    startProcess(3)
                }

                // Stage 2 starts the anchor's pair-info sync; stages 3 and 4 stop it.
                if (LiveRoomManager.getInstance().isAnchor) {
                    LiveVoiceMarryManager.getInstance().anchorAsyncPairInfo()
                }
            }

            3 -> {
                if (LiveRoomManager.getInstance().isAnchor) {
                    LiveVoiceMarryManager.getInstance().stopAnchorAsyncPairInfo()
                }

                findViewById<TextView>(R.id.titleTv).text = context.getString(R.string.activity_process_3)
                findViewById<HTextView>(R.id.controlBtn).text = context.getString(R.string.next_stage)

                findViewById<HTextView>(R.id.controlBtn).setClickNotDoubleListener {

                    // Leaving stage 3 requires every entry in allLinkerAndMvpList to have
                    // isPublish; the first unpublished one shows a toast and aborts, while an
                    // empty list passes straight to startProcess(4).
                    val data = LiveVoiceMarryManager.getInstance().allLinkerAndMvpList
                    for (i in data.indices) {
                        if (!data[i].isPublish) {
                            ToastUtil.showMsg(context.getString(R.string.please_publish_all))
                            return@setClickNotDoubleListener
                        }
                    }

                    startProcess(4)
                }
            }

            4 -> {
                if (LiveRoomManager.getInstance().isAnchor) {
                    LiveVoiceMarryManager.getInstance().stopAnchorAsyncPairInfo()
                }

                findViewById<HTextView>(R.id.controlBtn).setClickNotDoubleListener {
                    startProcess(5)
                }
            }
        }
    }

    /**
     * index is the requested stage; nothing local changes until the request succeeds.
     */
    private fun startProcess(index: Int) {
        LiveVoiceMarryHelper.marryReplaceProcess(LiveRoomManager.getInstance().roomId, index, object : ApiCallBack {
            override fun onSuccess(data: Any?) {
                // The success payload is read as a MarryProcessChangerNotice; its
                // heartbeatProcessInfo is used only for stages 2 to 4.
                val marryProcessChangerNotice = data as MarryProcessChangerNotice

                LiveVoiceMarryManager.getInstance().setCurrState(index)
                // Stage 5 clears MVP info and the linker list, stages 2 to 4 replace MVP info then
                // recompute hats and refresh heartbeat info, and stage 1 only stores the state.
                when (index) {
                    5 -> {
                        LiveVoiceMarryManager.getInstance().cleanMvpInfo()
                        LiveVoiceLinkerManager.getInstance().linerList.clear()
                    }

                    2, 3, 4 -> {
                        LiveVoiceMarryManager.getInstance().setCurrMvpInfo(marryProcessChangerNotice.heartbeatProcessInfo)
                        LiveVoiceMarryManager.getInstance().calculationHat()
                        LiveVoiceMarryManager.getInstance().updateHeartbeatProcessInfo()
                    }
                }

                // The listener is nullable, so the notification is skipped when none is set.
                LiveVoiceLinkerManager.getInstance().onLinkerChangerListener?.onChanger()
            }

            override fun onError(errCode: Int, errMsg: String?) {
            }
        })
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // Removing before adding keeps a single registration after init followed by attach, or
        // after repeated attaches.
        if (::marryStateChangerListener.isInitialized) {
            LiveVoiceMarryManager.getInstance().removeMarryStateChangerListener(marryStateChangerListener)
            LiveVoiceMarryManager.getInstance().addMarryStateChangerListener(marryStateChangerListener)
        }
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        if (::marryStateChangerListener.isInitialized) {
            LiveVoiceMarryManager.getInstance().removeMarryStateChangerListener(marryStateChangerListener)
        }
    }
}
