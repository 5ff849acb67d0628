/*
 * Shows the live-room prompt dialogs through TipsDialog's builder. Each method sets a localized
 * tip with LngStringUtil, adds one or two button labels in a fixed order, passes the given
 * FragmentManager to create, and then attaches the caller's click listener. The object keeps no
 * state of its own. The only outside value it reads is LiveRoomManager's anchor flag, which picks
 * the text of the room-exit prompt. The two link-request prompts accept a null FragmentManager and
 * skip building anything in that case.
 */
package com.live.voice_room.bussness.live.util

import android.graphics.Color
import android.view.Gravity
import androidx.fragment.app.FragmentManager
import com.privador.library.ui.dialog.tips.TipsDialog
import com.privador.library.util.common.LngStringUtil
import com.live.voice_room.R
import com.live.voice_room.bussness.live.manager.LiveRoomManager

/**
 * Holds no reference to the dialogs it builds, so it cannot dismiss them later; only
 * anchorLianMaiNoticeDialog hands its dialog back to the caller.
 */
object DialogHelper {
    /**
     * 提示用户未认证的弹窗
     */
    fun notVerifiedDialog(fm: FragmentManager, onBtnClickListener: TipsDialog.OnBtnClickListener) {
        // The addBtn calls fix the button sequence: cancel is added first and go_authentication
        // second. A listener that tells buttons apart by position depends on this order, which
        // most two-button dialogs here share.
        TipsDialog.Builder()
            .setTips(LngStringUtil.getLngStr(R.string.no_authentication_please_go))
            .addBtn(LngStringUtil.getLngStr(R.string.cancel))
            .addBtn(LngStringUtil.getLngStr(R.string.go_authentication))
            .create(fm)
            .setOnBtnClickListener(onBtnClickListener)
    }

    /**
     * 用户申请主播连麦时判断用户未认证的弹窗
     */
    fun linkerNotVerifiedDialog(fm: FragmentManager, onBtnClickListener:TipsDialog.OnBtnClickListener) {
        // Uses the same two buttons as notVerifiedDialog; only the tip text differs.
        TipsDialog.Builder()
            .setTips(LngStringUtil.getLngStr(R.string.live_need_authentication))
            .addBtn(LngStringUtil.getLngStr(R.string.cancel))
            .addBtn(LngStringUtil.getLngStr(R.string.go_authentication))
            .create(fm)
            .setOnBtnClickListener(onBtnClickListener)
    }

    /**
     * 用户申请加入普通直播间连麦时发现未认证
     */
    fun applyNotVerifiedDialog(
        fm: FragmentManager,
        onBtnClickListener: TipsDialog.OnBtnClickListener
    ) {
        // The second label is voice_link rather than go_authentication, even though the tip
        // reports missing authentication.
        TipsDialog.Builder()
            .setTips(LngStringUtil.getLngStr(R.string.other_no_authentication))
            .addBtn(LngStringUtil.getLngStr(R.string.cancel))
            .addBtn(LngStringUtil.getLngStr(R.string.voice_link))
            .create(fm)
            .setOnBtnClickListener(onBtnClickListener)
    }

    /**
     * 退出直播间弹窗提示
     */
    fun exitLiveRoomDialog(fm: FragmentManager, onBtnClickListener: TipsDialog.OnBtnClickListener) {
        // The anchor flag is read once, when the method is called. If isAnchor is true the tip is
        // str_close_live_room; if false it is are_you_leave_room. The text does not change if the
        // role changes while the dialog is open.
        val isAnchor = LiveRoomManager.getInstance().isAnchor
        TipsDialog.Builder()
            .setGravity(Gravity.CENTER)
            .setTips(LngStringUtil.getLngStr(if (isAnchor) R.string.str_close_live_room else R.string.are_you_leave_room))
            .addBtn(LngStringUtil.getLngStr(R.string.cancel))
            .addBtn(LngStringUtil.getLngStr(R.string.ok))
            .create(fm)
            .setOnBtnClickListener(onBtnClickListener)
    }

    /**
     * 退出语音房间弹窗提示
     */
    fun exitLiveVoiceRoomDialog(fm: FragmentManager, onBtnClickListener: TipsDialog.OnBtnClickListener) {
         // The first slot holds mini_size rather than cancel, so a listener cannot treat the first
         // button here as a plain dismissal.
         TipsDialog.Builder()
            .setGravity(Gravity.CENTER)
            .setTips(LngStringUtil.getLngStr(R.string.are_you_leave_room))
            .addBtn(LngStringUtil.getLngStr(R.string.mini_size))
            .addBtn(LngStringUtil.getLngStr(R.string.ok))
            .create(fm)
            .setOnBtnClickListener(onBtnClickListener)
    }

    /**
     * 观众端收到主播端的连麦请求后的提示
     */
    fun audienceLianMaiNoticeDialog(nickName: String,type:String, fm: FragmentManager?, onBtnClickListener: TipsDialog.OnBtnClickListener) {
        // With no FragmentManager, no dialog is built and the listener is never called.
        if (fm == null) return
        // nickName and type are passed to getLngStr as format arguments in that order, so they
        // must match the placeholder order of anchor_apply_linker. Touching outside is disabled,
        // so the dialog is closed only through a button.
        TipsDialog.Builder()
            .setGravity(Gravity.CENTER)
            .setTips(LngStringUtil.getLngStr(R.string.anchor_apply_linker, nickName, type))
            .addBtn(LngStringUtil.getLngStr(R.string.refuses))
            .addBtn(LngStringUtil.getLngStr(R.string.enable))
            .setCanceledOnTouchOutside(false)
            .create(fm)
            .setOnBtnClickListener(onBtnClickListener)
    }

    /**
     * 主播端收到连麦请求后的提示
     */
    fun anchorLianMaiNoticeDialog(nickName: String,type:String, fm: FragmentManager?, onBtnClickListener: TipsDialog.OnBtnClickListener): TipsDialog?{

        // A null return tells the caller that no dialog was built, unlike the audience variant,
        // which returns nothing in either case.
        if (fm == null) return null

        // Returns the result of the whole builder chain so the caller can keep the dialog, using
        // the anchor_apply_linker2 text with the same nickName-then-type argument order.
        return TipsDialog.Builder()
            .setGravity(Gravity.CENTER)
            .setTips(LngStringUtil.getLngStr(R.string.anchor_apply_linker2, nickName, type))
            .addBtn(LngStringUtil.getLngStr(R.string.refuses))
            .addBtn(LngStringUtil.getLngStr(R.string.enable))
            .setCanceledOnTouchOutside(false)
            .create(fm)
            .setOnBtnClickListener(onBtnClickListener)
    }

    /**
     * 主播结束随机PK弹窗
     */
    fun pkRandomWaitEndDialog(fm: FragmentManager, onBtnClickListener: TipsDialog.OnBtnClickListener) {
        // Outside touches are disabled here, so the user must choose between stopping and
        // continuing the wait.
        TipsDialog.Builder()
            .setTips(LngStringUtil.getLngStr(R.string.are_you_wait))
            .addBtn(LngStringUtil.getLngStr(R.string.cancel_wait))
            .addBtn(LngStringUtil.getLngStr(R.string.goon_wait))
            .setCanceledOnTouchOutside(false)
            .create(fm)
            .setOnBtnClickListener(onBtnClickListener)
    }

    /**
     * 对方拒绝等待连麦的提示弹窗
     */
    fun pkRefuseWait(fm: FragmentManager, onBtnClickListener: TipsDialog.OnBtnClickListener) {
        // The buttons use PK-specific labels, pk_cancel first and pk_restart second, and outside
        // touches are disabled.
        TipsDialog.Builder()
            .setTips(LngStringUtil.getLngStr(R.string.other_refuse_continue))
            .addBtn(LngStringUtil.getLngStr(R.string.pk_cancel))
            .addBtn(LngStringUtil.getLngStr(R.string.pk_restart))
            .setCanceledOnTouchOutside(false)
            .create(fm)
            .setOnBtnClickListener(onBtnClickListener)
    }

    /**
     * 主播断开连麦提示弹窗
     */
    fun finishPkDialog(fm: FragmentManager, onBtnClickListener: TipsDialog.OnBtnClickListener) {
        TipsDialog.Builder()
            .setTips(LngStringUtil.getLngStr(R.string.current_pk_stop))
            .addBtn(LngStringUtil.getLngStr(R.string.cancel))
            .addBtn(LngStringUtil.getLngStr(R.string.stop))
            .create(fm)
            .setOnBtnClickListener(onBtnClickListener)
    }

    /**
     * 主播清空列表的提示弹窗
     */
    fun finishVoiceListTipDialog(
        fm: FragmentManager,
        onBtnClickListener: TipsDialog.OnBtnClickListener
    ) {
        TipsDialog.Builder()
            .setTips(LngStringUtil.getLngStr(R.string.are_you_clear_list))
            .addBtn(LngStringUtil.getLngStr(R.string.cancel))
            .addBtn(LngStringUtil.getLngStr(R.string.timepicker_finish))
            .create(fm)
            .setOnBtnClickListener(onBtnClickListener)
    }

    /**
     * 用户被挤下线的提示弹窗
     */
    fun userKickedOfflineDialog(
        fm: FragmentManager,
        onBtnClickListener: TipsDialog.OnBtnClickListener?
    ) {
        // Only one button is added. The nullable listener is passed through unchanged, and outside
        // touches are disabled.
        TipsDialog.Builder()
            .setTips(LngStringUtil.getLngStr(R.string.kicked_offline))
            .addBtn(LngStringUtil.getLngStr(R.string.timepicker_finish))
            .setCanceledOnTouchOutside(false)
            .create(fm)
            .setOnBtnClickListener(onBtnClickListener)
    }

    /**
     * 用户被踢出直播间的提示弹窗
     */
    fun userKickedRoomDialog(
        fm: FragmentManager,
        onBtnClickListener: TipsDialog.OnBtnClickListener?
    ) {
        // Unlike the kicked-offline prompt, this one does not call setCanceledOnTouchOutside, so
        // TipsDialog's default applies.
        TipsDialog.Builder()
            .setTips(LngStringUtil.getLngStr(R.string.tick_room_info))
            .addBtn(LngStringUtil.getLngStr(R.string.timepicker_finish))
            .create(fm)
            .setOnBtnClickListener(onBtnClickListener)
    }

    /**
     * 主播手动结束连麦的提示弹窗
     */
    fun userDownMicroDialog(
        fm: FragmentManager,
        onBtnClickListener: TipsDialog.OnBtnClickListener
    ) {
        // Only this method sets its title from a string resource.
        TipsDialog.Builder()
            .setTitle(LngStringUtil.getLngStr(R.string.prompt))
            .setTips(LngStringUtil.getLngStr(R.string.are_you_sure_down_linker))
            .addBtn(LngStringUtil.getLngStr(R.string.cancel))
            .addBtn(LngStringUtil.getLngStr(R.string.ok))
            .create(fm)
            .setOnBtnClickListener(onBtnClickListener)
    }

    /**
     * 用户清空主播热力值的提示弹窗
     */
    fun cleanCountHeartDialog(fm: FragmentManager, onBtnClickListener: TipsDialog.OnBtnClickListener) {
        TipsDialog.Builder()
            .setTitle("")
            .setTips(LngStringUtil.getLngStr(R.string.count_zero_info))
            .addBtn(LngStringUtil.getLngStr(R.string.cancel))
            .addBtn(LngStringUtil.getLngStr(R.string.ok))
            .create(fm)
            .setOnBtnClickListener(onBtnClickListener)
    }

    /**
     * 离开计时房间弹窗提示
     */
    fun exitChargeTimeRoomDialog(fm: FragmentManager, onBtnClickListener: TipsDialog.OnBtnClickListener) {
        // Here the leave label comes first and cancel second, each with an explicit color. This is
        // the reverse of the dialogs above that put cancel first, so position-based listeners must
        // be adapted for it.
        TipsDialog.Builder()
            .setTitle("")
            .setTips(LngStringUtil.getLngStr(R.string.leave_charge_room_tip))
            .addBtn(LngStringUtil.getLngStr(R.string.leave), Color.parseColor("#FF2450"))
            .addBtn(LngStringUtil.getLngStr(R.string.cancel), Color.parseColor("#212122"))
            .create(fm)
            .setOnBtnClickListener(onBtnClickListener)
    }
}
