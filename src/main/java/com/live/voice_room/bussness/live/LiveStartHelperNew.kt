/*
 * Routes requests to open or enter a live room through local-state checks, confirmation dialogs
 * and a server enter call, and finally launches LiveNewActivity. enterLiveActivity compares the
 * clicked room with the room held by LiveRoomManager, the anchor flag and both linker states. It
 * then blocks the request, returns to the current room, or asks for a password or confirmation
 * before calling getRoomInfo. getRoomInfo branches on the reply's subCode; on success it joins the
 * IM group, tears down the previous room, stores the new one and starts the activity. The
 * singleton keeps the in-flight enter subscription and one password dialog shared across calls,
 * and userDestroyRoom is the matching exit path.
 */
package com.live.voice_room.bussness.live

import android.content.Context

import androidx.appcompat.app.AppCompatActivity

import com.privador.library.ActivityManager
import com.privador.library.ui.dialog.tips.TipsDialog
import com.privador.library.util.common.LngStringUtil
import com.privador.library.util.common.LogUtil
import com.privador.library.util.common.ToastUtil
import com.privador.library.util.http.HttpErrorException
import com.privador.library.util.http.HttpObserver
import com.privador.library.util.http.basebean.HttpResult
import com.privador.library.util.rx.RxUtil
import com.alibaba.fastjson.JSON
import com.live.voice_room.R
import com.live.voice_room.bussness.chat.listener.ImGroupCallBack
import com.live.voice_room.bussness.chat.util.ImHelper
import com.live.voice_room.bussness.live.data.LiveApi
import com.live.voice_room.bussness.live.data.OpenRoomTypeVo
import com.live.voice_room.bussness.live.data.bean.LiveRoomInfo
import com.live.voice_room.bussness.live.manager.LiveAudienceLinkerManager
import com.live.voice_room.bussness.live.manager.LiveChargeRoomManager
import com.live.voice_room.bussness.live.manager.LiveRoomManager
import com.live.voice_room.bussness.live.manager.LiveStatisticsManager
import com.live.voice_room.bussness.live.manager.LiveSwitchManager
import com.live.voice_room.bussness.live.manager.LiveVoiceLinkerManager
import com.live.voice_room.bussness.live.presenter.LivePresenter
import com.live.voice_room.bussness.live.util.DialogHelper
import com.live.voice_room.bussness.live.view.activity.LiveNewActivity
import com.live.voice_room.bussness.live.view.dialog.PsdRoomDialog
import com.live.voice_room.bussness.live.view.dialog.charge_room.ChargeTicketsDialog
import com.live.voice_room.bussness.live.view.dialog.charge_room.ChargeTimeDialog
import com.live.voice_room.util.UserUtil

import io.reactivex.disposables.Disposable

import org.greenrobot.eventbus.EventBus

/**
 * 进房的一些逻辑
 */
object LiveStartHelperNew {

    /**
     * Subscription of the latest userEnter request. It is assigned in onSubscribe so that the next
     * getRoomInfo call can cancel a request that has not finished yet.
     */
    private var userEnterDisposable: Disposable? = null

    /**
     * The one password dialog this helper tracks. Every new show first dismisses the old one, and
     * enter replies close it or shake it. Because it lives on a singleton object, the reference is
     * kept until it is replaced.
     */
    private var psdRoomDialog: PsdRoomDialog? = null

    /**
     * 开启房间（非进入房间，即主播创建房间）
     */
    fun openLiveActivity(context: Context, liveStartConfigBuilder: LiveStartConfigBuilder) {
        // The role is set before the activity starts, and no enter request is sent on this path.
        // getRoomInfo sets the same value 1 for a subCode 5 reply.
        LiveRoomManager.instance.role = 1
        LiveNewActivity.start(context, liveStartConfigBuilder)
    }

    /**
     * 进入房间
     */
    fun enterLiveActivity(context: Context, liveStartConfigBuilder: LiveStartConfigBuilder) {
        //未登录时超过游客可观看时长则强制登录
        if (!UserUtil.isLogin) {
            // For visitors, reaching the limit already counts as exceeding it. For example, with
            // visitorTime 5 a count of 5 shows the login prompt and the method returns without
            // entering.
            val time = UserUtil.lookLiveTimeOneMinute
            if (time >= LiveStatisticsManager.instance.visitorTime) {
                UserUtil.showLoginDialogOrGoAct()
                return
            }
        }

        // The clicked room id is captured before the builder's roomInfo is overwritten with the
        // current room just below.
        val oldId = liveStartConfigBuilder.roomId
        val currRoomInfo = LiveRoomManager.instance.roomInfo
        if (currRoomInfo != null) {
            // The current room info is copied into the builder before any branch runs. Branches
            // that only show a dialog therefore leave it pointing at the current room, and a
            // successful reply replaces it.
            liveStartConfigBuilder.roomInfo = currRoomInfo
            // The comparison uses the id from the room info, not LiveRoomManager.roomId.
            if (LiveRoomManager.instance.getInfoRoomId() == oldId) {
                //点击的是当前房间
                if (ActivityManager.instance.isExistActivity(LiveNewActivity::class.java)) {
                    //当前直播Activity存在
                    if (ActivityManager.instance.topActivity is LiveNewActivity
                        && ActivityManager.instance.topActivity == context
                    ) {
                        //当前在直播页且点击的也是当前页，则提示位于当前直播间
                        TipsDialog.Builder().setTips(LngStringUtil.getLngStr(R.string.is_live_room))
                            .addBtn(LngStringUtil.getLngStr(R.string.back_room))
                            .create((ActivityManager.instance.topActivity as AppCompatActivity).supportFragmentManager)
                    } else {
                        //当前在其他页面且点击的是当前页则直接返回直播间，但要用dialog
                        ActivityManager.instance.finishExcludeTagetActivityUp(
                            LiveNewActivity::class.java
                        )
                        // After finishing every activity above the existing room page, the
                        // builder's action is handed to that page through the event bus. This
                        // reuses the page instead of starting a second one, and no enter request
                        // is sent.
                        EventBus.getDefault().post(
                            LivePresenter.OpenActivityDialog(
                                liveStartConfigBuilder.action,
                                true
                            )
                        )
                    }
                } else {
                    //当前直播Activity不存在，则直接启动
                    LiveNewActivity.start(context, liveStartConfigBuilder)
                }
            } else {
                // An anchor can only go back to their own room, with the same logic as the
                // same-room branch. A viewer who is linked through either linker manager (any
                // non-zero state) is only told to go back. Only a viewer with no link reaches the
                // password or confirmation step.
                if (LiveRoomManager.instance.isAnchor) {
                    //主播提示不能进入其他直播间
                    TipsDialog.Builder()
                        .setTips(LngStringUtil.getLngStr(R.string.live_cannot_enter_other_room))
                        .addBtn(context.getString(R.string.timepicker_finish))
                        .create((ActivityManager.instance.topActivity as AppCompatActivity).supportFragmentManager)
                        .setOnBtnClickListener { i: Int ->
                            if (ActivityManager.instance.isExistActivity(LiveNewActivity::class.java)) {
                                // The button handler ignores the index, so any button returns the
                                // anchor to the existing page or starts it.
                                ActivityManager.instance.finishExcludeTagetActivityUp(
                                    LiveNewActivity::class.java
                                )
                                EventBus.getDefault().post(
                                    LivePresenter.OpenActivityDialog(
                                        liveStartConfigBuilder.action,
                                        true
                                    )
                                )
                            } else {
                                LiveNewActivity.start(context, liveStartConfigBuilder)
                            }
                        }
                } else if (LiveAudienceLinkerManager.instance.getLinkerState() != 0
                    || LiveVoiceLinkerManager.instance.linkerState != 0
                ) {
                    //当前正在连麦则提示先回到当前房间
                    TipsDialog.Builder().setTips(LngStringUtil.getLngStr(R.string.curr_linker))
                        .addBtn(LngStringUtil.getLngStr(R.string.back_room))
                        .create((ActivityManager.instance.topActivity as AppCompatActivity).supportFragmentManager)
                } else {
                    //否则则提示是否退出当前房间，进入新房间
                    if (liveStartConfigBuilder.showPasswordDialog) {
                        // The old dialog is dismissed first, so only the dialog shown here stays
                        // referenced and reachable from enter replies.
                        psdRoomDialog?.dismissAllowingStateLoss()
                        LogUtil.i("psdDialog----","enterLiveActivity 进入弹出的PsdRoomDialog")
                        // An empty entry is ignored. A non-empty one is stored on the builder and
                        // sent by getRoomInfo, whose reply later closes or shakes this dialog.
                        psdRoomDialog = PsdRoomDialog.showDialog(ActivityManager.instance.topActivity) {
                            if (it.isNotEmpty()) {
                                liveStartConfigBuilder.password = it
                                getRoomInfo(context, liveStartConfigBuilder)
                            }
                        }
                    } else {
                        // Buttons are indexed in the order they are added, so index 0 is the
                        // refusal and index 1 is the enter button checked below.
                        TipsDialog.Builder()
                            .setTips(LngStringUtil.getLngStr(R.string.whether_enter_current_room))
                            .addBtn(LngStringUtil.getLngStr(R.string.cannot_enter))
                            .addBtn(LngStringUtil.getLngStr(R.string.enter))
                            .create((ActivityManager.instance.topActivity as AppCompatActivity).supportFragmentManager)
                            .setOnBtnClickListener {
                                if (it == 1) {
                                    // In a time-charged room, a viewer whose isFreeUserFlag is
                                    // exactly false must confirm leaving first, and only tag 0
                                    // goes on. A null flag fails the check and goes straight to
                                    // the request.
                                    if (LiveChargeRoomManager.instance.isTimeChargeMode) {
                                        val liveRoomInfo = LiveRoomManager.instance.roomInfo
                                        if (liveRoomInfo?.isFreeUserFlag == false) {
                                            DialogHelper.exitChargeTimeRoomDialog(
                                                (ActivityManager.instance.topActivity as AppCompatActivity).supportFragmentManager,
                                            ) { tag ->
                                                if (tag == 0) {
                                                    getRoomInfo(context, liveStartConfigBuilder)
                                                }
                                            }
                                            // Returning here stops the unconditional getRoomInfo
                                            // below from firing before the exit dialog is
                                            // answered.
                                            return@setOnBtnClickListener
                                        }
                                    }
                                    getRoomInfo(context, liveStartConfigBuilder)
                                }
                            }
                    }
                }
            }
        } else {
            // With no current room there is nothing to conflict with, so only the password choice
            // is left.
            if (liveStartConfigBuilder.showPasswordDialog) {
                psdRoomDialog?.dismissAllowingStateLoss()
                LogUtil.i("psdDialog----","enterLiveActivity currRoomInfo为null,进入弹出的PsdRoomDialog")
                psdRoomDialog = PsdRoomDialog.showDialog(ActivityManager.instance.topActivity) {
                    if (it.isNotEmpty()) {
                        liveStartConfigBuilder.password = it
                        getRoomInfo(context, liveStartConfigBuilder)
                    }
                }
            } else {
                getRoomInfo(context, liveStartConfigBuilder)
            }
        }
    }

    /**
     * 请求房间信息，进入房间
     * agreeFlag 免费直播进入付费提示时 继续观看（0同意，1不同意的）
     */
    private fun getRoomInfo(context: Context, liveConfig: LiveStartConfigBuilder, agreeFlag: Int = 1) {
        // Any unfinished enter request is cancelled. This stops an older reply from switching
        // rooms after the user has already asked for a different one.
        if (userEnterDisposable != null) {
            if (!userEnterDisposable!!.isDisposed) {
                userEnterDisposable!!.dispose()
            }
        }

        // The switch-time report is sent only while the user is in a live room, and it goes out
        // before the new enter request.
        if(LiveRoomManager.instance.isLiveRoom){ //上报切房时长
            LiveStatisticsManager.instance.asyncSwitchTime()
        }

        // agreeFlag defaults to 1. The charge dialogs below call again with 0 once the viewer
        // agrees to pay, which is the only way 0 is sent.
        LiveApi.instance.userEnter(liveConfig.roomId, liveConfig.password, agreeFlag)
            .`as`(RxUtil.bindLifecycle())
            .subscribe(object : HttpObserver<HttpResult<String>>() {
                // The disposable is stored before the parent handler runs, so a later call can
                // cancel even this request.
                override fun onSubscribe(d: Disposable) {
                    userEnterDisposable = d
                    super.onSubscribe(d)
                }

                // Transport errors only log and toast. The password dialog is left open so the
                // user can try again.
                override fun onError(e: HttpErrorException) {
                    //直播调试信息
                    LogUtil.live("进入房间失败 [code:${e.code},msg:${e.message}]")
                    ToastUtil.showMsg(e.message)
                }

                override fun onSuccess(t: HttpResult<String>) {
                    when {
                        // subCode 1 is the normal entry.
                        t.subCode == 1 -> {
                            psdRoomDialog?.dismissAllowingStateLoss()
                            val liveRoomInfo = JSON.parseObject(t.obj, LiveRoomInfo::class.java)
                            // The first-entry time is stamped when the reply arrives, not when the
                            // page opens.
                            liveRoomInfo.firstEnterRoomTime = System.currentTimeMillis()
                            if (UserUtil.isLogin){
                                val balanceM = liveRoomInfo.diamondAalance
                                // The balance is stored only for logged-in users and only when the
                                // string is not empty.
                                if (balanceM?.isNotEmpty() == true) {
                                    UserUtil.setUserMasonryBalance(
                                        balanceM.toLong()
                                    )
                                }
                            }
                            // All local state changes wait for the group-join result, so a failed
                            // join for a logged-in user leaves the previous room untouched.
                            ImHelper.joinGroup(
                                liveRoomInfo.roomId.toString(),
                                object : ImGroupCallBack {
                                    // Visitors go on even if the join fails. Only logged-in users
                                    // are stopped by the toast below.
                                    override fun onFinish(isSuccess: Boolean) {
                                        //已登录且加入群聊失败时提示进房失败
                                        if (!isSuccess && UserUtil.isLogin) {
                                            ToastUtil.showMsg(context.getString(R.string.enter_the_room_failure))
                                            return
                                        }
                                        LiveSwitchManager.instance.destroySwitchApi()
                                        // The new room id is passed on. If it matches the current
                                        // room (for example 100 and 100), quit and group exit are
                                        // skipped, but the channel is still left and room state is
                                        // still reset.
                                        destroyPreviousLiveRoom(liveRoomInfo.roomId)
                                        // These writes come after destroyPreviousLiveRoom, which
                                        // calls LiveRoomManager.onDestroy, so that teardown does
                                        // not follow them.
                                        LiveRoomManager.instance.roomId = liveRoomInfo.roomId
                                        LiveRoomManager.instance.roomInfo = liveRoomInfo
                                        LiveRoomManager.instance.password = liveConfig.password
                                        liveConfig.roomInfo = liveRoomInfo
                                        LiveNewActivity.start(context, liveConfig)
                                    }

                                    // Only onFinish drives the flow; these two callbacks do
                                    // nothing.
                                    override fun onSuccess(data: Any?) {
                                    }

                                    override fun onError(errCode: Int, errMsg: String?) {

                                    }
                                }
                            )
                        }
                        // The activity starts with role 1 and the builder unchanged. No room info
                        // from the reply is stored.
                        t.subCode == 5 -> {
                            psdRoomDialog?.dismissAllowingStateLoss()
                            LiveRoomManager.instance.role = 1
                            LiveNewActivity.start(context, liveConfig)
                        }
                        t.subCode == 7 -> {
                            //直播收费
                            psdRoomDialog?.dismissAllowingStateLoss()
                            // Payment mode 1 shows the ticket dialog and mode 2 shows the
                            // time-based dialog. Any other mode shows nothing, and the password
                            // dialog has already been closed.
                            val openRoomTypeVo = JSON.parseObject(t.obj, OpenRoomTypeVo::class.java)
                            when (openRoomTypeVo.paymentMode) {
                                1 -> {
                                    ChargeTicketsDialog.showDialog(
                                        ActivityManager.instance.topActivity,
                                        openRoomTypeVo.ticketPrice,
                                        false
                                    ) {
                                        // The request is re-sent with agreeFlag 0 only when the
                                        // viewer confirms and the login check passes. Otherwise
                                        // the flow ends here.
                                        if (it && UserUtil.isLoginToDialog()) {
                                            //继续观看
                                            getRoomInfo(context, liveConfig,0)
                                        }
                                    }
                                }
                                2 -> {
                                    ChargeTimeDialog.showDialog(
                                        ActivityManager.instance.topActivity,
                                        openRoomTypeVo.ticketPrice,
                                        openRoomTypeVo.deductTime,
                                        false
                                    ) {
                                        // This branch is the same as mode 1: confirmation plus the
                                        // login check re-requests with agreeFlag 0.
                                        if (it && UserUtil.isLoginToDialog()) {
                                            //继续观看
                                            getRoomInfo(context, liveConfig,0)
                                        }
                                    }
                                }
                            }
                        }
                        // The dialog is closed and the server message is shown. Nothing else
                        // changes.
                        t.subCode == 8 -> {
                            psdRoomDialog?.dismissAllowingStateLoss()
                            ToastUtil.showMsg(t.msg)
                        }
                        // A blacklisted user still gets a page. The current room is torn down with
                        // the default id 0, so any room currently held is quit. A fresh builder is
                        // used, which means the clicked builder's password and action are not
                        // carried over.
                        t.subCode == 9 -> {
                            //黑名单用户，不可进入直播间
                            LiveSwitchManager.instance.destroySwitchApi()
                            destroyPreviousLiveRoom()
                            val blackRoomInfo = JSON.parseObject(t.obj, LiveRoomInfo::class.java)
                            val blackConfig = LiveStartConfigBuilder()
                            blackConfig.isBlackLive = true
                            blackConfig.roomInfo = blackRoomInfo
                            LiveNewActivity.start(context, blackConfig)
                        }
                        // Only a toast is shown. Any open password dialog stays as it is.
                        t.subCode == 2 || t.subCode == 6 -> {
                            ToastUtil.showMsg(t.msg)
                        }
                        t.subCode == 3 || t.subCode == 4 -> {
                            //密码为空 或者 - 房间密码错误
                            if (t.subCode == 4) {
                                // A wrong password keeps the dialog open and shakes it. The flag
                                // makes later entries ask for the password again.
                                liveConfig.showPasswordDialog = true
                                psdRoomDialog?.startShakeAnim()
                            } else {
                                // A missing password closes any dialog. The server message is
                                // shown only if a password was actually sent. enterLiveActivity
                                // then runs again with the password flag set, which repeats the
                                // room-conflict checks and opens a fresh password dialog.
                                psdRoomDialog?.dismissAllowingStateLoss()
                                if (liveConfig.password.isNotEmpty()) {
                                    ToastUtil.showMsg(t.msg)
                                }
                                liveConfig.showPasswordDialog = true
                                enterLiveActivity(context, liveConfig)
                            }
                        }
                        else -> {
                            // Any other subCode closes the dialog and shows the server message.
                            psdRoomDialog?.dismissAllowingStateLoss()
                            ToastUtil.showMsg(t.msg)
                        }
                    }
                }
            })
    }

    /**
     * 关闭上一个房间
     */
    fun destroyPreviousLiveRoom(currRoomId: Long = 0) {
        // Nothing happens unless a live room is active, so repeated calls after teardown do no
        // harm.
        if(LiveRoomManager.instance.isLiveRoom){
            // The server and IM group are told only when leaving a different room. With current
            // room 100, passing 200 or the default 0 quits room 100, while passing 100 skips this
            // step.
            if (currRoomId != LiveRoomManager.instance.roomId) {
                // The summed time is multiplied by 1000 before sending. The reply is ignored
                // either way.
                LiveApi.instance.userQuit(
                    LiveRoomManager.instance.roomId,
                    LiveStatisticsManager.instance.getSumTime() * 1000
                )
                    .subscribe(object : HttpObserver<Any>() {
                        override fun onError(e: HttpErrorException) {

                        }
                        override fun onSuccess(t: Any) {
                        }
                    })

                ImHelper.exitGroup(LiveRoomManager.instance.roomId.toString(), null)
            }
            // Leaving the channel and resetting statistics and room state happen even when the
            // same room is re-entered. Unlike userDestroyRoom, the engine is not destroyed and its
            // handlers are kept.
            LiveEngine.instance.leaveChannel()

            LiveStatisticsManager.instance.release()
            LiveRoomManager.instance.onDestroy()
        }

    }

    /**
     * 主播或用户 关闭房间
     */
    fun userDestroyRoom(isFinishNewActivity: Boolean = false, isAnchorFinish: Boolean = true) {
        // Anchors and viewers send different exit calls. The local teardown that follows is the
        // same for both.
        if (LiveRoomManager.instance.isAnchor) {
            //isAnchorFinish 为true时通知服务器主播结束直播
            if (isAnchorFinish) {
                // When isAnchorFinish is false, the anchor's room is released locally without
                // telling the server.
                LiveApi.instance.anchorFinish(LiveRoomManager.instance.getInfoRoomId())
                    .subscribe(object : HttpObserver<Any>() {
                        override fun onError(e: HttpErrorException) {

                        }
                        override fun onSuccess(t: Any) {
                        }
                    })
            }
        } else {
            //观众退出时通知服务器
            val quitRoomId = LiveRoomManager.instance.getInfoRoomId()
            // quitRoomId is captured now because LiveRoomManager.onDestroy runs below before this reply
            // arrives, so reading the room id inside onSuccess would be stale.
            LiveApi.instance.userQuit(
                quitRoomId,
                LiveStatisticsManager.instance.getSumTime() * 1000
            )
                .subscribe(object :
                    HttpObserver<Any>() {
                    override fun onError(e: HttpErrorException) {
                    }

                    // The stored last room id is cleared only if it still equals the room just
                    // quit. For example, last 100 and quit 100 clears it, while last 200 is kept.
                    override fun onSuccess(t: Any) {
                        if (UserUtil.getLastRoomId() == quitRoomId) {
                            //只有退出成功 并且当前是上一个房间时，删除上一个房间Id
                            UserUtil.setLastRoomId(0)
                        }
                    }
                })
            // The room id is read here, before LiveRoomManager.onDestroy runs below.
            ImHelper.exitGroup(LiveRoomManager.instance.roomId.toString(), null)
        }
        // This teardown always runs and, unlike destroyPreviousLiveRoom, is not gated on
        // isLiveRoom. The engine leaves the channel, is destroyed, and loses all handlers before
        // statistics and room state are released.
        LiveEngine.instance.leaveChannel()
        LiveEngine.instance.onDestroy()
        LiveEngine.instance.removeAllEventHandler()
        LiveStatisticsManager.instance.release()
        LiveRoomManager.instance.onDestroy()
        // The room page is finished only when the caller asks. Otherwise it stays open after the
        // room state is cleared.
        if (isFinishNewActivity) {
            ActivityManager.instance.finishActivity(LiveNewActivity::class.java)
        }
    }
}
