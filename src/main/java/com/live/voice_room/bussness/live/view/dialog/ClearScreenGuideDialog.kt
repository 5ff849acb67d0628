/*
 * Shows a full-screen, one-time guide to viewers of a live room: a switch-live hint and, in video
 * rooms, a clear-screen hint. showDialog uses the two UserUtil flags to decide whether any guide
 * is still due, and onViewCreated chooses which guide to show first and what a tap on guideView
 * does next. Each show method swaps the image and text and sets its own flag to false, so that
 * guide is not shown again while the flag stays false.
 */
package com.live.voice_room.bussness.live.view.dialog

import android.content.Context
import android.os.Bundle
import android.view.View
import android.view.ViewGroup

import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView

import com.privador.library.ui.base.BaseDialogFragment
import com.privador.library.widget.setClickNotDoubleListener
import com.live.voice_room.R
import com.live.voice_room.bussness.live.manager.LiveRoomManager
import com.live.voice_room.util.UserUtil

class ClearScreenGuideDialog : BaseDialogFragment() {
    companion object {
        fun showDialog(mContext: Context?) {
            if (mContext == null) return
            // Only non-anchor users inside a live room get the guide; anchors, and calls made
            // outside a room, show nothing.
            if (!LiveRoomManager.getInstance().isAnchor
                && LiveRoomManager.getInstance().isLiveRoom
            ) {
                val isShowClear = UserUtil.isFirstShowClearScreenGuide
                val isShowSwitch = UserUtil.isFirstShowSwitchLiveGuide
                // A non-video room has only the switch guide, so it needs isShowSwitch; a video
                // room goes on if either flag is still true.
                if (!LiveRoomManager.getInstance().isVideoLive) {
                    if (!isShowSwitch) {
                        return
                    }
                }
                if (LiveRoomManager.getInstance().isVideoLive) {
                    if (!isShowSwitch) {
                        if (!isShowClear) {
                            return
                        }
                    }
                }
                val fragment =
                    ClearScreenGuideDialog()

                fragment.show(mContext, ClearScreenGuideDialog::class.java.simpleName)
            }
        }
    }

    override fun getImplLayoutId(): Int = R.layout.dialog_clear_screen_guide

    override fun setDialogLayout() {
        dialog?.window?.setLayout(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT
        )
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val isVideo = LiveRoomManager.getInstance().isVideoLive
        if (isVideo) {
            // The switch guide takes priority over the clear-screen guide; if both flags are
            // already false, the dialog closes at once.
            when {
                UserUtil.isFirstShowSwitchLiveGuide -> {
                    showSwitchLiveGuide()
                }
                UserUtil.isFirstShowClearScreenGuide -> {
                    showClearScreenGuide()
                }
                else -> {
                    dismissAllowingStateLoss()
                    return
                }
            }
            // Trace with both flags true: the switch guide shows and clears its flag, the first
            // tap shows the clear-screen guide and clears its flag, and the second tap dismisses.
            // If the clear-screen guide was shown first, its flag is already false, so the first
            // tap dismisses.
            requireView().findViewById<View>(R.id.guideView).setClickNotDoubleListener {
                if (UserUtil.isFirstShowClearScreenGuide) {
                    showClearScreenGuide()
                } else {
                    dismissAllowingStateLoss()
                }
            }
        } else {
            // Checked again here as well as in showDialog; with the flag false there is nothing to
            // show.
            if (!UserUtil.isFirstShowSwitchLiveGuide) {
                dismissAllowingStateLoss()
                return
            }
            showSwitchLiveGuide()
            requireView().findViewById<View>(R.id.guideView).setClickNotDoubleListener {
                dismissAllowingStateLoss()
            }
        }
    }

    private fun showSwitchLiveGuide() {
        requireView().findViewById<AppCompatImageView>(R.id.iv_clear_guide)
            .setImageResource(R.mipmap.ic_switch_live_guide)
        requireView().findViewById<AppCompatTextView>(R.id.tv_guide_info).text =
            context?.getString(R.string.str_switch_live_info)
        UserUtil.isFirstShowSwitchLiveGuide = false
    }

    private fun showClearScreenGuide() {
        requireView().findViewById<AppCompatImageView>(R.id.iv_clear_guide)
            .setImageResource(R.mipmap.ic_clear_screen_guide)
        requireView().findViewById<AppCompatTextView>(R.id.tv_guide_info).text =
            context?.getString(R.string.str_right_scroll_clear_screen)
        UserUtil.isFirstShowClearScreenGuide = false
    }
}
