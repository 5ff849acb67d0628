/*
 * Shows, only in a voice-marry room, a card with the room's current MVP user (or a placeholder)
 * and, under it, a seat strip whose text, color and click action depend on
 * LiveVoiceMarryManager.currState, on whether the local user is the anchor, and on the shared
 * linker list. While the view is attached, a listener registered with LiveVoiceMarryManager
 * receives heartbeat process info, decides the card's visibility and re-renders it. Strip clicks
 * call LiveVoiceMarryHelper to choose or publish a love seat, then update local state and render
 * again. Tapping the card opens MvpInfoDialog for logged-in users.
 */
package com.live.voice_room.bussness.live.view.widget.voice

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.widget.AppCompatImageView
import androidx.constraintlayout.widget.ConstraintLayout

import com.privador.library.util.common.NotClickDoubleUtil
import com.privador.library.util.common.RTLUtils
import com.privador.library.util.common.ViewUtil
import com.privador.library.util.glide.ImageUtil
import com.privador.library.widget.setClickNotDoubleListener
import com.privador.library.widget.shape.widget.HImageView
import com.privador.library.widget.shape.widget.HTextView
import com.live.voice_room.R
import com.live.voice_room.bussness.live.LiveConstance
import com.live.voice_room.bussness.live.data.bean.LiveRoomInfo
import com.live.voice_room.bussness.live.data.bean.VoiceLianmaiBean
import com.live.voice_room.bussness.live.data.imresult.MarryChooseLoveNotice
import com.live.voice_room.bussness.live.manager.LiveRoomManager
import com.live.voice_room.bussness.live.manager.LiveVoiceLinkerManager
import com.live.voice_room.bussness.live.manager.LiveVoiceMarryManager
import com.live.voice_room.bussness.live.util.LiveVoiceMarryHelper
import com.live.voice_room.bussness.live.util.LiveVoiceMarryUtil
import com.live.voice_room.bussness.live.util.listener.ApiCallBack
import com.live.voice_room.bussness.live.view.dialog.MvpInfoDialog
import com.live.voice_room.util.UserUtil
import com.live.voice_room.util.Utils

/**
 * Outside a voice-marry room nothing is inflated and listener stays null, so the view is empty and
 * the attach and detach hooks do nothing.
 */
class VoiceMarryMvpView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr) {

    /**
     * Created only in init for marry rooms. It is registered with the manager while attached, and
     * the publish paths also call it directly to force a re-render.
     */
    private var listener: LiveVoiceMarryManager.OnMarryMvpChangerListener? = null

    init {
        if (LiveRoomManager.getInstance().isVoiceMarryRoom) {
            inflate(context, R.layout.item_live_voice_marry_mvp, this)
            // Starts in the placeholder state, because no heartbeat info has been delivered yet.
            showNoneMvpView()
            findViewById<FrameLayout>(R.id.animLayout).removeAllViews()
            if (LiveRoomManager.getInstance().isAnchor) {
                postDelayed({
                    startMvpAnim()
                }, 800)
            } else {
                startMvpAnim()
            }
            // The dialog gets the heartbeat process info the manager holds at click time, and
            // opens only when UserUtil.isLoginToDialog is true.
            setClickNotDoubleListener {
                if (UserUtil.isLoginToDialog) {
                    MvpInfoDialog.showDialog(context, LiveVoiceMarryManager.getInstance().getHeartbeatProcessInfo())
                }
            }

            listener = object : LiveVoiceMarryManager.OnMarryMvpChangerListener {
                // The order matters. The view is first made visible. If the MVP user is found in
                // the linker list, the view is hidden and the method returns before any rendering.
                // Otherwise the user or placeholder is drawn, and the state switch last overrides
                // visibility: 0 forces visible, 4 forces gone, and other states keep it visible.
                // Example: MVP userId 42 matching a linerList entry with userId 42 leaves the view
                // GONE and untouched.
                override fun onChanger(heartbeatProcessInfo: LiveRoomInfo.HeartbeatProcessInfo?) {
                    visibility = View.VISIBLE
                    // Hide when the MVP user is already sitting on a linker seat
                    if (heartbeatProcessInfo?.heartbeatMvpInfo != null) {
                        for (item in LiveVoiceLinkerManager.getInstance().linerList) {
                            if (heartbeatProcessInfo.heartbeatMvpInfo!!.userId == item.userId) {
                                visibility = View.GONE
                                return
                            }
                        }
                    }
                    if (heartbeatProcessInfo?.heartbeatMvpInfo != null) {
                        showUserMvpView(heartbeatProcessInfo)
                    } else {
                        showNoneMvpView()
                    }
                    // This runs after rendering so that it wins over the visibility changes made
                    // inside showVoiceMarrySeatLayout.
                    when (LiveVoiceMarryManager.getInstance().currState) {
                        0 -> {
                            visibility = View.VISIBLE
                        }

                        4 -> {
                            visibility = View.GONE
                        }
                    }
                }
            }
        }
    }

    /**
     * Hides the placeholder pieces and shows the avatar. If heartbeatMvpInfo is null, nothing
     * inside run executes, so name, heart rate, hat and seat strip keep whatever they showed
     * before.
     */
    fun showUserMvpView(heartbeatProcessInfo: LiveRoomInfo.HeartbeatProcessInfo) {

        findViewById<HTextView>(R.id.defaultTv).visibility = View.GONE

        findViewById<AppCompatImageView>(R.id.iv_no_person).visibility = View.GONE
        findViewById<ImageView>(R.id.userImg).visibility = View.VISIBLE
        val heatMvpInfo = heartbeatProcessInfo.heartbeatMvpInfo
        heatMvpInfo?.run {
            findViewById<TextView>(R.id.userNameTv).visibility = View.VISIBLE
            findViewById<TextView>(R.id.userNameTv).text = nickname
            findViewById<TextView>(R.id.loveTv).visibility = View.VISIBLE
            // The mic icon appears only when the MVP user's micro is not open.
            findViewById<HImageView>(R.id.microImg).visibility = if (isOpenMicro) View.GONE else View.VISIBLE
            // Heart rate is shown through Utils.getFormatNumber rather than as a raw number.
            findViewById<TextView>(R.id.loveTv).text = Utils.getFormatNumber(context, heartRate)
            ImageUtil.loadCircleImg(context, findViewById<ImageView>(R.id.userImg), headimgUrl)
            showHat(heatMvpInfo)
            showVoiceMarrySeatLayout(heatMvpInfo)
        }
    }

    private fun startMvpAnim() {}

    /**
     * A hatLevel of 0 hides heatLayout. Any other level is looked up in the male or female map
     * with getValue, which throws NoSuchElementException if that level is not a key.
     */
    private fun showHat(heatMvpInfo: VoiceLianmaiBean) {
        var hatAnimName = ""
        if (heatMvpInfo.hatLevel == 0) {
            findViewById<FrameLayout>(R.id.heatLayout).visibility = View.GONE
        } else {
            findViewById<FrameLayout>(R.id.heatLayout).visibility = View.VISIBLE
            hatAnimName = if (heatMvpInfo.isMan()) {
                LiveConstance.LiveVoiceMarryConstance.marryHatManLevel.getValue(heatMvpInfo.hatLevel)
            } else {
                LiveConstance.LiveVoiceMarryConstance.marryHatWomanLevel.getValue(heatMvpInfo.hatLevel)
            }
        }
        // When a hat name was found, old children of heatLayout are cleared.
        if (hatAnimName.isNotEmpty()) {
            findViewById<FrameLayout>(R.id.heatLayout).removeAllViews()
        }
    }

    /**
     * Each call first resets the strip: it is made visible, the click overlay and publish label
     * are hidden, and the background takes one fixed color for men and another for women. The
     * branches below then adjust it for currState.
     */
    private fun showVoiceMarrySeatLayout(item: VoiceLianmaiBean) {
        findViewById<ConstraintLayout>(R.id.buttonSeatLayout).visibility = View.VISIBLE
        findViewById<View>(R.id.clickView).visibility = View.GONE
        findViewById<HTextView>(R.id.publishTv).visibility = View.GONE

        if (item.isMan) {
            findViewById<View>(R.id.bgTv).background = LiveVoiceMarryUtil.createDrawable(
                ViewUtil.dip2px(6f), Color.parseColor("#15A8FE")
            )
        } else {
            findViewById<View>(R.id.bgTv).background = LiveVoiceMarryUtil.createDrawable(
                ViewUtil.dip2px(6f), Color.parseColor("#FE33B7")
            )
        }

        when (LiveVoiceMarryManager.getInstance().currState) {
            // In states 0 and 1 the strip is hidden entirely.
            0,
            1 -> {
                findViewById<ConstraintLayout>(R.id.buttonSeatLayout).visibility = View.GONE
            }

            2 -> {
                // In state 2 the anchor sees read-only progress. Example: optSeatNum 5 gives
                // seatValue + selected1 text + "5", while optSeatNum 0 gives seatValue + selecting
                // text.
                if (LiveRoomManager.getInstance().isAnchor) {
                    if (item.optSeatNum > 0) {
                        findViewById<HTextView>(R.id.seatTv).text =
                            item.seatValue + context.getString(R.string.selected1) + item.optSeatNum
                    } else {
                        findViewById<HTextView>(R.id.seatTv).text =
                            item.seatValue + context.getString(R.string.selecting)
                    }
                } else {
                    // When the MVP is the local user, the label shows the "me" text and its click
                    // handler is replaced with a no-op.
                    if (item.userId == UserUtil.getUserId()) {
                        findViewById<HTextView>(R.id.seatTv).text = context.getString(R.string.me)
                        findViewById<HTextView>(R.id.seatTv).setClickNotDoubleListener { }

                    } else {
                        // A linker viewer's own choice is read from linerList. If the local user
                        // is not found, myOptSeatNum stays 0, so only a seat numbered 0 would
                        // match.
                        if (LiveVoiceLinkerManager.getInstance().isLinker) {
                            var myOptSeatNum = 0
                            for (item in LiveVoiceLinkerManager.getInstance().linerList) {
                                if (item.userId == UserUtil.getUserId()) {
                                    myOptSeatNum = item.optSeatNum
                                    break
                                }
                            }
                            // A match means the local user already chose this MVP's seat, so the
                            // strip shows selected3 with its own background and no click overlay.
                            if (item.seatNum == myOptSeatNum) {
                                findViewById<HTextView>(R.id.seatTv).text =
                                    context.getString(R.string.selected3)
                                findViewById<View>(R.id.bgTv).background =
                                    LiveVoiceMarryUtil.createDrawable(
                                        ViewUtil.dip2px(6f),
                                        Color.parseColor("#59C623")
                                    )

                            } else {
                                findViewById<HTextView>(R.id.seatTv).text =
                                    context.getString(R.string.select_ta)
                                // Otherwise the overlay is shown, and tapping it chooses this
                                // MVP's seat.
                                findViewById<View>(R.id.clickView).visibility = View.VISIBLE
                                findViewById<View>(R.id.clickView).setOnClickListener {
                                    // Taps treated as fast double clicks by NotClickDoubleUtil are
                                    // dropped, so only one request goes out.
                                    if (NotClickDoubleUtil.isFastDoubleClick()) {
                                        return@setOnClickListener
                                    }
                                    chooseLoveSeat(item)
                                }
                            }
                        } else {
                            // Viewers who are not linkers get read-only text only.
                            if (item.optSeatNum > 0) {
                                findViewById<HTextView>(R.id.seatTv).text =
                                    item.seatValue + context.getString(R.string.selected2)
                            } else {
                                findViewById<HTextView>(R.id.seatTv).text =
                                    item.seatValue + context.getString(R.string.selecting)
                            }
                        }
                    }
                }

            }

            3 -> {
                // In state 3 the anchor's strip replaces the mic icon with the publish label and
                // handles publishing.
                if (LiveRoomManager.getInstance().isAnchor) {
                    findViewById<HImageView>(R.id.microImg).visibility = View.GONE
                    findViewById<HTextView>(R.id.publishTv).visibility = View.VISIBLE
                    // With no selection (optSeatNum of 0 or less), the text says not selected and
                    // the background turns grey.
                    if (item.optSeatNum <= 0) {
                        // In RTL layouts the seatValue prefix is left out of the not-selected
                        // text.
                        if (RTLUtils.isRTL) {
                            findViewById<HTextView>(R.id.seatTv).text =
                                context.getString(R.string.not_select)
                        } else {
                            findViewById<HTextView>(R.id.seatTv).text =
                                item.seatValue + context.getString(R.string.not_select)
                        }
                        findViewById<View>(R.id.bgTv).background =
                            LiveVoiceMarryUtil.createDrawable(
                                ViewUtil.dip2px(6f),
                                Color.parseColor("#7A7A7A")
                            )

                    } else {
                        findViewById<HTextView>(R.id.seatTv).text =
                            item.seatValue + context.getString(R.string.selected1) + item.optSeatNum
                    }
                    // Once isPublish is set, the publish label is hidden and no overlay listener
                    // is attached.
                    if (item.isPublish) {
                        findViewById<HTextView>(R.id.publishTv).visibility = View.GONE
                    } else {
                        findViewById<HTextView>(R.id.publishTv).visibility = View.VISIBLE
                        findViewById<View>(R.id.clickView).visibility = View.VISIBLE
                        findViewById<View>(R.id.clickView).setOnClickListener {
                            if (NotClickDoubleUtil.isFastDoubleClick()) {
                                return@setOnClickListener
                            }
                            // With no selection there is nothing to send, so the bean is only
                            // marked published locally and re-rendered through the listener.
                            if (item.optSeatNum <= 0) {
                                item.isPublish = true
                                listener?.onChanger(LiveVoiceMarryManager.getInstance().getHeartbeatProcessInfo())
                            } else {
                                publishLoveSeat(item)
                            }
                        }
                    }
                } else {
                    // For non-anchors, state 3 is read-only: the chosen result or the grey
                    // not-selected text.
                    if (item.optSeatNum > 0) {
                        findViewById<HTextView>(R.id.seatTv).text =
                            item.seatValue + context.getString(R.string.selected2)
                    } else {
                        if (RTLUtils.isRTL) {
                            findViewById<HTextView>(R.id.seatTv).text =
                                context.getString(R.string.not_select)
                        } else {
                            findViewById<HTextView>(R.id.seatTv).text =
                                item.seatValue + context.getString(R.string.not_select)
                        }
                        findViewById<View>(R.id.bgTv).background =
                            LiveVoiceMarryUtil.createDrawable(
                                ViewUtil.dip2px(6f),
                                Color.parseColor("#7A7A7A")
                            )
                    }
                }
            }

            // State 4 hides the whole view, matching what onChanger does for the same state.
            4 -> {
                visibility = View.GONE
            }
        }
    }

    /**
     * Sends the room id and the MVP's userId. On success the response is cast to
     * MarryChooseLoveNotice, and the linker whose userId matches the notice takes the new
     * optSeatNum. onError does nothing, so the strip keeps its previous look.
     */
    private fun chooseLoveSeat(item: VoiceLianmaiBean) {
        LiveVoiceMarryHelper.marryChooseLove(LiveRoomManager.getInstance().roomId, item.userId,
            object : ApiCallBack {
                override fun onSuccess(data: Any?) {
                    var marryChooseLoveNotice = data as MarryChooseLoveNotice
                    LiveVoiceLinkerManager.getInstance().linerList.apply {
                        for (item in this) {
                            if (item.userId == marryChooseLoveNotice.userId) {
                                item.optSeatNum = marryChooseLoveNotice.optSeatNum
                            }
                        }
                    }
                    // Other views listening to the linker list are told the list changed.
                    LiveVoiceLinkerManager.getInstance().onLinkerChangerListener?.onChanger()
                    // Here item is the method parameter, because the loop variable's scope has
                    // ended. Re-rendering recomputes myOptSeatNum from the updated list, so when
                    // the notice's user is the local linker, this seat now shows as selected.
                    showVoiceMarrySeatLayout(item)
                }

                override fun onError(errCode: Int, errMsg: String?) {

                }
            })
    }

    /**
     * Looks for a mutual pair: a linker seated at the MVP's chosen seat who chose the MVP's seat
     * back and has already published. Example: MVP at seat 2 chose seat 5, and the linker at seat
     * 5 has optSeatNum 2 and isPublish true, so that linker's userId becomes toUserId.
     */
    private fun publishLoveSeat(item: VoiceLianmaiBean) {
        var toUserId = 0L
        LiveVoiceLinkerManager.getInstance().linerList.apply {
            for (subItem in this) {
                if (subItem.seatNum == item.optSeatNum && subItem.optSeatNum == item.seatNum && subItem.isPublish) {
                    toUserId = subItem.userId
                    break
                }
            }
        }
        // A toUserId of 0 means no such linker was found. In that case no request is sent, and the
        // bean is just marked published and re-rendered.
        if (toUserId > 0) {
            LiveVoiceMarryHelper.marryPublishLove(
                LiveRoomManager.getInstance().roomId, item.userId,
                toUserId, object : ApiCallBack {
                    override fun onSuccess(data: Any?) {
                        // isPublish is set only after the server accepts the request. On error,
                        // the publish label and overlay stay available for another try.
                        item.isPublish = true
                        listener?.onChanger(LiveVoiceMarryManager.getInstance().getHeartbeatProcessInfo())
                    }

                    override fun onError(errCode: Int, errMsg: String?) {

                    }
                })
        } else {
            item.isPublish = true
            listener?.onChanger(LiveVoiceMarryManager.getInstance().getHeartbeatProcessInfo())
        }
    }

    /**
     * Placeholder state. microImg is hidden here.
     */
    fun showNoneMvpView() {
        // Hides the seat strip and empties the hat layout as well, so nothing from a previous MVP
        // remains visible under the placeholder.
        findViewById<ConstraintLayout>(R.id.buttonSeatLayout).visibility = View.GONE
        findViewById<HTextView>(R.id.defaultTv).visibility = View.VISIBLE
        findViewById<AppCompatImageView>(R.id.iv_no_person).visibility = View.VISIBLE
        findViewById<HImageView>(R.id.microImg).visibility = View.GONE
        findViewById<ImageView>(R.id.userImg).visibility = View.GONE
        findViewById<TextView>(R.id.userNameTv).visibility = View.GONE
        findViewById<TextView>(R.id.loveTv).visibility = View.GONE
        findViewById<FrameLayout>(R.id.heatLayout).visibility = View.GONE
        findViewById<FrameLayout>(R.id.heatLayout).removeAllViews()

    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // Registration happens only when init created a listener, which is only in a voice-marry
        // room.
        if (listener != null) {
            LiveVoiceMarryManager.getInstance().addMarryMvpChangerListener(listener!!)
        }
    }

    override fun onDetachedFromWindow() {
        // The listener is removed before super, so the manager stops calling onChanger on a view
        // that is leaving the window.
        if (listener != null) {
            LiveVoiceMarryManager.getInstance().removeMarryMvpChangerListener(listener!!)
        }
        super.onDetachedFromWindow()
    }
}
