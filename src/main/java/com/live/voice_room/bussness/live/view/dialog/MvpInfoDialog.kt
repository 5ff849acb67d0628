/*
 * Shows a bottom popup with the current MVP's avatar, nickname and contribution total, or a
 * placeholder when there is none, plus a button that opens the gift dialog. onCreate wires the
 * views and a change listener, then fills them from the info passed to the constructor. Every
 * later change pushed by LiveVoiceMarryManager runs the same setDataInfo with the new info. The
 * listener is added in initView and removed in onDismiss, so it stays registered only while the
 * popup is open.
 */
package com.live.voice_room.bussness.live.view.dialog

import android.content.Context
import android.view.View
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintSet
import com.privador.library.util.common.ViewUtil
import com.privador.library.util.glide.ImageUtil
import com.privador.library.widget.setClickNotDoubleListener
import com.privador.library.widget.shape.widget.HConstraintLayout
import com.privador.library.widget.shape.widget.HTextView
import com.live.voice_room.R
import com.live.voice_room.bussness.live.data.bean.LiveRoomInfo
import com.live.voice_room.bussness.live.manager.LiveRoomManager
import com.live.voice_room.bussness.live.manager.LiveVoiceMarryManager
import com.live.voice_room.bussness.live.view.dialog.gift.GiftNewDialog
import com.lxj.xpopup.XPopup
import com.lxj.xpopup.core.BottomPopupView

class MvpInfoDialog(context: Context, private val heartbeatProcessInfo: LiveRoomInfo.HeartbeatProcessInfo?) : BottomPopupView(context)  {

    /**
     * Kept in a field so onDismiss can unregister the same instance that initView added; it is
     * assigned in initView.
     */
    private lateinit var mListener: LiveVoiceMarryManager.OnMarryMvpChangerListener

    override fun getImplLayoutId(): Int {
        return R.layout.dialog_mvp_info
    }

    override fun onCreate() {
        super.onCreate()
        initView()
        setDataInfo(heartbeatProcessInfo)
    }

    /**
     * Sets every affected view in both branches, so a repeated call with different info fully
     * replaces the earlier state; a null info is shown as no MVP with a contribution of 0.
     */
    private fun setDataInfo(heartbeatProcessInfo: LiveRoomInfo.HeartbeatProcessInfo?) {
        //仅在状态0或1时显示抢座按钮
        val isShowGrabThrone = LiveVoiceMarryManager.instance.currState == 0 || LiveVoiceMarryManager.instance.currState == 1
        findViewById<AppCompatTextView>(R.id.tv_grab_throne).visibility = if (isShowGrabThrone)View.VISIBLE else  View.GONE

        //当前是否存在mvp
        val hasMvpUser = heartbeatProcessInfo?.heartbeatMvpInfo != null
        // With an MVP the description sits 102dp above the bottom, otherwise 118dp.
        setViewBottomMargin(hasMvpUser)

        // 当前贡献值
        findViewById<AppCompatTextView>(R.id.tv_contribute_number).text = (heartbeatProcessInfo?.mvpGiveDiaTotal  ?: 0).toString()
        if (hasMvpUser) {
            findViewById<AppCompatTextView>(R.id.tv_name).text = heartbeatProcessInfo!!.heartbeatMvpInfo!!.nickname
            findViewById<HTextView>(R.id.tv_no_person).visibility = View.GONE
            findViewById<AppCompatImageView>(R.id.iv_no_person).visibility = View.GONE
            findViewById<AppCompatImageView>(R.id.iv_avatar).visibility = View.VISIBLE
            ImageUtil.loadCircleImg(context,findViewById<AppCompatImageView>(R.id.iv_avatar),heartbeatProcessInfo.heartbeatMvpInfo!!.headimgUrl)
        } else {
            // Cleared so a name left from an earlier update does not stay once the MVP is gone.
            findViewById<AppCompatTextView>(R.id.tv_name).text = ""
            findViewById<HTextView>(R.id.tv_no_person).visibility = View.VISIBLE
            findViewById<AppCompatImageView>(R.id.iv_no_person).visibility = View.VISIBLE
            findViewById<AppCompatImageView>(R.id.iv_avatar).visibility = View.GONE
        }
    }

    private fun initView() {
        // Dismisses first, then opens the gift dialog for the room id held by LiveRoomManager.
        findViewById<AppCompatTextView>(R.id.tv_grab_throne).setClickNotDoubleListener {
            dismiss()
            //弹出礼物弹窗
            GiftNewDialog.showDialog(context, LiveRoomManager.instance.roomId)
        }
        mListener = object : LiveVoiceMarryManager.OnMarryMvpChangerListener {
            override fun onChanger(heartbeatProcessInfo: LiveRoomInfo.HeartbeatProcessInfo?) {
                setDataInfo(heartbeatProcessInfo)
            }
        }
        LiveVoiceMarryManager.instance.addMarryMvpChangerListener(mListener)
    }

    //根据是否有mvp设置描述文字的底部间距
    private fun setViewBottomMargin(hasMvpUser: Boolean) {
        // Copies the current constraints of cons_view, replaces only the bottom link of
        // tv_mvp_desc and writes the set back, so all other constraints are kept through the
        // clone.
        val constraintSet = ConstraintSet()
        constraintSet.clone(findViewById<HConstraintLayout>(R.id.cons_view))
        constraintSet.connect(R.id.tv_mvp_desc,ConstraintSet.BOTTOM,ConstraintSet.PARENT_ID,ConstraintSet.BOTTOM,
            ViewUtil.dip2px(if (hasMvpUser) 102f else 118f)
        )
        constraintSet.applyTo(findViewById<HConstraintLayout>(R.id.cons_view))
    }

    override fun onDismiss() {
        super.onDismiss()
        // Unregisters so the manager stops calling setDataInfo on this dismissed popup.
        LiveVoiceMarryManager.instance.removeMarryMvpChangerListener(mListener)
    }
    companion object {
        /**
         * Returns without showing anything when context is null; with no info passed, the popup
         * opens in its no-MVP state until the manager reports a change.
         */
        fun showDialog(context: Context?,heartbeatProcessInfo: LiveRoomInfo.HeartbeatProcessInfo? = null) {
            if (context == null) {
                return
            }
            XPopup.Builder(context)
                .asCustom(MvpInfoDialog(context,heartbeatProcessInfo))
                .show()
        }
    }
}
