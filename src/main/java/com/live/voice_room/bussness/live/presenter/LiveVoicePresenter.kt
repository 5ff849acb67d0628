/*
 * Runs one voice live room session for the current user: it joins the room, handles the server's
 * IM pushes, and tears the session down on exit. startLiveInit registers this instance on EventBus
 * as the only active presenter and records it in LiveVoiceBackGroundManager. From then on every
 * BaseChat push goes through dealImEvent, which dispatches on the message type. The handlers
 * update the shared singletons LiveRoomManager, LiveVoiceLinkerManager and LiveVoiceMarryManager,
 * and the view when one is attached; when the fragment has no public screen, messages are buffered
 * in LiveVoiceBackGroundManager instead. userEnter, finishLive and destroyLiveRoom drive entry and
 * exit, and destroyLiveBusiness unregisters both buses before the RTC engine and room state are
 * released.
 */
package com.live.voice_room.bussness.live.presenter

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.view.Gravity
import android.view.View
import android.view.WindowManager

import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Observer

import com.alibaba.fastjson.JSON
import com.privador.library.ActivityManager
import com.privador.library.util.common.LiveDataBus
import com.privador.library.util.common.LngStringUtil
import com.privador.library.util.common.LogUtil
import com.privador.library.util.common.RTLUtils
import com.privador.library.util.common.SharedPreUtils
import com.privador.library.util.common.ToastUtil
import com.privador.library.util.common.ViewUtil
import com.privador.library.util.http.HttpErrorException
import com.privador.library.util.http.HttpObserver
import com.privador.library.util.http.basebean.HttpResult
import com.privador.library.util.rx.RxUtil
import com.live.voice_room.app.SystemConfig
import com.live.voice_room.bussness.chat.data.bean.BaseChat
import com.live.voice_room.bussness.chat.data.bean.ChatMessage
import com.live.voice_room.bussness.chat.data.bean.ChatPublicAtMessage
import com.live.voice_room.bussness.chat.data.bean.EmojiBean
import com.live.voice_room.bussness.chat.data.bean.LiveVolumeChatMessage
import com.live.voice_room.bussness.chat.data.bean.ThousandMsgVo
import com.live.voice_room.bussness.chat.data.bean.WelcomeMsgVo
import com.live.voice_room.bussness.chat.listener.ImGroupCallBack
import com.live.voice_room.bussness.chat.util.ImHelper
import com.live.voice_room.bussness.juvenile.data.bean.JuvenileModeEvent
import com.live.voice_room.bussness.live.LiveEngine
import com.live.voice_room.bussness.live.LiveStartConfigBuilder
import com.live.voice_room.bussness.live.LiveStartHelperNew
import com.live.voice_room.bussness.live.data.LiveApi
import com.live.voice_room.bussness.live.data.bean.EventBusVo
import com.live.voice_room.bussness.live.data.bean.LiveAnchorInfo
import com.live.voice_room.bussness.live.data.bean.LiveBanIM
import com.live.voice_room.bussness.live.data.bean.LiveHandoverList
import com.live.voice_room.bussness.live.data.bean.LiveRoomInfo
import com.live.voice_room.bussness.live.data.bean.MysteryManStatusVo
import com.live.voice_room.bussness.live.data.bean.ShutUpMsgVo
import com.live.voice_room.bussness.live.data.bean.StarRankMultipleNotice
import com.live.voice_room.bussness.live.data.bean.ViolateRuleVo
import com.live.voice_room.bussness.live.data.bean.VoiceLianmaiBean
import com.live.voice_room.bussness.live.data.imresult.AttentionAnchorNotice
import com.live.voice_room.bussness.live.data.imresult.AudienceEnterNotice
import com.live.voice_room.bussness.live.data.imresult.CdnChangerNotice
import com.live.voice_room.bussness.live.data.imresult.ControlNotice
import com.live.voice_room.bussness.live.data.imresult.ExpiredNobleNotice
import com.live.voice_room.bussness.live.data.imresult.GiftNotice
import com.live.voice_room.bussness.live.data.imresult.GrandNotice
import com.live.voice_room.bussness.live.data.imresult.GuardNotice
import com.live.voice_room.bussness.live.data.imresult.LevelUpNotice
import com.live.voice_room.bussness.live.data.imresult.LianMaiNotice
import com.live.voice_room.bussness.live.data.imresult.LiangNotice
import com.live.voice_room.bussness.live.data.imresult.LiveRecordMsgVo
import com.live.voice_room.bussness.live.data.imresult.LoveWinNotice
import com.live.voice_room.bussness.live.data.imresult.PacketNotice
import com.live.voice_room.bussness.live.data.imresult.MarryPairNotice
import com.live.voice_room.bussness.live.data.imresult.MarryPollingInfoNotice
import com.live.voice_room.bussness.live.data.imresult.MarrySeatChangerNotice
import com.live.voice_room.bussness.live.data.imresult.OpenNobleMarryNotice
import com.live.voice_room.bussness.live.data.imresult.OpenNobleNotice
import com.live.voice_room.bussness.live.data.imresult.RoomInfoNotice
import com.live.voice_room.bussness.live.data.imresult.SparkleStarNotice
import com.live.voice_room.bussness.live.data.imresult.UpdateHeartRateNotify
import com.live.voice_room.bussness.live.data.imresult.UpdateRoomInfoNotice
import com.live.voice_room.bussness.live.data.imresult.VoiceLianMaiNotice
import com.live.voice_room.bussness.live.features.beauty.manager.PhaseAssetManager
import com.live.voice_room.bussness.live.features.box.data.im.KoiMultipleNotice
import com.live.voice_room.bussness.live.features.box.data.im.KoiWinNotice
import com.live.voice_room.bussness.live.features.joke.data.bean.JokeRoomBean
import com.live.voice_room.bussness.live.features.joke.data.bean.JokeUpdateIM
import com.live.voice_room.bussness.live.manager.CdnTranscodingManager
import com.live.voice_room.bussness.live.manager.LiveChargeRoomManager
import com.live.voice_room.bussness.live.manager.LiveRoomManager
import com.live.voice_room.bussness.live.manager.LiveSdkOwnerManager
import com.live.voice_room.bussness.live.manager.LiveSettingManager
import com.live.voice_room.bussness.live.manager.LiveStatisticsManager
import com.live.voice_room.bussness.live.manager.LiveSwitchManager
import com.live.voice_room.bussness.live.manager.LiveVoiceBackGroundManager
import com.live.voice_room.bussness.live.manager.LiveVoiceLinkerManager
import com.live.voice_room.bussness.live.manager.LiveVoiceMarryManager
import com.live.voice_room.bussness.live.presenter.control.ILiveVoiceControl
import com.live.voice_room.bussness.live.presenter.control.*
import com.live.voice_room.bussness.live.util.DialogHelper
import com.live.voice_room.bussness.live.util.LiveVoiceLianMaiHelper
import com.live.voice_room.bussness.live.view.activity.LiveNewActivity
import com.live.voice_room.bussness.live.view.dialog.CloseLiveDialog
import com.live.voice_room.bussness.live.view.dialog.JoinHandsSucDialog
import com.live.voice_room.bussness.live.view.dialog.LiveVoiceLianmaiListDialog
import com.live.voice_room.bussness.live.view.dialog.PsdRoomDialog
import com.live.voice_room.bussness.live.view.dialog.ViolateRuleDialog
import com.live.voice_room.bussness.live.view.dialog.VoiceLianmaiTipDialog
import com.live.voice_room.bussness.live.view.dialog.finish.LiveAnchorFinishDialog
import com.live.voice_room.bussness.live.view.dialog.finish.LiveAudienceFinishDialog
import com.live.voice_room.bussness.live.view.fragment.LiveVoiceFragment
import com.live.voice_room.bussness.live.view.widget.wholewheatgift.JokeGiftAnim
import com.live.voice_room.bussness.live.view.widget.wholewheatgift.WholeWheatGiftAnim
import com.live.voice_room.bussness.user.userInfo.data.bean.Medal
import com.live.voice_room.event.BackgroundTaskBus
import com.live.voice_room.event.MaintainBus
import com.live.voice_room.event.NetworkBus
import com.live.voice_room.event.PhoneTimeWrongBus
import com.live.voice_room.event.UserLoginBus
import com.live.voice_room.util.UserUtil

import io.agora.rtc.IRtcEngineEventHandler

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.json.JSONObject

class LiveVoicePresenter : ILiveVoiceControl.ILiveVoicePresenter() {
    /**
     * Wall-clock time in milliseconds of the last volume push that was accepted.
     * chatMessageEvent(LiveVolumeChatMessage) uses it to drop pushes that arrive less than 1500 ms
     * apart.
     */
    private var lastUpdateVolumeTime:Long = 0
    /**
     * Time of the last marry-room resync triggered by a reconnect. It is first set when the
     * observer is installed, so a reconnect within 10 seconds of entering does not resync.
     */
    private var lastConnectSuccessTime:Long = 0
    /**
     * Kept in a field so the same instance can be removed from LiveDataBus later, in unregisterBus
     * or when a newer presenter takes over in startLiveInit.
     */
    private var connectSuccess: Observer<Any?>? = null
    /**
     * Holds the password dialog opened when userEnter answers with subCode 3 or 4; the dialog's
     * callback retries userEnter.
     */
    var psdDialog: PsdRoomDialog? = null
    /**
     * Time the wrong-phone-time notice was last put on the public screen, so the notice appears at
     * most once every 60 seconds.
     */
    private var timeErrorShowLast: Long = 0
    /**
     * Clears the anchor finish guard, so a new session can send anchorFinish again even if the
     * previous session left the flag set.
     */
    override fun start(intent: Intent?, savedInstanceState: Bundle?) {
        anchorFinishLive = false

    }
    /**
     * Blocks repeated anchorFinish requests. finishLiveRequest sets it and a main-thread Handler
     * clears it again 5 seconds later; a failed request also clears it at once.
     */
    private var anchorFinishLive: Boolean = false
    /**
     * Makes this presenter the single EventBus subscriber for live pushes, then applies room
     * settings. The whole registration step is skipped when this instance is already registered,
     * so calling startLiveInit again does not subscribe twice or replace the stored presenter.
     */
    override fun startLiveInit() {
        if (!EventBus.getDefault().isRegistered(this)) {
            if (LiveVoiceBackGroundManager.instance.liveVoicePresenter != null) {
                // The previous presenter must stop receiving pushes before this one starts.
                // Otherwise both would handle each IM message and apply gifts, heart rates and mic
                // changes twice to the shared managers.
                EventBus.getDefault().unregister(LiveVoiceBackGroundManager.instance.liveVoicePresenter)
                LiveVoiceBackGroundManager.instance.liveVoicePresenter?.connectSuccess?.let {
                    LiveDataBus.getSInstance().with("onConnectSuccess").removeObserver(it)
                }
                LiveVoiceBackGroundManager.instance.liveVoicePresenter = null
            }
            EventBus.getDefault().register(this)
            LiveVoiceBackGroundManager.instance.liveVoicePresenter = this
        }
        // Marry rooms resync on socket reconnect, at most once per 10 seconds. For example,
        // installed at t=0: a reconnect at t=4 s is ignored, and a reconnect at t=12 s calls
        // asyncLiveInfo and moves the window start to 12 s.
        if (LiveRoomManager.instance.isVoiceMarryRoom) {
         lastConnectSuccessTime = System.currentTimeMillis()
         connectSuccess= Observer{o: Any?->
             if (System.currentTimeMillis()-lastConnectSuccessTime>=10000){
                 asyncLiveInfo()
                 lastConnectSuccessTime=System.currentTimeMillis()
             }
        }
            // observeForever is not tied to a lifecycle, so the observer stays active until
            // removeObserver is called explicitly.
            LiveDataBus.getSInstance().with("onConnectSuccess").observeForever(connectSuccess!!)
        }
        // Password rooms get FLAG_SECURE on the live activity window from the start; push 600 can
        // turn it on or off later.
        recordSet(LiveRoomManager.instance.roomInfo?.isPasswordRoom == true)
        LiveRoomManager.instance.roomInfo?.let {
            // The SDK owner switches between RTC and CDN based on the room's types. Only audience
            // members set up the paid-room handling, using the room's paymentMode.
            LiveSdkOwnerManager.instance.setLiveMode(it.rtcType, it.cdnType)
            if (!LiveRoomManager.instance.isAnchor) LiveChargeRoomManager.instance.initAudienceChargeRoom(it.paymentMode)
        }
    }

    /**
     * Fetches the current marry-room round and seats and applies them through applyMarryInfo, the
     * same path the 549 push uses. Errors are ignored, so local state stays as it was until the
     * next push or reconnect resync. The request is bound to a lifecycle through
     * RxUtil.bindLifecycle.
     */
    private fun asyncLiveInfo() {
        if (LiveRoomManager.instance.isVoiceMarryRoom) {
            LiveApi.instance.marryGetInfo(LiveRoomManager.instance.roomId)?.`as`(RxUtil.bindLifecycle())
                ?.subscribe(object : HttpObserver<MarryPollingInfoNotice>() {
                    override fun onSuccess(resultBean: MarryPollingInfoNotice?) {
                        applyMarryInfo(resultBean)
                    }

                    override fun onError(e: HttpErrorException?) {}
                })
        }
    }

    /** Applies the round's state and seats, as marryGetInfo answers them and the 549 push carries them. */
    private fun applyMarryInfo(resultBean: MarryPollingInfoNotice?) {
        // Nothing is applied outside a marry room, or when the answer or its heartbeatProcessInfo
        // is missing. That keeps the !! on the next lines from throwing.
        if (resultBean == null || !LiveRoomManager.instance.isVoiceMarryRoom || resultBean.heartbeatProcessInfo == null) {
            return
        }
        // The round state comes from processMark and is set before the MVP and seats are handled.
        LiveVoiceMarryManager.instance.currState =
            resultBean.heartbeatProcessInfo!!.processMark
        if (resultBean.heartbeatProcessInfo != null) {
            setMvpInfo(resultBean.heartbeatProcessInfo!!)
        }

        // Merges the server's seat list with the local one; lianmaiList!! throws if the list is
        // absent. For each server entry, the matching local entry's filter, hat level, publish
        // flag and MVP mark are carried over. Heart rate is taken from whichever side has the
        // newer update time. Example: local 50 at time 200 and server 40 at time 150 keeps 50 and
        // 200; a server time of 250 would keep 40.
        for (bean in resultBean.lianmaiList!!) {
            for (localBean in LiveVoiceLinkerManager.instance.linerList) {
                if (bean.userId == localBean.userId) {
                    bean.isFilter = localBean.isFilter
                    bean.hatLevel = localBean.hatLevel
                    bean.isPublish = localBean.isPublish
                    bean.mvpLocalMark = localBean.mvpLocalMark
                    if (localBean.heartRateLastUpdateTime > bean.heartRateLastUpdateTime) {
                        bean.heartRate = localBean.heartRate
                        bean.heartRateLastUpdateTime = localBean.heartRateLastUpdateTime
                    }
                    // Only the first local entry with that userId is merged.
                    break
                }
            }
        }

        // The merged server list replaces the local list, so seats missing from the answer
        // disappear locally.
        LiveVoiceLinkerManager.instance.linerList = resultBean.lianmaiList!!
        if (LiveRoomManager.instance.isVoiceMarryRoom) {
            // Hats are computed after the list is replaced, so they reflect the merged heart
            // rates. The view-facing refreshes run only while a view is attached.
            LiveVoiceMarryManager.instance.calculationHat()
            if (mView != null) {
                LiveVoiceMarryManager.instance.updateHeartbeatProcessInfo()
            }
        }
        if (mView != null) {
            LiveVoiceLinkerManager.instance.onLinkerChangerListener?.onChanger()
        }

        if (LiveVoiceMarryManager.instance.currState == LiveVoiceMarryManager.marryStep4State && mView != null) {
            LiveVoiceMarryManager.instance.currState = LiveVoiceMarryManager.marryStep4State
        }
    }

    /**
     * Has three paths. Without room info it only closes the live activity. The anchor goes through
     * finishLiveRequest, after a confirm dialog when isShowDialog is true. An audience member
     * calls destroyLiveRoom, which also closes the activity when isFinishActivity is true.
     */
    override fun finishLive(isShowDialog: Boolean, isFinishActivity: Boolean) {
        if (LiveRoomManager.instance.roomInfo == null) {
            ActivityManager.getInstance().finishActivity(LiveNewActivity::class.java)
            return
        }
        if (LiveRoomManager.instance.isAnchor) {
            if (isShowDialog) {
                // The context is cast to AppCompatActivity to reach its fragment manager. Only
                // clickType 1 goes on to end the live.
                DialogHelper.exitLiveRoomDialog((mView?.context as AppCompatActivity).supportFragmentManager) { clickType: Int ->
                    if (clickType == 1) {
                        finishLiveRequest()
                    }
                }
            } else {
                finishLiveRequest()
            }
        } else {
            destroyLiveRoom(isFinishActivity)
        }
    }

    /**
     * Ends the anchor's live at most once per 5-second window. Example: two taps 1 second apart
     * send one anchorFinish. The delayed reset clears the flag 5 seconds after the first request,
     * whether or not the answer has arrived.
     */
    private fun finishLiveRequest() {
        if (anchorFinishLive) {
            return
        }
        anchorFinishLive = true
        Handler(Looper.getMainLooper()).postDelayed({ anchorFinishLive = false }, 5000)
        // The room id is read once so the request and the finish dialog refer to the same room.
        // destroyLiveBusiness later clears LiveRoomManager.
        val roomId = LiveRoomManager.instance.infoRoomId
        LiveApi.instance.anchorFinish(roomId)
            .`as`(RxUtil.bindLifecycle())
            .subscribe(object : HttpObserver<Any>() {
                // Success and failure both show the anchor finish dialog and tear down the engine
                // and room state. Only failure also shows a toast and clears the guard at once.
                override fun onSuccess(result: Any?) {
                    anchorFinishLive = true
                    mView?.context?.let {
                        LiveAnchorFinishDialog.showDialog(it, roomId)
                    }
                    LiveEngine.instance.onDestroy()
                    destroyLiveBusiness(true)
                }

                override fun onError(e: HttpErrorException?) {
                    anchorFinishLive = false
                    ToastUtil.showMsg(e?.message)
                    mView?.context?.let {
                        LiveAnchorFinishDialog.showDialog(it, roomId)
                    }
                    LiveEngine.instance.onDestroy()
                    destroyLiveBusiness(true)
                }
            })
    }

    /**
     * Leaves the room as an audience member. userQuit reports sumTime multiplied by 1000, and its
     * result is ignored. The request is not bound to a lifecycle, so it can complete after the
     * activity is gone. The user then leaves the IM group and the last room id is reset to 0.
     */
    fun destroyLiveRoom(isExitActivity: Boolean = true) {
        LiveApi.instance.userQuit(
            LiveRoomManager.instance.infoRoomId,
            LiveStatisticsManager.instance.sumTime * 1000
        )
            .subscribe(object : HttpObserver<Any>() {
                override fun onSuccess(result: Any?) {
                }

                override fun onError(e: HttpErrorException?) {
                }
            })
        ImHelper.exitGroup(LiveRoomManager.instance.infoRoomId.toString(), null)
        UserUtil.setLastRoomId(0)
        // With isExitActivity true, statistics are released, the engine is destroyed and the live
        // activity is closed. With false, the room is torn down but the engine and activity
        // remain; the 213/521 audience path destroys the engine itself afterwards.
        if (isExitActivity) {
            LiveStatisticsManager.instance.release()
            destroyLiveBusiness(true)
            ActivityManager.getInstance().finishActivity(
                LiveNewActivity::class.java
            )
        } else {
            destroyLiveBusiness(false)
        }
    }

    /**
     * 销毁所有
     */
    private fun destroyLiveBusiness(isDestroyEngine: Boolean = false) {
        unregisterBus()
        mView?.mediaPlayerView?.destroy()
        LiveEngine.instance.leaveChannel()
        LiveEngine.instance.removeEventHandler(mView as? LiveVoiceFragment)
        LiveEngine.instance.removeAllEventHandler()
        if (isDestroyEngine) {
            LiveEngine.instance.onDestroy()
        }
        LiveRoomManager.instance.onDestroy()
        PhaseAssetManager.instance.destroy()
    }

    /***************************************************组件BUS事件接收配置  */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun baseChatEvent(bean: BaseChat) {
        dealImEvent(bean)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun chatMessageEvent(bean: ChatMessage) {
        dealChatMessage(bean)
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    fun chatMessageEvent(liveVolumeChatMessage: LiveVolumeChatMessage) {
        if (!LiveRoomManager.instance.isAnchor && !LiveVoiceLinkerManager.instance.isLinker) {
            val current =System.currentTimeMillis()
            if (current-lastUpdateVolumeTime<1500) {
                return
            }
            lastUpdateVolumeTime=current
            if (liveVolumeChatMessage.voiceArr == null || liveVolumeChatMessage.voiceArr!!.isEmpty()) {
                return
            }
            val speakers: MutableList<IRtcEngineEventHandler.AudioVolumeInfo> = ArrayList()
            for (audioVolumeInfo in liveVolumeChatMessage.voiceArr!!) {
                val voice = IRtcEngineEventHandler.AudioVolumeInfo()
                voice.uid = audioVolumeInfo.userId.toInt()
                voice.volume = audioVolumeInfo.voiceVolume
                speakers.add(voice)
            }
            LiveVoiceLinkerManager.instance.audioVolumeListener?.onAudioVolumeListener(
                speakers.toTypedArray()
            )
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun isLoginState(loginBus: UserLoginBus) {
        if (LiveRoomManager.instance.roomInfo == null || LiveRoomManager.instance.isVideoLive) {
            return
        }
        if (loginBus.isLogin) {
            userEnter()
        } else {
            destroyLiveRoom(true)
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onDelayCloseLive(bus: EventBusVo?) {
        // Only an EventBusVo of type 10001 closes the live, with no dialog and with the activity
        // finished.
        if (bus?.type == 10001) {
            finishLive(false,true)
        }
    }

    /**
     * Registers entry with the server, with the room password when one is set. subCode 1 continues
     * into the room. subCode 3 or 4 opens the password dialog. Any other subCode, and any network
     * error, leaves the room and closes the activity.
     */
    fun userEnter() {
        LiveApi.instance.userEnter(LiveRoomManager.instance.roomId, LiveRoomManager.instance.password)
                .`as`(RxUtil.bindLifecycle())
                .subscribe(object : HttpObserver<HttpResult<String>>() {

                    override fun onSuccess(result: HttpResult<String>) {
                        if (result.subCode == 1) {// 自己已是游客状态但仍在麦序列表中时，通知下麦
                            // linkerState 0 with the user's id still in the seat list leads to a
                            // mic-down request. The check runs inside the loop, so the request is
                            // sent once for each matching entry.
                            for (linerBean in LiveVoiceLinkerManager.instance.linerList) {
                                if (LiveVoiceLinkerManager.instance.linkerState == 0 && linerBean.userId == UserUtil.getUserId()) {
                                    LiveVoiceLianMaiHelper.voiceLianMaiDown(UserUtil.getUserId().toString(), null)
                                }
                            }
                            LiveStatisticsManager.instance.getFreeGiftInfo()// 获取免费礼物数据
                            LiveStatisticsManager.instance.startValidWatch(LiveRoomManager.instance.roomId)
                            // Only after the IM group is joined are the local entry and welcome
                            // messages added, through addLocalUserEnterMessage. On failure the
                            // toast shows the userEnter answer's msg, not the IM error
                            // description.
                            ImHelper.joinGroup(
                                LiveRoomManager.instance.roomId.toString(),
                                object : ImGroupCallBack {
                                    override fun onSuccess() {
                                        addLocalUserEnterMessage()
                                    }

                                    override fun onError(code: Int, desc: String?) {
                                        ToastUtil.showMsg(result.msg)
                                    }
                                }
                            )
                        } else if (result.subCode == 3 || result.subCode == 4) {// 弹出密码
                            LogUtil.i("psdDialog----", "userEnter 进入弹出的PsdRoomDialog")
                            // The dialog's callback calls userEnter again. A wrong password
                            // answers 3 or 4 again, which opens a new dialog.
                            psdDialog = PsdRoomDialog.showDialog(
                                    mView?.context,
                                    false
                            ) { userEnter() }
                        } else {// 异常
                            ToastUtil.showMsg(result.msg)
                            destroyLiveRoom(true)
                        }
                    }

                    override fun onError(e: HttpErrorException) {
                        destroyLiveRoom(true)
                    }
                })
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun maintainBus(maintainBus: MaintainBus) {
        if (!LiveRoomManager.instance.isVideoLive) {
            destroyLiveRoom(true)
        }
    }

    /***************************************************组件BUS事件接收配置 End */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun thousandScreenMsgBus(msgVo: ThousandMsgVo?) {
        // Hands thousand-screen messages straight to the public screen; without a view or screen
        // they are dropped.
        mView?.livePublicScreenView?.addThousandScreenMsg(msgVo)
    }

    /**
     * ***************************************IM逻辑处理
     *
     * @param baseChat IM 推送对象
     */
    private fun dealImEvent(baseChat: BaseChat) {
        if (LiveRoomManager.instance.isVideoLive || !LiveRoomManager.instance.isLiveRoom){
            return
        }
        if(baseChat.isGroupMessage && baseChat.userId!=LiveRoomManager.instance.roomId.toString()){
            //如果是群推送，但是不是当前房间
            return
        }
        when (baseChat.type) {
            201 -> {// 直播间 禁言 <访客,用户>
                // Mute and unmute toasts show only when both the user id and infoRoomId match; the
                // other cases in this method compare against roomId.
                val bean = JSON.parseObject(baseChat.data, ShutUpMsgVo::class.java)
                if (bean.userId == UserUtil.getUserId() && bean.roomId == LiveRoomManager.instance.infoRoomId) {// 用户禁言
                    ToastUtil.showMsg(com.live.voice_room.R.string.str_manager_shut_up)
                }
                return
            }
            202 -> {// 直播间 解除禁言 <访客,用户>
                val bean = JSON.parseObject(baseChat.data, ShutUpMsgVo::class.java)
                if (bean.userId == UserUtil.getUserId() && bean.roomId == LiveRoomManager.instance.infoRoomId) {// 用户解除禁言
                    ToastUtil.showMsg(com.live.voice_room.R.string.str_shut_up_remove)
                }
                return
            }
            213, 521 -> {// 直播关闭 <访客,用户>
                if (!LiveRoomManager.instance.isLiveRoom) {
                    return
                }
                // 主播收到 213 时，不在直播间则带着封禁信息重新进入直播间，否则发送粘性事件
                if (LiveRoomManager.instance.isAnchor && baseChat.type == 213) {
                    val liveBanIM = JSON.parseObject(baseChat.data, LiveBanIM::class.java)
                    if (!ActivityManager.getInstance().isExistActivity(LiveNewActivity::class.java)) {
                        LiveStartHelperNew.enterLiveActivity(
                            ActivityManager.getInstance().topActivity as Context,
                            LiveStartConfigBuilder().apply {
                                roomId = LiveRoomManager.instance.infoRoomId
                                roomInfo = LiveRoomManager.instance.roomInfo
                                this.liveBanIM = liveBanIM
                            }
                        )
                        return
                    } else {
                        EventBus.getDefault().postSticky(liveBanIM)
                    }
                }
                ActivityManager.getInstance().finishExcludeTagetActivityUp(LiveNewActivity::class.java)
                // The anchor ends the live through finishLive(false), with no confirm dialog. An
                // audience member sees the finish dialog, and the room is torn down with the
                // activity kept open. A visitor who is not logged in is then prompted to log in
                // once their watch time reaches the visitor limit: values 3 and 3 prompt, 2 and 3
                // do not.
                if (LiveRoomManager.instance.isAnchor) {
                    finishLive(false)
                } else {
                    val mContext = mView?.context
                    mContext?.let {
                        LiveAudienceFinishDialog.showDialog(it)
                    }
                    destroyLiveRoom(false)
                    LiveEngine.instance.onDestroy()
                    if (!UserUtil.isLogin()) {
                        if (UserUtil.getLookLiveTimeOneMinute() >= LiveStatisticsManager.instance.getVisitorTime()) {
                            UserUtil.showLoginDialogOrGoAct()
                        }
                    }
                }
                return
            }
            245 -> {// 被设为管理员
                // Manager status applies only when both the user and roomId match. Gaining it
                // shows a queue count of 0, and losing it restores the count from roomInfo, or 0
                // when there is no room info.
                val bean = JSON.parseObject(baseChat.data, ControlNotice::class.java)
                if (bean.userId == UserUtil.getUserId() && bean.roomId == LiveRoomManager.instance.roomId) {
                    LiveRoomManager.instance.isManager = true
                    mView?.updateMaixuPersonNum(0)
                    mView?.isManagerUpdate(true)
                    ToastUtil.showMsg(mView?.context?.getString(com.live.voice_room.R.string.you_already_add_control_list))
                }
                return
            }
            246 -> {// 被取消管理员
                val bean = JSON.parseObject(baseChat.data, ControlNotice::class.java)
                if (bean.userId == UserUtil.getUserId() && bean.roomId == LiveRoomManager.instance.roomId) {
                    LiveRoomManager.instance.isManager = false
                    mView?.updateMaixuPersonNum(LiveRoomManager.instance.roomInfo?.maixuPersonNum ?: 0)
                    mView?.isManagerUpdate(false)
                    ToastUtil.showMsg(mView?.context?.getString(com.live.voice_room.R.string.you_already_remove_control_list))
                }
                return
            }
            274 -> {// 个性化信息更新
                // Personalized info is fetched again asynchronously. When it arrives, the anchor
                // refreshes the anchor panel and a linker refreshes the seat list; others change
                // nothing on screen.
                LiveRoomManager.instance.asyncUserPersonalizedInfo {
                    if (LiveRoomManager.instance.isAnchor) {
                        mView?.updateAnchorInfo()
                    } else if (LiveVoiceLinkerManager.instance.isLinker) {
                        LiveVoiceLinkerManager.instance.onLinkerChangerListener?.onChanger()
                    }
                }
            }
            279 -> {// 违规提醒
                // The violation dialog opens on whatever activity is on top, not only in the live
                // room.
                val mData = JSON.parseObject(baseChat.data, ViolateRuleVo::class.java)
                ViolateRuleDialog.showDialog(ActivityManager.getInstance().topActivity, mData)
            }
            501 -> {// 直播间 礼物 <用户>
                // A gift push updates several things in order: the gift animation, the broadcast
                // banner, the public screen or background buffer, the prank animation, marry-room
                // MVP data, charm and heart totals, and the whole-mic animation.
                val bean = JSON.parseObject(baseChat.data, GiftNotice::class.java)
                if (mView != null && mView!!.giftAnimationView != null) {
                    mView!!.giftAnimationView!!.showGiftAnimation(bean)
                }
                if (bean.isBroadcast == 1) {// 通知消息
                    if (mView != null && mView!!.giftAnimationView != null) {
                        mView!!.giftAnimationView!!.addNotifyMessage(bean)
                    }
                }
                // Routing used by many cases. With no public screen and not in video live, the
                // message is buffered in LiveVoiceBackGroundManager for a screen shown later. With
                // a screen it is added directly. In video live with no screen it is dropped.
                if (mView?.livePublicScreenView== null && !LiveRoomManager.instance.isVideoLive){
                    LiveVoiceBackGroundManager.instance.addGiftNoticeMessage(bean)
                }else{
                    if (mView?.livePublicScreenView !=null){
                        mView?.livePublicScreenView?.addGiftNoticeMessage(bean)
                    }
                }
                if (bean.isPrank == 1 && LiveRoomManager.instance.isVoiceLive) {// 恶搞礼物
                    JokeGiftAnim.instance.addAnim(
                        JokeGiftAnim.JokeItemObject(
                            bean.receiveUserId
                        )
                    )
                }
                // In marry rooms, a push that names an MVP replaces the MVP through setMvpInfo.
                // Without one, the locally held MVP is credited when it is the receiver. Here
                // currMvpInfo is also replaced by the push's process info.
                if (LiveRoomManager.instance.isVoiceMarryRoom && bean.heartbeatProcessInfo != null) {// 连麦婚恋专用
                    if (bean.heartbeatProcessInfo!!.heartbeatMvpInfo != null) {
                        setMvpInfo(bean.heartbeatProcessInfo!!)
                    } else {
                        val processInfo = LiveVoiceMarryManager.instance.heartbeatProcessInfo
                        // processInfo!! throws if no heartbeat process info is held. A gift to the
                        // current MVP adds its heart rate to the MVP's total and refreshes hats.
                        if (processInfo!!.heartbeatMvpInfo != null && processInfo.heartbeatMvpInfo!!.userId == bean.receiveUserId) {
                            processInfo.heartbeatMvpInfo!!.heartRateLastUpdateTime =
                                bean.heartRateLastUpdateTime
                            processInfo.heartbeatMvpInfo!!.heartRate =
                                processInfo.heartbeatMvpInfo!!.heartRate + bean.heartRate
                            LiveVoiceMarryManager.instance.calculationHat()
                        }
                        LiveVoiceMarryManager.instance.currMvpInfo = bean.heartbeatProcessInfo!!
                    }
                }

                // Single-target gift to the anchor. charmNum takes the server's absolute
                // receiveCharmNum, while heartRate is increased by the gift's heartRate. Example:
                // heart 30 plus 5 gives 35. The early return skips the per-linker loop and the
                // later listener call, so the listener is called here.
                if (bean.wholeWheatMark != 1) {// 单人礼物
                    if (bean.receiveUserId == LiveRoomManager.instance.roomInfo?.userId) {// 给主播送了礼物
                        LiveRoomManager.instance.roomInfo?.liveUserInfo?.charmNum = bean.receiveCharmNum
                        LiveRoomManager.instance.roomInfo?.liveUserInfo?.heartRate =
                            (LiveRoomManager.instance.roomInfo?.liveUserInfo?.heartRate
                                ?: 0) + bean.heartRate
                        mView?.updateAnchorInfo(
                            bean.receiveCharmNum,
                            LiveRoomManager.instance.roomInfo!!.liveUserInfo!!.heartRate
                        )
                        if (LiveVoiceLinkerManager.instance.onLinkerChangerListener != null) {
                            LiveVoiceLinkerManager.instance.onLinkerChangerListener!!.onChanger()
                        }
                        return
                    }
                    // 给麦上其他用户送了礼物
                    for (linkerBean in LiveVoiceLinkerManager.instance.linerList) {
                        if (linkerBean.userId == bean.receiveUserId) {
                            // A linker's heart rate changes only for a positive amount and a push
                            // newer than the linker's last update. This keeps a gift from counting
                            // twice once applyMarryInfo has brought newer data. Example: linker
                            // time 300 and gift time 280 leaves the linker unchanged.
                            if (bean.heartRate > 0 && linkerBean.heartRateLastUpdateTime < bean.heartRateLastUpdateTime) {
                                linkerBean.heartRate += bean.heartRate
                                linkerBean.heartRateLastUpdateTime = bean.heartRateLastUpdateTime
                            }
                            if (bean.heartRate > 0 && LiveRoomManager.instance.isVoiceMarryRoom) {
                                LiveVoiceMarryManager.instance.calculationHat()
                            }
                            break
                        }
                    }
                } else {// 全麦礼物
                    // Whole-mic gift. The anchor is credited only when the giver is not the
                    // anchor, with both heart rate and personalCharmNum added; for example, charm
                    // 100 plus 20 gives 120. Every linker except the giver then gets the heart
                    // rate, with the same freshness check as single gifts.
                    if (bean.giveUserId != LiveRoomManager.instance.anchorId) {// 非主播用户送的礼物
                        LiveRoomManager.instance.roomInfo?.liveUserInfo?.heartRate =
                            LiveRoomManager.instance.roomInfo?.liveUserInfo?.heartRate!! + bean.heartRate
                        LiveRoomManager.instance.roomInfo?.liveUserInfo?.charmNum =
                            LiveRoomManager.instance.roomInfo?.liveUserInfo?.charmNum!! + bean.personalCharmNum
                        mView?.updateAnchorInfo(
                            LiveRoomManager.instance.roomInfo?.liveUserInfo?.charmNum!!,
                            LiveRoomManager.instance.roomInfo?.liveUserInfo?.heartRate!!
                        )
                    }
                    for (linkerBean in LiveVoiceLinkerManager.instance.linerList) {
                        if (linkerBean.userId != bean.giveUserId) {// 不是当前送礼物用户，需要进行更新
                            if (bean.heartRate > 0 && linkerBean.heartRateLastUpdateTime < bean.heartRateLastUpdateTime) {
                                linkerBean.heartRate += bean.heartRate
                                linkerBean.heartRateLastUpdateTime = bean.heartRateLastUpdateTime
                            }
                        }
                    }
                    if (bean.heartRate > 0 && LiveRoomManager.instance.isVoiceMarryRoom) {
                        LiveVoiceMarryManager.instance.calculationHat()
                    }
                }
                if (LiveVoiceLinkerManager.instance.onLinkerChangerListener != null) {
                    LiveVoiceLinkerManager.instance.onLinkerChangerListener!!.onChanger()
                }
                // The whole-mic flight animation plays only while the live activity is resumed,
                // only for others' gifts, and never in marry step 4. Each 24dp icon starts 36dp
                // above the bottom edge and 36dp from the right edge, or from the left in RTL. The
                // current linker ids are passed along.
                if (bean.wholeWheatMark == 1 && LivePresenter.liveActivityIsResume) {
                    if (bean.giveUserId != UserUtil.getUserId()) {
                        if (LiveRoomManager.instance.isVoiceMarryRoom && LiveVoiceMarryManager.instance.currState==LiveVoiceMarryManager.marryStep4State){
                            return
                        }
                        WholeWheatGiftAnim.instance.addAnim(
                            WholeWheatGiftAnim.ItemObject(
                                WholeWheatGiftAnim.ItemView(
                                    ViewUtil.dip2px(24f),
                                    ViewUtil.dip2px(24f),
                                    bean.iconUrl,
                                    intArrayOf(
                                        if (RTLUtils.isRTL()) ViewUtil.dip2px(36f) else ViewUtil.getScreenWidth() - ViewUtil.dip2px(
                                            36f
                                        ), ViewUtil.getScreenHeight() - ViewUtil.dip2px(36f)
                                    )
                                ),
                                bean.giveUserId,
                                2f,
                                LiveVoiceLinkerManager.instance.currLinkerUserIds
                            )
                        )
                    }
                }
                return
            }
            502 -> {// 直播间 礼物连击 <用户>
                val bean = JSON.parseObject(baseChat.data, GiftNotice::class.java)
                // A combo push is forced to broadcast and only adds a banner. It does not touch
                // the public screen or any totals.
                bean.isBroadcast = 1
                if (mView == null || mView!!.giftAnimationView == null) {
                    return
                }
                mView!!.giftAnimationView!!.addNotifyMessage(bean)
                return
            }
            511 -> {// 用户进入 公屏展示 <访客,用户>
                // The user's own entry is skipped here; addLocalUserEnterMessage adds it after the
                // IM group is joined. Everyone else's entry goes to the public screen or buffer,
                // to audienceEnter, and to the entry animation.
                val bean = JSON.parseObject(baseChat.data, AudienceEnterNotice::class.java)
                if (bean.userId != UserUtil.getUserId()) {
                    if (mView?.livePublicScreenView== null && !LiveRoomManager.instance.isVideoLive){
                        LiveVoiceBackGroundManager.instance.addItemData(bean)
                    }else{
                        if (mView?.livePublicScreenView !=null){
                            mView?.livePublicScreenView?.setAdapterData(bean)
                        }
                    }
                    if (mView != null) {
                        mView!!.audienceEnter(bean)
                    }
                    if (mView == null || mView!!.giftAnimationView == null) {
                        return
                    }
                    mView!!.giftAnimationView!!.addEnterMessage(bean)
                }
                return
            }
            526 -> {// 连麦 通知 <用户>
                // Mic control from a manager. When it targets this user, the microphone and the
                // stream are switched together. Every client then records mikeStatus on the
                // matching seat. For the MVP seat (mvpLocalMark 1) the heartbeat panel is
                // refreshed; for other seats, the seat list.
                val bean = JSON.parseObject(baseChat.data, LianMaiNotice::class.java)
                if (bean.userId == UserUtil.getUserId()) {// 关麦接口
                    if (bean.isCloseMicro()) {
                        LiveSettingManager.instance.setMicroOpen(false) // 关闭自己麦克风
                        LiveVoiceLinkerManager.instance.closeLinker() // 关闭推流
                    } else {
                        LiveSettingManager.instance.setMicroOpen(true) // 打开自己麦克风
                        LiveVoiceLinkerManager.instance.openLinker()  // 打开推流
                    }
                    mView?.updateMicro()
                }
                for (marryLianmaiInfoBean in LiveVoiceMarryManager.instance.allLinkerAndMvpList) {
                    if (marryLianmaiInfoBean.userId == bean.userId) {
                        marryLianmaiInfoBean.controlLianmai = bean.mikeStatus
                        if (marryLianmaiInfoBean.mvpLocalMark == 1) {
                            LiveVoiceMarryManager.instance.updateHeartbeatProcessInfo()
                        } else {
                            if (LiveVoiceLinkerManager.instance.onLinkerChangerListener != null) {
                                LiveVoiceLinkerManager.instance.onLinkerChangerListener!!.onChanger()
                            }
                        }
                        break
                    }
                }
                return
            }

            531 -> {// 直播间信息 <用户> 主要接管直播间信息的修改
                // Room info updates apply only to the current roomId and need an attached view;
                // nothing is stored when the view is absent.
                val bean = JSON.parseObject(baseChat.data, RoomInfoNotice::class.java)
                if (bean.roomId == LiveRoomManager.instance.roomId) {
                    if (mView == null) {
                        return
                    }
                    mView!!.updateRoomInfo(bean)
                }
                return
            }
            541 -> {// 麦序上麦 通知 <用户>
                // The queue count is stored in roomInfo even without a view, so a view attached
                // later can read it.
                val bean = JSON.parseObject(baseChat.data, VoiceLianMaiNotice::class.java)
                LiveRoomManager.instance.roomInfo?.maixuPersonNum = bean.maixuPersonNum
                if (mView == null) {
                    return
                }
                mView!!.updateMaixuPersonNum(bean.maixuPersonNum)
                return
            }
            542 -> {// 麦序下麦 通知 <用户>
                // A user leaving the queue updates the count. When the user is this one,
                // linkerState goes back to 0 and the queue dialog is told to refresh.
                val bean = JSON.parseObject(baseChat.data, VoiceLianMaiNotice::class.java)

                var userId: Long? = null
                if (bean.userInfo != null) {
                    userId = bean.userInfo!!.userId
                }
                if (userId != null && userId == UserUtil.getUserId()) {
                    LiveVoiceLinkerManager.instance.setLinkerState(0)
                    EventBus.getDefault().post(LiveVoiceLianmaiListDialog.ShowLiveVoiceLianmaiListDialog(true))
                }
                LiveRoomManager.instance.roomInfo?.maixuPersonNum = bean.maixuPersonNum
                if (mView == null) {
                    return
                }
                mView!!.updateMaixuPersonNum(bean.maixuPersonNum)
                return
            }
            543 -> {// 麦序进出 通知 <用户>
                // Someone is placed on mic. For this user, the toast shows only when linkerState
                // was 0. The mic setting follows the push, the linker starts, and the stream is
                // closed again if the mic is meant to stay off. The seat is then added and the
                // count updated for everyone. A JokeUpdateIM with the room and user id is also
                // posted, the same event 544 and 608 produce.
                val bean = JSON.parseObject(baseChat.data, VoiceLianMaiNotice::class.java)
                if (bean.voiceLianmaiSimple?.userId == UserUtil.getUserId()) {
                    if (LiveVoiceLinkerManager.instance.linkerState == 0) {
                        ToastUtil.showMsgCenter(com.live.voice_room.R.string.manager_hold_you_linker)
                    }
                    LiveSettingManager.instance.setMicroOpen(bean.voiceLianmaiSimple?.isOpenMicro ?: false)
                    mView?.updateMicro()
                    LiveVoiceLinkerManager.instance.startVoiceLinker()
                    if (bean.voiceLianmaiSimple?.isOpenMicro == false) {//上麦后关麦
                        LiveVoiceLinkerManager.instance.closeLinker()
                    }
                    EventBus.getDefault().post(LiveVoiceLianmaiListDialog.ShowLiveVoiceLianmaiListDialog(true))
                    // topActivity!! throws when no activity is on top. Outside the live activity,
                    // juvenile restriction sends the user straight back down and returns before
                    // addLinker; otherwise a tip dialog opens.
                    val context = ActivityManager.getInstance().topActivity!!
                    if (context !is LiveNewActivity) {
                        if (UserUtil.isOpenJuvenileModeRestrict()) {//如果开启未成年模式，被抱上麦后直接下麦
                            LiveVoiceLianMaiHelper.voiceLianMaiDown(UserUtil.getUserId().toString(), null)
                            return
                        }
                        VoiceLianmaiTipDialog.show(ActivityManager.getInstance().topActivity as Context)
                    }
                }
                LiveVoiceLinkerManager.instance.addLinker(bean.voiceLianmaiSimple!!)
                LiveRoomManager.instance.roomInfo?.maixuPersonNum = bean.maixuPersonNum
                mView?.updateMaixuPersonNum(bean.maixuPersonNum)
                val jokeIM = JokeUpdateIM()
                jokeIM.roomId = bean.roomId
                jokeIM.userId =
                    bean.voiceLianmaiSimple?.userId ?: 0
                EventBus.getDefault().post(jokeIM)
                return
            }
            544 -> {// 麦序下线 通知 <用户>
                // Someone left the mic. For this user, a toast shows, linkerState becomes 0 and
                // the local link is brought down. The seat is then removed from the list for
                // everyone.
                val bean = JSON.parseObject(baseChat.data, VoiceLianMaiNotice::class.java)
                var userId: Long? = null
                if (bean.userInfo != null) {
                    userId = bean.userInfo!!.userId
                }
                if (userId != null && userId == UserUtil.getUserId()) {
                    ToastUtil.showMsg(LngStringUtil.getLngStr(com.live.voice_room.R.string.already_down_linker))
                    LiveVoiceLinkerManager.instance.setLinkerState(0)
                    LiveVoiceLinkerManager.instance.downLinker()
                }
                LiveVoiceLinkerManager.instance.removeLinker(userId.toString())
                // Marry rooms also fix up the MVP. When the leaving user is the current MVP, their
                // id is kept and mvpDownloadLinker runs. Hats, seats and the heartbeat panel are
                // then refreshed. Only an MVP departure triggers a server resync, because
                // mvpUserId otherwise stays 0 and cannot equal a real userId.
                if (LiveRoomManager.instance.isVoiceMarryRoom) {
                    var mvpUserId: Long = 0
                    if (LiveVoiceMarryManager.instance.heartbeatProcessInfo != null
                        && LiveVoiceMarryManager.instance.heartbeatProcessInfo!!.heartbeatMvpInfo != null
                        && LiveVoiceMarryManager.instance.heartbeatProcessInfo!!.heartbeatMvpInfo!!.userId == userId
                    ) {
                        mvpUserId = LiveVoiceMarryManager.instance.heartbeatProcessInfo!!.heartbeatMvpInfo!!
                            .userId
                        LiveVoiceMarryManager.instance.mvpDownloadLinker()
                    }
                    LiveVoiceMarryManager.instance.calculationHat()
                    if (LiveVoiceLinkerManager.instance.onLinkerChangerListener != null) {
                        LiveVoiceLinkerManager.instance.onLinkerChangerListener!!.onChanger()
                    }
                    LiveVoiceMarryManager.instance.updateHeartbeatProcessInfo()
                    if (LiveVoiceMarryManager.instance.currState==LiveVoiceMarryManager.marryStep4State) {
                        LiveVoiceMarryManager.instance.currState = LiveVoiceMarryManager.marryStep4State
                    }
                    // mvp 下麦后重新同步房间信息
                    if (userId != null && userId == mvpUserId) {
                        asyncLiveInfo()
                    }
                }
                val jokeIM = JokeUpdateIM()
                jokeIM.roomId =
                    bean.roomId
                jokeIM.userId = bean.userInfo?.userId ?: 0
                EventBus.getDefault().post(jokeIM)
                return
            }
            545 -> {// 麦序退出 通知 <用户>
                // A user still queuing (linkerState 1) only resets to 0 and returns, without
                // clearing the count. In every other case the queue count goes to 0.
                if (LiveVoiceLinkerManager.instance.linkerState == 1) {// 自己立即结束排麦
                    LiveVoiceLinkerManager.instance.setLinkerState(0)
                    return
                }
                LiveRoomManager.instance.roomInfo?.maixuPersonNum = 0
                if (mView == null) {
                    return
                }
                mView!!.updateMaixuPersonNum(0)
                return
            }
            546 -> {// 修改公告 通知 <用户>
                // Only the stored announcement changes, and only for the current room; the view is
                // not refreshed.
                val bean = JSON.parseObject(baseChat.data, UpdateRoomInfoNotice::class.java)
                if (bean.roomId != LiveRoomManager.instance.roomId) {
                    return
                }
                LiveRoomManager.instance.roomInfo?.announcement =
                    bean.announcement
                return
            }
            547 -> {//修改直播间名字 通知 <用户>
                // The new room name is stored, then shown on the title when a view is attached.
                val bean = JSON.parseObject(baseChat.data, UpdateRoomInfoNotice::class.java)
                if (bean.roomId != LiveRoomManager.instance.roomId) {
                    return
                }
                LiveRoomManager.instance.roomInfo?.roomName =
                    bean.roomName
                if (mView == null) {
                    return
                }
                mView!!.updateRoomTitleInfo(bean.roomName)
                return
            }
            548 -> {// 麦序列表 更改 通知 <用户>
                // Unlike applyMarryInfo, the full list is replaced without merging local fields or
                // heart rates. roomInfo receives the same list object.
                val linerList =
                    JSON.parseArray(baseChat.data, VoiceLianmaiBean::class.java)
                LiveVoiceLinkerManager.instance.linerList = linerList
                LiveRoomManager.instance.roomInfo?.voiceLiveLianmaiSimples = linerList
                if (LiveRoomManager.instance.isVoiceMarryRoom) {
                    LiveVoiceMarryManager.instance.calculationHat()
                }
                if (LiveVoiceLinkerManager.instance.onLinkerChangerListener == null) {
                    return
                }
                LiveVoiceLinkerManager.instance.onLinkerChangerListener!!.onChanger()
                return
            }
            549 -> {// 心动环节信息 通知 <用户>
                // The heartbeat round push uses the same merge as the marryGetInfo answer.
                applyMarryInfo(JSON.parseObject(baseChat.data, MarryPollingInfoNotice::class.java))
                return
            }
            551 -> {// 添加守护 通知 <用户>
                // Guard purchase. For this user, the room medal gets guard status "1" with the
                // push's expiry and icon; a Medal is created if none exists. roomInfo!! throws
                // without room info. For the room's anchor, anchorHeartRate is added to the stored
                // total, while anchorCharmNum is passed to the view only and not stored.
                val bean = JSON.parseObject(baseChat.data, GuardNotice::class.java)
                if (bean.userId == UserUtil.getUserId()) {
                    var medal = LiveRoomManager.instance.roomInfo!!.userMedal
                    if (medal == null) {
                        medal = Medal()
                    }
                    medal.guarStatus = "1"
                    medal.guarExpireTime = bean.expireTime
                    medal.guarIcon = bean.icon
                    LiveRoomManager.instance.roomInfo!!.userMedal = medal
                }
                if (bean.anchorUserId == LiveRoomManager.instance.anchorId) {
                    LiveRoomManager.instance.roomInfo?.liveUserInfo?.heartRate =
                        LiveRoomManager.instance.roomInfo?.liveUserInfo?.heartRate!! + bean.anchorHeartRate
                    if (mView != null) {
                        mView!!.updateAnchorInfo(
                            bean.anchorCharmNum,
                            LiveRoomManager.instance.roomInfo?.liveUserInfo!!.heartRate
                        )
                    }
                }
                if (mView?.livePublicScreenView== null && !LiveRoomManager.instance.isVideoLive){
                    LiveVoiceBackGroundManager.instance.addGuardianNotice(bean)
                }else{
                    if (mView?.livePublicScreenView !=null) {
                        mView?.livePublicScreenView?.setAdapterData(bean)
                    }
                }
                if (LiveRoomManager.instance.isVoiceMarryRoom && bean.heartbeatProcessInfo != null) {
                    setMvpInfo(bean.heartbeatProcessInfo!!)
                    LiveVoiceMarryManager.instance.calculationHat()
                }
                return
            }
            552 -> {
                // Marry rooms only. Each entry in allLinkerAndMvpList that matches incomeUserId
                // and is older than the push gets the heart rate added. The seat list is
                // refreshed, and the MVP and hats are updated when the push carries process info.
                if (!LiveRoomManager.instance.isVoiceMarryRoom) {
                    return
                }
                val bean = JSON.parseObject(baseChat.data, OpenNobleMarryNotice::class.java)
                val list = LiveVoiceMarryManager.instance.allLinkerAndMvpList
                for (marryLianmaiInfoBean in list) {
                    if (marryLianmaiInfoBean.userId == bean.incomeUserId && marryLianmaiInfoBean.heartRateLastUpdateTime < bean.heartRateLastUpdateTime) {
                        marryLianmaiInfoBean.heartRate += bean.heartRate
                    }
                }

                if (LiveVoiceLinkerManager.instance.onLinkerChangerListener != null) {
                    LiveVoiceLinkerManager.instance.onLinkerChangerListener!!.onChanger()
                }
                if (bean.heartbeatProcessInfo != null) {
                    setMvpInfo(bean.heartbeatProcessInfo!!)
                    LiveVoiceMarryManager.instance.calculationHat()
                }
                return
            }
            555 -> {// 爱心中奖通知 <用户>
                // A love win always goes to the screen or buffer, and also gets a banner when a
                // screen exists and showType is not 1. When the winner is this user, their wealth
                // level is updated in all cases.
                val loveWinNotice = JSON.parseObject(baseChat.data, LoveWinNotice::class.java)
                if (mView?.livePublicScreenView== null && !LiveRoomManager.instance.isVideoLive){
                    LiveVoiceBackGroundManager.instance.addLoveWinMessage(loveWinNotice)
                }else{
                    if (mView?.livePublicScreenView !=null) {
                        mView?.livePublicScreenView?.setAdapterData(loveWinNotice)
                    }
                    if (loveWinNotice.showType != 1) {
                        if (mView != null && mView!!.giftAnimationView != null) {
                            mView!!.giftAnimationView!!.addNotifyMessage(loveWinNotice)
                        }
                    }
                }
                if (loveWinNotice.userInfo != null && loveWinNotice.userInfo!!.userId == UserUtil.getUserId()) {
                    UserUtil.updateUserWealLevel(loveWinNotice.userInfo!!.wealthLevel)
                }
                return
            }
            556 -> {// 锦鲤中奖通知 <用户>
                // A koi win gets a banner only when a screen exists and bigGift or largeIs is 1.
                // The winner's wealth level is updated as in 555.
                val koiWinNotice = JSON.parseObject(baseChat.data, KoiWinNotice::class.java)
                if (mView?.livePublicScreenView== null && !LiveRoomManager.instance.isVideoLive){
                    LiveVoiceBackGroundManager.instance.addKoiWinMessage(koiWinNotice)
                }else{
                    if (mView?.livePublicScreenView !=null) {
                        mView?.livePublicScreenView?.setAdapterData(koiWinNotice)
                    }
                    if ((koiWinNotice.bigGift == 1) || koiWinNotice.largeIs == 1) {
                        if (mView != null && mView!!.giftAnimationView != null) {
                            mView!!.giftAnimationView!!.addNotifyMessage(koiWinNotice)
                        }
                    }
                }
                if (koiWinNotice.userInfo != null && koiWinNotice.userInfo!!.userId == UserUtil.getUserId()) {
                    UserUtil.updateUserWealLevel(koiWinNotice.userInfo!!.wealthLevel)
                }
                return
            }
            557 -> {// 锦鲤连击通知 <用户>
                // Koi combo pushes from other rooms are ignored.
                val koiMultipleNotice = JSON.parseObject(baseChat.data, KoiMultipleNotice::class.java)
                if (koiMultipleNotice.roomId == LiveRoomManager.instance.roomId) {// 只处理当前房间
                    if (mView?.livePublicScreenView== null && !LiveRoomManager.instance.isVideoLive){
                        LiveVoiceBackGroundManager.instance.addKoiMultipleMessage(koiMultipleNotice)
                    }else{
                        if (mView?.livePublicScreenView !=null) {
                            mView?.livePublicScreenView?.setAdapterData(koiMultipleNotice)
                        }
                    }
                }
                return
            }
            558 -> {// 红包 通知 <用户>
                // Unlike the other routed cases, a packet is buffered whenever there is no public
                // screen, in video live too. The receiver also gets the packet list with gift and
                // diamond counts.
                val packetNotice = JSON.parseObject(baseChat.data, PacketNotice::class.java)
                if (mView?.livePublicScreenView == null) {
                    LiveVoiceBackGroundManager.instance.addPacketMessage(packetNotice)
                } else {
                    mView?.livePublicScreenView?.setAdapterData(packetNotice)
                }
                if (packetNotice.receiveUserInfo?.userId == UserUtil.getUserId()) {
                    mView?.getPacketWheel()?.showPacketList(packetNotice.giftRedPacketNum, packetNotice.diamondRedPacketNum)
                }
                return
            }
            559 -> {// 重置 通知 <用户>
                // Reset sets the anchor's heart rate and every seat's heart rate to 0, then
                // redraws the anchor panel and the seat list.
                if (LiveRoomManager.instance.roomInfo == null) {
                    return
                }
                LiveRoomManager.instance.roomInfo?.liveUserInfo?.heartRate = 0
                mView?.updateAnchorInfo(
                    -1,
                    if (LiveRoomManager.instance.roomInfo?.liveUserInfo == null) 0 else LiveRoomManager.instance.roomInfo?.liveUserInfo!!.heartRate
                )
                for (linerBean in LiveVoiceLinkerManager.instance.linerList) {
                    linerBean.heartRate = 0
                }
                if (LiveVoiceLinkerManager.instance.onLinkerChangerListener == null) {
                    return
                }
                LiveVoiceLinkerManager.instance.onLinkerChangerListener!!.onChanger()
                return
            }
            560 -> {// 贵族开通通知 <用户>
                // A noble purchase shows a banner when promotionNoticeStatus is 1. If the buyer is
                // the anchor, the anchor's noble data is updated and the case returns; otherwise
                // the first seat with the buyer's id is updated.
                val roomNoble = JSON.parseObject(baseChat.data, OpenNobleNotice::class.java)
                val nobleConfig = roomNoble.nobleConfig
                if (nobleConfig?.promotionNoticeStatus != null && nobleConfig.promotionNoticeStatus == 1) {
                    if (mView != null && mView!!.giftAnimationView != null) {
                        mView!!.giftAnimationView!!.addNotifyMessage(roomNoble)
                    }
                }
                val liveAnchorInfo = LiveRoomManager.instance.roomInfo?.liveUserInfo
                val userId = roomNoble.userId
                if (liveAnchorInfo?.userId == userId) {
                    liveAnchorInfo.nobleType = roomNoble.nobleType
                    liveAnchorInfo.nobleConfig = roomNoble.nobleConfig
                    mView?.updateAnchorInfo()
                    return
                }
                for (linerBean in LiveVoiceLinkerManager.instance.linerList) {
                    if (linerBean.userId == roomNoble.userId) {
                        linerBean.nobleType = roomNoble.nobleType
                        linerBean.nobleConfig = roomNoble.nobleConfig
                        if (LiveVoiceLinkerManager.instance.onLinkerChangerListener != null) {
                            LiveVoiceLinkerManager.instance.onLinkerChangerListener!!.onChanger()
                        }
                        break
                    }
                }
                return
            }
            561 -> {// 贵族到期后逻辑关闭通知 <用户>
                // Noble expiry affects only this user. It turns off mystery mode and announces
                // that through MysteryManStatusVo, then stores the new noble types. A config in
                // the push replaces the room's config; without one, the existing config is marked
                // invalid.
                val roomNobleNotice = JSON.parseObject(baseChat.data, ExpiredNobleNotice::class.java)
                if (roomNobleNotice.userId == UserUtil.getUserId()) {
                    UserUtil.setOpenMysteryManStatus(false)
                    EventBus.getDefault().post(MysteryManStatusVo(false))
                    val nowNobleType = roomNobleNotice.nobleType
                    UserUtil.setNobleType(nowNobleType)
                    UserUtil.setNobleOpenType(roomNobleNotice.nobleOpenType)
                    if (LiveRoomManager.instance.roomInfo != null) {
                        LiveRoomManager.instance.roomInfo?.nobleType = nowNobleType
                    }
                    if (roomNobleNotice.nobleConfig != null) {//有权益
                        LiveRoomManager.instance.roomInfo?.nobleConfig = roomNobleNotice.nobleConfig
                    } else if (LiveRoomManager.instance.roomInfo != null) {
                        LiveRoomManager.instance.roomInfo?.nobleConfig?.setInvalid()
                    }
                }
                return
            }
            562 -> {// 贵族开通成功通知 <用户>
                // When the buyer is this user, the user and room noble data, the diamond balance
                // and five privilege flags in SharedPreferences are all updated from the push. The
                // buyer's seat, if any, is updated for everyone.
                val openNobleNotice = JSON.parseObject(baseChat.data, OpenNobleNotice::class.java)
                if (openNobleNotice.userId ==UserUtil.getUserId()) {
                    UserUtil.setNobleType(openNobleNotice.nobleType)
                    UserUtil.setNobleOpenType(openNobleNotice.nobleOpenType.toInt())
                    if (LiveRoomManager.instance.roomInfo != null) {
                        LiveRoomManager.instance.roomInfo?.nobleType = openNobleNotice.nobleType
                    }
                    if (LiveRoomManager.instance.roomInfo != null) {
                        LiveRoomManager.instance.roomInfo?.nobleConfig = openNobleNotice.nobleConfig
                    }
                    UserUtil.setUserMasonryBalance(openNobleNotice.userInfo?.diamondAalance!!)
                    SharedPreUtils.getInstance()
                        .putInt("medalStatus", openNobleNotice.nobleConfig?.medalStatus!!)
                    SharedPreUtils.getInstance()
                        .putInt(
                            "approachStatus",
                            openNobleNotice.nobleConfig?.approachStatus!!
                        )
                    SharedPreUtils.getInstance().putInt("vipStatus", openNobleNotice.nobleConfig?.vipStatus!!)
                    SharedPreUtils.getInstance()
                        .putInt(
                            "bubbleStatus",
                            openNobleNotice.nobleConfig?.bubbleStatus!!
                        )
                    SharedPreUtils.getInstance()
                        .putInt(
                            "headimgStatus",
                            openNobleNotice.nobleConfig?.headimgStatus!!
                        )
                }

                for (linerBean in LiveVoiceLinkerManager.instance.linerList) {
                    if (linerBean.userId == openNobleNotice.userId) {
                        linerBean.nobleType = openNobleNotice.nobleType
                        linerBean.nobleConfig = openNobleNotice.nobleConfig
                        if (LiveVoiceLinkerManager.instance.onLinkerChangerListener != null) {
                            LiveVoiceLinkerManager.instance.onLinkerChangerListener!!.onChanger()
                        }
                        break
                    }
                }
                return
            }
            563 -> {// 等级变更 通知 与 作用于当前用户的通知 <用户>
                // For this user, all levels are stored. broadcastType 1 goes to the screen and a
                // banner, 2 to the screen only, and 3 to a banner only; 0 or lower shows nothing.
                val levelUpNotice = JSON.parseObject(baseChat.data, LevelUpNotice::class.java)
                if (levelUpNotice != null && levelUpNotice.userId == UserUtil.getUserId()) {
                    UserUtil.updateUserLevel(
                        levelUpNotice.platformLevel,
                        levelUpNotice.wealthNum,
                        levelUpNotice.wealthLevel,
                        levelUpNotice.charmNum,
                        levelUpNotice.charmLevel
                    )
                }
                if (levelUpNotice != null && levelUpNotice.broadcastType > 0) {
                    if (levelUpNotice.broadcastType == 1) {
                        if (mView?.livePublicScreenView== null && !LiveRoomManager.instance.isVideoLive){
                            LiveVoiceBackGroundManager.instance.addLevelUpMessage(levelUpNotice)
                        }else{
                            if (mView?.livePublicScreenView !=null) {
                                mView?.livePublicScreenView?.setAdapterData(levelUpNotice)
                            }}
                        mView?.giftAnimationView?.addNotifyMessage(levelUpNotice)
                    } else if (levelUpNotice.broadcastType == 2) {
                        if (mView?.livePublicScreenView== null && !LiveRoomManager.instance.isVideoLive){
                            LiveVoiceBackGroundManager.instance.addLevelUpMessage(levelUpNotice)
                        }else{
                            if (mView?.livePublicScreenView !=null) {
                                mView?.livePublicScreenView?.setAdapterData(levelUpNotice)
                            }}
                    } else if (levelUpNotice.broadcastType == 3) {
                        mView?.giftAnimationView?.addNotifyMessage(levelUpNotice)
                    }
                }
                return
            }
            564 -> {
                // For the room's anchor, 564 sets the number id and its icon.
                val bean = JSON.parseObject(baseChat.data, LiangNotice::class.java)
                if (bean.userId == LiveRoomManager.instance.anchorId && LiveRoomManager.instance.roomInfo != null) {
                    LiveRoomManager.instance.roomInfo?.liveUserInfo?.numId = bean.numId
                    LiveRoomManager.instance.roomInfo?.liveUserInfo?.liangTypeIcon = bean.liangTypeIcon
                    mView?.updateAnchorLiangNumInfo()
                }
                return
            }
            565 -> {
                // For the room's anchor, 565 sets the number id and clears the icon to an empty
                // string.
                val bean = JSON.parseObject(baseChat.data, LiangNotice::class.java)
                if (bean.userId == LiveRoomManager.instance.anchorId && LiveRoomManager.instance.roomInfo != null) {
                    LiveRoomManager.instance.roomInfo?.liveUserInfo?.numId = bean.numId
                    LiveRoomManager.instance.roomInfo?.liveUserInfo?.liangTypeIcon = ""
                    mView?.updateAnchorLiangNumInfo()
                }
                return
            }
            574 -> {
                // The anchor's info is replaced whole. When the anchor is this user, it is also
                // refreshed through asyncAnchorInfo.
                val bean = JSON.parseObject(baseChat.data, LiveAnchorInfo::class.java)
                if (LiveRoomManager.instance.roomInfo != null) {
                    LiveRoomManager.instance.roomInfo?.liveUserInfo = bean
                }
                if (bean.userId == UserUtil.getUserId()) {
                    LiveRoomManager.instance.roomInfo?.asyncAnchorInfo()
                }
                if (mView == null) {
                    return
                }
                mView!!.updateAnchorInfo()
            }
            577 -> { //抱人换坑,非本坑内用户接收
                // The moved user ignores this push. Everyone else moves the first seat that
                // matches both the old seatNum and the userId to upSeatNum.
                val bean = JSON.parseObject(baseChat.data, MarrySeatChangerNotice::class.java)
                if (bean.userId == UserUtil.getUserId()) {
                    return
                }
                for (linerBean in LiveVoiceLinkerManager.instance.linerList) {
                    if (linerBean.seatNum == bean.seatNum && linerBean.userId == bean.userId) {
                        linerBean.seatNum = bean.upSeatNum
                        if (LiveVoiceLinkerManager.instance.onLinkerChangerListener == null) {
                            return
                        }
                        LiveVoiceLinkerManager.instance.onLinkerChangerListener!!.onChanger()
                        return
                    }
                }
                return
            }
            578 -> {// two who picked each other, revealed by the host
                JoinHandsSucDialog.showDialog(mView?.context, JSON.parseObject(baseChat.data, MarryPairNotice::class.java))
                return
            }
            580 -> {
                val bean = JSON.parseObject(baseChat.data, AttentionAnchorNotice::class.java)
                if (mView?.livePublicScreenView== null && !LiveRoomManager.instance.isVideoLive){
                    LiveVoiceBackGroundManager.instance.addAttentionMsg(bean)
                }else{
                    if (mView?.livePublicScreenView !=null) {
                        mView?.livePublicScreenView?.setAdapterData(bean)
                    }
                }
                return
            }
            593 -> {
                // Dropped only when all three hold: levelMark is non-zero, the push is for this
                // room, and this user is the anchor. Every other combination shows the banner.
                val grandNotice = JSON.parseObject(baseChat.data, GrandNotice::class.java)
                if (grandNotice.levelMark != 0 && grandNotice.roomId == LiveRoomManager.instance.roomId && LiveRoomManager.instance.isAnchor) {
                    return
                }
                mView?.giftAnimationView?.addNotifyMessage(grandNotice)
            }
            595 -> {
                // userId is a list of id strings, each parsed with toLong. Every listed user gets
                // the same amounts. The anchor gets charmNum and heartRate added; each matching
                // seat gets heartRate added and its update time set, with no freshness check.
                // Example: ids 7 and 9 with heartRate 5 add 5 to each. Hats and the seat list are
                // refreshed once after the loop.
                val bean = JSON.parseObject(baseChat.data, UpdateHeartRateNotify::class.java)
                if (bean.userId == null || bean.userId!!.isEmpty()) {
                    return
                }
                for (userId in bean.userId!!) {
                    val id = userId.toLong()
                    if (id == LiveRoomManager.instance.anchorId) {
                        LiveRoomManager.instance.roomInfo?.liveUserInfo?.charmNum =
                            (LiveRoomManager.instance.roomInfo?.liveUserInfo?.charmNum ?: 0) + bean.charmNum
                        LiveRoomManager.instance.roomInfo?.liveUserInfo?.heartRate =
                            (LiveRoomManager.instance.roomInfo?.liveUserInfo?.heartRate ?: 0) + bean.heartRate
                        if (mView != null) {
                            mView!!.updateAnchorInfo(LiveRoomManager.instance.roomInfo?.liveUserInfo?.charmNum ?: 0,
                                LiveRoomManager.instance.roomInfo?.liveUserInfo?.heartRate ?: 0)
                        }
                    }
                    for (linker in LiveVoiceLinkerManager.instance.linerList) {
                        if (linker.userId == id) {
                            linker.heartRate += bean.heartRate
                            linker.heartRateLastUpdateTime = bean.heartRateLastUpdateTime
                        }
                    }
                    if (LiveRoomManager.instance.isVoiceMarryRoom && LiveVoiceMarryManager.instance.heartbeatProcessInfo!=null) {
                        if (LiveVoiceMarryManager.instance.heartbeatProcessInfo!!.heartbeatMvpInfo != null) {
                            if (LiveVoiceMarryManager.instance.heartbeatProcessInfo!!.heartbeatMvpInfo!!.userId == id) {
                                LiveVoiceMarryManager.instance.updateHeartbeatProcessInfo()
                            }

                        }
                    }
                }
                if (LiveRoomManager.instance.isVoiceMarryRoom) {
                    LiveVoiceMarryManager.instance.calculationHat()
                }
                if (LiveVoiceLinkerManager.instance.onLinkerChangerListener == null) {
                    return
                }
                LiveVoiceLinkerManager.instance.onLinkerChangerListener!!.onChanger()
            }

            596 -> {// 游客收到切换列表
                // The anchor ignores the switch list; audience members pass it to
                // LiveSwitchManager.
                if (LiveRoomManager.instance.isAnchor) {
                    return
                }
                LiveSwitchManager.instance
                    .switchHandoverList(JSON.parseObject(baseChat.data, LiveHandoverList::class.java))
                return
            }
            597 -> {// 千屏礼物
                // Thousand-screen gifts need an attached view with a public screen; otherwise they
                // are dropped.
                val bean = JSON.parseObject(baseChat.data, ThousandMsgVo::class.java)
                if (mView != null) {
                    if (mView!!.livePublicScreenView != null) {
                        mView!!.livePublicScreenView!!.addThousandMsg(bean)
                    }
                }
                return
            }
            598 -> {// 封面审核结果
                // Cover review results count only for the current anchor. getInt and getString
                // throw a JSONException when a key is missing. The cover changes only when
                // attribution matches the room, status is 1 and the image URL is not empty.
                if (TextUtils.isEmpty(baseChat.data)) {
                    return
                }
                if (baseChat.userId != LiveRoomManager.instance.currAnchorId.toString()) {
                    return
                }
                val jsonObject = JSONObject(baseChat.data!!)
                val status = jsonObject.getInt("status")
                jsonObject.getString("message")
                val uploadCoverImg = jsonObject.getString("uploadCoverImg")
                val attribution = jsonObject.getInt("attribution")
                if (LiveRoomManager.instance.roomInfo?.roomAttribution == attribution && status == 1
                    && !TextUtils.isEmpty(uploadCoverImg)) {
                    LiveRoomManager.instance.roomInfo?.coverImg = uploadCoverImg
                }
            }
            600 -> {
                val bean = JSON.parseObject(baseChat.data, LiveRecordMsgVo::class.java)
                // supportScreen 2 turns FLAG_SECURE on and sets password to "true". 1 turns it off
                // and sets password to "". Any other value turns it off and leaves password as it
                // was.
                recordSet(if (bean.supportScreen == 2) true else false)
                if (bean.supportScreen == 2) {
                    LiveRoomManager.instance.roomInfo?.password = "true"
                } else if (bean.supportScreen == 1) {
                    LiveRoomManager.instance.roomInfo?.password = ""
                }
            }
            606 -> {
                // Both 606 and 607 only display their data. A sparkle star needs the gift
                // animation view; a joke room notice goes to the public screen if one exists.
                val mNotice = JSON.parseObject(baseChat.data, SparkleStarNotice::class.java)
                if (mView != null && mView!!.giftAnimationView != null) {
                    mView!!.giftAnimationView!!.addNotifyMessage(mNotice)
                }
            }
            607 -> {
                val mNotice = JSON.parseObject(baseChat.data, JokeRoomBean::class.java)
                mView?.livePublicScreenView?.setAdapterData(mNotice)
            }
            608 -> {
                val mNotice = JSON.parseObject(baseChat.data, JokeUpdateIM::class.java)
                // A joke update from the server is posted again on EventBus only for the current
                // room, as the same event type 543 and 544 post.
                if (mNotice.roomId == LiveRoomManager.instance.roomId) {
                    EventBus.getDefault().post(mNotice)
                }
            }
            611 -> {
                // Anchor CDN change. Nothing happens when the type is unchanged. Otherwise the
                // room's cdnType and push URL are stored and the SDK mode is set with a null RTC
                // type. Transcoding restarts unless the change turns CDN off.
                if (!LiveRoomManager.instance.isAnchor) {
                    return
                }
                val mNotice = JSON.parseObject(baseChat.data, CdnChangerNotice::class.java)
                val oldCdnType = LiveSdkOwnerManager.instance.currLiveCdn
                val newCdnType = mNotice.cdnType
                if (newCdnType == oldCdnType) {//当前相同不用刷新
                    return
                }
                LiveRoomManager.instance.roomInfo?.run {
                    cdnType = newCdnType
                    pushStreamUrl = mNotice.pushStreamUrl
                }
                LiveSdkOwnerManager.instance.setLiveMode(null, newCdnType)
                if (LiveRoomManager.instance.isAnchor) {
                    if (oldCdnType == LiveSdkOwnerManager.HolderInstance.CdnTypeNone && newCdnType != LiveSdkOwnerManager.HolderInstance.CdnTypeNone) {//开启cdn
                        CdnTranscodingManager.instance.startVoiceTranscoding()
                    } else if (oldCdnType != LiveSdkOwnerManager.HolderInstance.CdnTypeNone && newCdnType == LiveSdkOwnerManager.HolderInstance.CdnTypeNone) {//关闭cdn
                    } else {
                        CdnTranscodingManager.instance.startVoiceTranscoding()
                    }
                }
            }

            612 -> {
                // Audience CDN change. The new pull URLs are stored first. Linkers then stop,
                // since they hear the room through RTC. Turning CDN on leaves the RTC channel and
                // starts the player. Turning it off stops the player and joins the channel with
                // the user id as Int. Switching between CDN types reopens the player with the new
                // URL.
                if (LiveRoomManager.instance.isAnchor) {
                    return
                }
                val mNotice = JSON.parseObject(baseChat.data, CdnChangerNotice::class.java)
                val oldCdnType = LiveSdkOwnerManager.instance.currLiveCdn
                val newCdnType = mNotice.cdnType
                if (newCdnType == oldCdnType) {//当前相同不用刷新
                    return
                }
                LiveRoomManager.instance.roomInfo?.run {
                    cdnType = newCdnType
                    rtmpPullStreamUrl = mNotice.rtmpPullStreamUrl
                    flvPullStreamUrl = mNotice.flvPullStreamUrl
                    hlsPullStreamUrl = mNotice.hlsPullStreamUrl
                }
                LiveSdkOwnerManager.instance.setLiveMode(null, newCdnType)
                if (LiveVoiceLinkerManager.instance.isLinker) {//在麦上 不用管CDN
                    return
                }
                if (oldCdnType == LiveSdkOwnerManager.HolderInstance.CdnTypeNone && newCdnType != LiveSdkOwnerManager.HolderInstance.CdnTypeNone) {//开启cdn
                    LiveEngine.instance.leaveChannel()
                    LiveVoiceBackGroundManager.instance.agoraMediaPlayerKit?.openPlay(
                        LiveRoomManager.instance.roomInfo?.pullStreamUrl)
                } else if (oldCdnType != LiveSdkOwnerManager.HolderInstance.CdnTypeNone && newCdnType == LiveSdkOwnerManager.HolderInstance.CdnTypeNone) {//关闭cdn
                    LiveVoiceBackGroundManager.instance.agoraMediaPlayerKit?.stopPlay()
                    LiveEngine.instance.joinChannel(
                        LiveRoomManager.instance.roomId.toString(),
                        UserUtil.getUserId().toInt()
                    )
                } else {//转其他类型CDN
                    LiveVoiceBackGroundManager.instance.agoraMediaPlayerKit?.openPlay(
                        LiveRoomManager.instance.roomInfo?.pullStreamUrl)
                }
            }
            661 -> {// 明星榜单连击礼物广播
                // Star rank combo notices need both a view and its public screen.
                val notice = JSON.parseObject(baseChat.data, StarRankMultipleNotice::class.java)
                if (mView == null) return
                if (mView!!.livePublicScreenView == null) return
                mView!!.livePublicScreenView!!.setAdapterData(notice)
            }
        }
    }


    /**
     * FLAG_SECURE stops the window from being captured in screenshots or screen recordings. The
     * flag is set on the live activity's window only when that activity is found; otherwise
     * nothing changes.
     */
    private fun recordSet(isRecord: Boolean) {
        if (isRecord) {
            ActivityManager.getInstance().getActivityForClass(LiveNewActivity::class.java)?.window?.run {
                addFlags(WindowManager.LayoutParams.FLAG_SECURE)
            }
        } else {
            ActivityManager.getInstance().getActivityForClass(LiveNewActivity::class.java)?.window?.run {
                clearFlags(WindowManager.LayoutParams.FLAG_SECURE)
            }
        }
    }

    /**
     * Applies a new MVP against this user's selfMvpState. With no MVP in the info, it is only
     * stored. With state 1 and a different MVP, the user is taken off mic and the manager UI is
     * updated. With state 0 and this user as MVP while off mic, the player stream stops and the
     * MVP linker starts with the MVP's mic flag. Any other combination only stores the info.
     */
    override fun setMvpInfo(info: LiveRoomInfo.HeartbeatProcessInfo) {
        if (info.heartbeatMvpInfo == null) {
            LiveVoiceMarryManager.instance.currMvpInfo = info
            return
        }
        val state = LiveVoiceMarryManager.instance.selfMvpState
        if (state == 1 && info.heartbeatMvpInfo!!.userId != UserUtil.getUserId()) {
            LogUtil.d("marryTag", "当前我是mvp,我被别人替换了，则需要被下麦" + UserUtil.getUserId())
            LiveVoiceLinkerManager.instance.downLinker()
            LiveVoiceMarryManager.instance.currMvpInfo = info
            if (mView == null) {
                return
            }
            mView!!.isManagerUpdate(false)
        } else if (state == 0 && info.heartbeatMvpInfo!!.userId == UserUtil.getUserId()) {
            if (!LiveVoiceLinkerManager.instance.isLinker) {
                LogUtil.d("marryTag", "我是mvp，我顶替了之前的mvp，并且我不在麦上，则需要走上麦流程，并且默认闭麦" + UserUtil.getUserId())
                val micro = info.heartbeatMvpInfo!!.isOpenMicro
                mView?.mediaPlayerView?.getPlayerKit()?.stopStream()
                LiveVoiceLinkerManager.instance.startMvpVoiceLinker(micro)
                LiveSettingManager.instance.setMicroOpen(micro)
                LiveVoiceMarryManager.instance.currMvpInfo = info
                mView?.isManagerUpdate(false)
                mView?.updateMicro()
            } else {
                LiveVoiceMarryManager.instance.currMvpInfo = info
            }
        } else if (state == 1 && info.heartbeatMvpInfo!!.userId == UserUtil.getUserId()) {
            LogUtil.d("marryTag", "我是mvp，我顶替了之前的mvp，并且我不在麦上，则需要走上麦流程，并且默认闭麦" + UserUtil.getUserId())
            val micro = info.heartbeatMvpInfo!!.isOpenMicro
            mView?.mediaPlayerView?.getPlayerKit()?.stopStream()
            LiveVoiceLinkerManager.instance.startMvpVoiceLinker(micro)
            LiveSettingManager.instance.setMicroOpen(micro)
            LiveVoiceMarryManager.instance.currMvpInfo = info
            mView?.isManagerUpdate(false)
            mView?.updateMicro()
        } else {
            LiveVoiceMarryManager.instance.currMvpInfo = info
        }
    }

    /**
     * Runs after the IM group is joined. For a logged-in user with room info, it builds this
     * user's entry notice from the profile and room data, adds it to the screen and audienceEnter,
     * and adds the anchor's welcome words when welcome is on, the words are not empty and anchor
     * info exists.
     */
    override fun addLocalUserEnterMessage() {
        if (UserUtil.isLogin() && LiveRoomManager.instance.roomInfo != null) {
            val bean = AudienceEnterNotice()
            bean.userId = UserUtil.getUserInfo().id
            bean.nickname = UserUtil.getNickname()
            bean.wealthLevel = UserUtil.getUserInfo().wealthLevel
            bean.charmLevel = UserUtil.getUserInfo().charmLevel
            bean.isRoomGuardian = LiveRoomManager.instance.roomInfo?.roomGuardian!!
            bean.nobleType = LiveRoomManager.instance.roomInfo?.nobleType!!
            bean.nobleConfig = LiveRoomManager.instance.roomInfo?.nobleConfig
            bean.carType = LiveRoomManager.instance.roomInfo?.carType!!
            bean.userMedal = LiveRoomManager.instance.roomInfo?.userMedal
            mView?.livePublicScreenView?.setAdapterData(bean)
            mView?.audienceEnter(bean)
            if (LiveRoomManager.instance.roomInfo!!.welcomeStatus == 1 && LiveRoomManager.instance.roomInfo!!.welcomeWords.isNotEmpty() && LiveRoomManager.instance.roomInfo!!.liveUserInfo != null) {
                val mWelcomeMsgVo = WelcomeMsgVo()
                mWelcomeMsgVo.liveUserInfo = LiveRoomManager.instance.roomInfo!!.liveUserInfo!!
                mWelcomeMsgVo.welcomeMsg = LiveRoomManager.instance.roomInfo!!.welcomeWords
                mView?.livePublicScreenView?.setAdapterData(mWelcomeMsgVo)
            }
        }
        if (LiveRoomManager.instance.roomInfo == null) {
            return
        }
        // 是否有座驾，是否有守护，是否有贵族，如果有 需要自动添加一条 该用户进入房间的通知
        var enterNotice: AudienceEnterNotice? = null
        // The entry animation is chosen next and is not limited to logged-in users. A noble whose
        // approachStatus is 1 gets the noble variant. Otherwise guardian status 1, a carType above
        // 0 or a non-empty mountUrl gets the guardian variant. With none of these, no animation
        // plays.
        if (UserUtil.getNobleType() > 0 && LiveRoomManager.instance.roomInfo!!.nobleConfig?.approachStatus != null && LiveRoomManager.instance.roomInfo!!.nobleConfig?.approachStatus == 1) {
            enterNotice = AudienceEnterNotice(
                UserUtil.getNickname(),
                UserUtil.getHeadImg(),
                LiveRoomManager.instance.roomInfo!!.mountUrl,
                UserUtil.getUserInfo().wealthLevel,
                UserUtil.getNobleType(),
                LiveRoomManager.instance.roomInfo!!.nobleConfig
            )
        } else if (LiveRoomManager.instance.roomInfo!!.roomGuardian == 1 || LiveRoomManager.instance.roomInfo!!.carType > 0 || LiveRoomManager.instance.roomInfo!!.mountUrl.isNotEmpty()) {
            enterNotice = AudienceEnterNotice(
                UserUtil.getNickname(),
                UserUtil.getHeadImg(),
                LiveRoomManager.instance.roomInfo!!.roomGuardian,
                LiveRoomManager.instance.roomInfo!!.mountUrl,
                UserUtil.getUserInfo().wealthLevel,
                LiveRoomManager.instance.roomInfo!!.carType,
                LiveRoomManager.instance.roomInfo!!.userMedal
            )
        }
        if (enterNotice != null) {
            // Both variants then take the room's carType and car scale rate before being queued on
            // the gift animation view.
            enterNotice.carType = LiveRoomManager.instance.roomInfo?.carType!!
            enterNotice.carAnimScaleRate = (LiveRoomManager.instance.roomInfo?.carAnimScaleRate)!!
            if (mView != null && mView!!.giftAnimationView != null) {
                mView!!.giftAnimationView!!.addEnterMessage(enterNotice)
            }
        }
    }

    /**
     * **************** UI 处理类封装-----------------------UI Operation Start
     */
    private fun dealChatMessage(bean: ChatMessage) {
        // Only userType 2 messages reach the screen or buffer; other chat messages are ignored
        // here.
        if (bean.userType == 2) {// IM 服务器推送 直接更新公屏 <访客,用户>
            if (mView?.livePublicScreenView== null && !LiveRoomManager.instance.isVideoLive){
                LiveVoiceBackGroundManager.instance.addGroupMessage(bean)
            }else{
                if (mView?.livePublicScreenView !=null) {
                    mView?.livePublicScreenView?.setAdapterData(bean)
                }
            }
        }
    }

    /**************** UI operation-----------------------UI Operation End  */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun chatMessageEvent(privateMessage: ChatPublicAtMessage) {
        // @-messages to the public screen use the same routing as the IM cases: buffered when
        // there is no screen outside video live, shown directly when a screen exists.
        if (mView?.livePublicScreenView== null && !LiveRoomManager.instance.isVideoLive){
            LiveVoiceBackGroundManager.instance.addItemData(privateMessage)
        }else{
            if (mView?.livePublicScreenView !=null) {
                mView?.livePublicScreenView?.setAdapterData(privateMessage)
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onBackgroundTaskBus(taskBus: BackgroundTaskBus) {
        if (LiveRoomManager.instance.roomInfo == null) {
            return
        }
        if (LiveRoomManager.instance.isVideoLive) {
            return
        }
        if (LiveRoomManager.instance.isAnchor) {//主播 、连麦用户 不需要处理 后台切换前台
            return
        }
        if (LiveVoiceLinkerManager.instance.isLinker) {//主播 、连麦用户 不需要处理 后台切换前台
            return
        }
        if (taskBus.isBackground) {
            if (SystemConfig.getSavingPowerMode()) {
                LogUtil.live("agoraMediaPlayerKit isSavingPowerMode stop")
                if (LiveSdkOwnerManager.instance.isLiveCdnEnable) {
                    LiveVoiceBackGroundManager.instance.agoraMediaPlayerKit?.stopPlay()
                } else {
                    LiveEngine.instance.muteAllRemoteAudioStreams(true)
                }
            }
        } else {
            if (SystemConfig.getSavingPowerMode()) {
                LogUtil.live("agoraMediaPlayerKit isSavingPowerMode open")
                if (LiveSdkOwnerManager.instance.isLiveCdnEnable) {
                    LiveVoiceBackGroundManager.instance.agoraMediaPlayerKit?.openPlay(
                        LiveRoomManager.instance.roomInfo?.pullStreamUrl, 0L)
                } else {
                    LiveEngine.instance.muteAllRemoteAudioStreams(false)
                }
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(`object`: PhoneTimeWrongBus) {
        if (ActivityManager.getInstance()
                .isExistActivity(LiveNewActivity::class.java)
        ) {// 一分钟内只提示一次
            val now = System.currentTimeMillis()
            if (now - timeErrorShowLast < 60000) {
                return
            }
            timeErrorShowLast = now

            mView?.livePublicScreenView?.setAdapterData(
                LngStringUtil.getLngStr(com.live.voice_room.R.string.system_notice) + "\n" +
                        LngStringUtil.getLngStr(com.live.voice_room.R.string.time_error_info)
            )
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun emoji(bean: EmojiBean) {
        if (mView?.livePublicScreenView== null && LiveRoomManager.instance.isVideoLive) return
        if (bean.notify == 2 || bean.notify == 3) {
            if (mView?.livePublicScreenView== null && !LiveRoomManager.instance.isVideoLive){
                LiveVoiceBackGroundManager.instance.addCommonVoiceEmoji(bean)
            }else{
                if (mView?.livePublicScreenView !=null) {
                    mView?.livePublicScreenView?.postDelayed({
                        mView?.livePublicScreenView?.setAdapterData(bean)
                    }, 2000)
                }
            }
        }
    }

    /**
     * 未成年模式退出房间
     *
     * @param bean
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun juvenileModeExitLive(bean: JuvenileModeEvent) {
        // Juvenile mode ends the live through finishLive(false), so the anchor gets no confirm
        // dialog.
        if (bean.isExitLive) {
            LogUtil.live("退出直播间")
            finishLive(false)
        }
    }

    /**
     * 网络变化时通知播放器
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun netEnableEvent(bus: NetworkBus) {
        // Passes network availability to the background media player, if one exists.
        LiveVoiceBackGroundManager.instance.agoraMediaPlayerKit?.netEnableEvent(bus.enable)
    }

    /**************************** UI click  */
    override fun closeLiveClick(clickView: View) {
        // The close popup offers two actions. Minimizing only finishes the current activity.
        // Closing goes through finishLive(false). The popup is anchored at the top-end corner, or
        // top-start in RTL, with offsets of 16dp and 80dp.
        val onCloseListener = object : CloseLiveDialog.OnCloseListener {
            override fun onMiniSize() {
                (mView?.context as Activity).finish()
            }

            override fun onCloseLive() {
                finishLive(false)
            }
        }
        val dialog = CloseLiveDialog(mView?.context, onCloseListener)
        dialog.showAtLocation(
            clickView, if (RTLUtils.isRTL()) Gravity.START or Gravity.TOP else Gravity.END or Gravity.TOP,
            ViewUtil.dip2px(16f), ViewUtil.dip2px(80f)
        )
    }

    /****************************UI click END  */
    private fun unregisterBus() {
        // Removes this presenter from EventBus and removes the reconnect observer, when one was
        // installed, from LiveDataBus.
        EventBus.getDefault().unregister(this)
        if (connectSuccess != null) {
            LiveDataBus.getSInstance().with("onConnectSuccess").removeObserver(
                connectSuccess!!
            )
        }
    }
}
