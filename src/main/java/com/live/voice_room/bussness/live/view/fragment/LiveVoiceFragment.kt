/*
 * Drives the voice live-room screen for both anchor and audience. initView wires the title, tab
 * and bottom-bar listeners, then starts the room either straight away or after a one-time
 * countdown; until then a back-press callback swallows the back key. startLive asks the presenter
 * to initialise, joins the RTC channel when needed, seeds marry-room heartbeat state and hands off
 * to showStartUI, which fills every room widget. The Agora callbacks further down keep the
 * anchor's CDN transcoding user set in step with the channel and move audience audio between RTC
 * and the pulled CDN stream.
 */
package com.live.voice_room.bussness.live.view.fragment

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.pm.PackageManager
import android.view.View
import androidx.activity.OnBackPressedCallback
import androidx.core.content.ContextCompat
import com.privador.library.ActivityManager
import com.privador.library.util.common.LogUtil
import com.privador.library.util.common.ToastUtil
import com.privador.library.util.common.ViewUtil
import com.live.voice_room.R
import com.live.voice_room.bussness.chat.data.bean.ChatMessage
import com.live.voice_room.bussness.chat.data.bean.ChatPublicAtMessage
import com.live.voice_room.bussness.live.LiveEngine
import com.live.voice_room.bussness.live.LiveSdkHelper
import com.live.voice_room.bussness.live.data.bean.LiveRoomInfo
import com.live.voice_room.bussness.live.data.imresult.AudienceEnterNotice
import com.live.voice_room.bussness.live.data.imresult.RoomInfoNotice
import com.live.voice_room.bussness.live.features.packet.view.PacketWheelView
import com.live.voice_room.bussness.live.manager.CdnTranscodingManager
import com.live.voice_room.bussness.live.manager.LiveRoomManager
import com.live.voice_room.bussness.live.manager.LiveSdkOwnerManager
import com.live.voice_room.bussness.live.manager.LiveSettingManager
import com.live.voice_room.bussness.live.manager.LiveVoiceBackGroundManager
import com.live.voice_room.bussness.live.manager.LiveVoiceLinkerManager
import com.live.voice_room.bussness.live.manager.LiveVoiceMarryManager
import com.live.voice_room.bussness.live.presenter.LiveVoicePresenter
import com.live.voice_room.bussness.live.presenter.control.ILiveVoiceControl
import com.live.voice_room.bussness.live.view.activity.LiveNewActivity
import com.live.voice_room.bussness.live.view.dialog.ClearScreenGuideDialog
import com.live.voice_room.bussness.live.view.dialog.LiveVoiceLianmaiListDialog
import com.live.voice_room.bussness.live.view.widget.GiftAnimationView
import com.live.voice_room.bussness.live.view.widget.LiveNetworkStateView
import com.live.voice_room.bussness.live.view.widget.player.MediaPlayerView
import com.live.voice_room.bussness.live.view.widget.publicscreen.LivePublicScreenView
import com.live.voice_room.bussness.live.view.widget.tab.LiveTabMain
import com.live.voice_room.bussness.live.view.widget.voice.LiveVoiceBottomView
import com.live.voice_room.bussness.live.view.widget.voice.LiveVoiceLianMaiButtonView
import com.live.voice_room.bussness.live.view.widget.voice.LiveVoiceTitleView
import com.live.voice_room.bussness.live.view.widget.voice.VoiceCountTimeView
import com.live.voice_room.util.UserUtil
import io.agora.rtc.IRtcEngineEventHandler
import kotlinx.android.synthetic.main.fragment_live_voice.*

class LiveVoiceFragment : LiveBaseFragment<ILiveVoiceControl.ILiveVoicePresenter>(),
    ILiveVoiceControl.ILiveVoiceView {

    // The presenter is always reached through getPresenter() with a safe call, so each presenter
    // step is skipped when it returns null.
    override fun createPresenter(): ILiveVoiceControl.ILiveVoicePresenter {
        return LiveVoicePresenter()
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_live_voice
    }

    override fun initView(views: View?) {
        super.initView(views)
        // The callback starts enabled and swallows back presses while the countdown plays;
        // startLive's callers disable it, and onDestroyView removes it.
        requireActivity().onBackPressedDispatcher.addCallback(mBackPressedCallback)
        // Pushes the title below the status bar by padding its top by the status-bar height.
        liveVoiceTitleView.setPaddingRelative(0, ViewUtil.getStatusBarHeight(mContext), 0, 0)
        liveVoiceTitleView.setOnActionListener(object : LiveVoiceTitleView.OnActionListener {
            override fun onBackgroundLive() {
                // Runs the small-window callback before finishing the host activity; it is a no-op
                // unless setOnSmallListener was called.
                onSmallListener()
                (mContext as Activity).finish()
            }

            override fun onCloseLive(v: View) {
                getPresenter()?.closeLiveClick(v)
            }
        })

        liveTabMain.setListener(object : LiveTabMain.OnLiveTabListener {
            // The banner shows only on tab 0; any other position hides it with GONE, so it takes
            // no layout space.
            override fun switchTab(position: Int) {
                liveVoiceBottomView.setTabPosition(position)
                liveVoiceBanner.setVisibility(if (position == 0) View.VISIBLE else View.GONE)
            }
        })

        liveVoiceBottomView.setOnActionListener(object : LiveVoiceBottomView.OnActionListener {
            override fun sendMessageSuccess(data: ChatMessage) {
                // Adds the sent message to the public screen and then scrolls to it; if there is
                // no tab or screen view, both steps silently do nothing.
                liveTabMain?.getScreenView()?.let {
                    it.setAdapterData(data)
                }
                liveTabMain?.getScreenView()?.let {
                    it.scrollToBottom()
                }
            }

            override fun sendAtOpenMsgSuccess(data: ChatPublicAtMessage) {
                liveTabMain?.getScreenView()?.let {
                    it.setAdapterData(data)
                }
                liveTabMain?.getScreenView()?.let {
                    it.scrollToBottom()
                }
            }

            // Mutes local RTC audio, and when CDN playback is enabled also mutes the media player
            // view with the same flag.
            override fun audienceMute(enable: Boolean) {
                LiveSdkHelper.setLocalMute(enable)
                if (LiveSdkOwnerManager.getInstance().isLiveCdnEnable()) {
                    voiceMediaPlayerView.mute(enable)
                }
            }

            override fun pkRandomMatch(waitTime: Int) {}

        })

        // The countdown plays only on the first voice live entry, and the flag is cleared so later
        // entries start at once. In the direct path the back callback is disabled right away, so
        // back behaves normally.
        if (LiveRoomManager.getInstance().isFirstVoiceLive()) {
            startLiveAnim()
            LiveRoomManager.getInstance().setFirstVoiceLive(false)
        } else {
            startLive()
            mBackPressedCallback.isEnabled = false
        }
    }

    override fun lazyData() {

    }

    // Callback run by the title view's background action before the activity finishes; defaults to
    // doing nothing.
    private var onSmallListener: () -> Unit = {}

    fun setOnSmallListener(onSmallListener: () -> Unit) {
        this.onSmallListener = onSmallListener
    }

    /**
     * 开始动画
     */
    private fun startLiveAnim() {
        countTimeView.setOnActionListener(object : VoiceCountTimeView.OnActionListener {
            override fun animEnd() {
                // When the countdown ends but the fragment is no longer attached or the room is no
                // longer live, the live activity is finished instead of starting the room.
                if (!isAdded || isDetached || !LiveRoomManager.getInstance().isLiveRoom()) {
                    ActivityManager.getInstance().finishActivity(LiveNewActivity::class.java)
                    return
                }
                startLive()
                mBackPressedCallback.isEnabled = false
            }
        })
        countTimeView.visibility = View.VISIBLE
        countTimeView.startAnim()
    }

    /**
     * 启动直播
     */
    private fun startLive() {
        // Presenter init runs first. A non-null background comment list skips the channel join
        // entirely. Otherwise the anchor always joins, while an audience member joins RTC only
        // when CDN is off; with CDN on, showStartUI plays the pulled stream instead.
        getPresenter()?.startLiveInit()
        if (LiveVoiceBackGroundManager.getInstance().getLiveCommentList() == null) {
            if (LiveRoomManager.getInstance().isAnchor()) {
                LiveEngine.getInstance().anchorRtcJoinChannel()
            } else {
                if (!LiveSdkOwnerManager.getInstance().isLiveCdnEnable()) {
                    LiveEngine.getInstance().audienceRtcJoinChannel()
                }
            }
        }
        // Stops here if the layout view is already gone, so the UI steps below never touch a
        // destroyed view.
        liveVoiceBanner ?: return
        if (LiveRoomManager.getInstance().isVoiceMarryRoom() && LiveRoomManager.getInstance()
                .getRoomInfo() != null
        ) {
            // Marry room with no background comment list and with heartbeat info: its process mark
            // becomes the current state, the info is stored, and the UI is shown early.
            if (LiveVoiceBackGroundManager.getInstance().getLiveCommentList() == null
                && LiveRoomManager.getInstance().getRoomInfo()!!
                    .getHeartbeatProcessInfo() != null
            ) {
                LiveVoiceMarryManager.getInstance().setCurrState(
                    LiveRoomManager.getInstance().getRoomInfo()!!
                        .getHeartbeatProcessInfo()!!.getProcessMark()
                )
                LiveVoiceMarryManager.getInstance()
                    .setHeartbeatProcessInfo(LiveRoomManager.getInstance().getRoomInfo()!!
                        .getHeartbeatProcessInfo())
                showStartUI()
                return
            }
            // Same case but with no heartbeat info: an empty HeartbeatProcessInfo is stored so the
            // later marry-room block in showStartUI finds a non-null value.
            if (LiveVoiceBackGroundManager.getInstance()
                    .getLiveCommentList() == null && LiveRoomManager.getInstance().getRoomInfo()!!
                    .getHeartbeatProcessInfo() == null
            ) {
                LiveVoiceMarryManager.getInstance()
                    .setHeartbeatProcessInfo(LiveRoomInfo.HeartbeatProcessInfo())
            }
        }
        showStartUI()
    }

    private fun showStartUI() {
        // Builds the UI in a fixed order: banner, seat button, title, bottom bar or player, seats,
        // then the chat screen.
        liveVoiceBanner.getData()
        liveVoiceLianMaiView.setOnActionListener(object :
            LiveVoiceLianMaiButtonView.OnActionListener {
            override fun onClickLianMaiList() {
                LiveVoiceLianmaiListDialog.showDialog(mContext)
            }
        })

        //房间标题
        liveVoiceTitleView.visibility = View.VISIBLE
        liveVoiceTitleView.initData()
        //房间IM信息、工具栏
        liveVoiceBottomView.visibility = View.VISIBLE
        if (LiveRoomManager.getInstance().isAnchor()) {
            liveVoiceBottomView.showAnchorUI()
        } else {
            liveVoiceBottomView.showAudienceUI()
            //播放CDN
            //拉流画面
            if (LiveSdkOwnerManager.getInstance().isLiveCdnEnable()) {
                // With CDN on, an existing player kit in the background manager only has its view
                // initialised. Without a kit, the view is initialised and the room's pull URL is
                // opened on the new kit.
                if (LiveVoiceBackGroundManager.getInstance()
                        .getAgoraMediaPlayerKit() != null
                ) {
                    voiceMediaPlayerView.initVoiceMediaPlay()
                } else {
                    voiceMediaPlayerView.initVoiceMediaPlay()
                    voiceMediaPlayerView.getPlayerKit()?.openStream(
                        LiveRoomManager.getInstance()
                            .getRoomInfo()?.getPullStreamUrl()
                    )
                }
            } else {
                voiceMediaPlayerView.initVoiceMediaPlay()
            }
        }
        //连麦按钮
        liveVoiceLianMaiView.showUI()
        // Falls back to 0 people in the seat queue when there is no room info.
        updateMaixuPersonNum(LiveRoomManager.getInstance().getRoomInfo()?.getMaixuPersonNum() ?: 0)
        // The linker list is rebuilt from room info only when the room was not started in the
        // background; otherwise the existing list is kept.
        if (!LiveVoiceBackGroundManager.getInstance().isBackgroundStart()) {
            LiveVoiceLinkerManager.getInstance()
                .initLinkerList(LiveRoomManager.getInstance().getRoomInfo()?.getVoiceLiveLianmaiSimples())
        }
        if (LiveVoiceLinkerManager.getInstance().isLinker()) {
            liveVoiceLianMaiView.showUI()
            //麦位麦克风状态
            for (item in LiveVoiceLinkerManager.getInstance().getLinerList()) {
                if (item.getUserId() == UserUtil.getUserId()) {
                    LiveSettingManager.getInstance().setMicroOpen(item.isOpenMicro())
                    liveVoiceBottomView.setMicroImg()
                    if (item.isOpenMicro()) {
                        if (ContextCompat.checkSelfPermission(
                                mContext,
                                Manifest.permission.RECORD_AUDIO
                            ) != PackageManager.PERMISSION_GRANTED
                        ) {
                            ToastUtil.showMsg(R.string.lack_permission_cannot_voice_linker)
                        }
                    }
                }
            }
        }

        var heartbeatProcessInfo = LiveVoiceMarryManager.getInstance().getHeartbeatProcessInfo()
        // Marry room only: MVP info goes to the presenter, then the hat is computed, the state is
        // set from the process mark and the heartbeat info is refreshed, in that order.
        if (LiveRoomManager.getInstance().isVoiceMarryRoom() && heartbeatProcessInfo != null) {
            getPresenter()?.setMvpInfo(heartbeatProcessInfo)
            LiveVoiceMarryManager.getInstance().calculationHat()
            LiveVoiceMarryManager.getInstance()
                .setCurrState(heartbeatProcessInfo!!.getProcessMark())
            LiveVoiceMarryManager.getInstance().updateHeartbeatProcessInfo()
        }

        //麦位信息
        liveVoiceLinkerView?.visibility = View.VISIBLE
        liveVoiceLinkerView?.initData()
        //IM信息
        if (LiveRoomManager.getInstance().isAnchor()) {
            liveTabMain?.visibility = View.VISIBLE
            liveTabMain.invalidate()
            liveTabMain?.getScreenView()
                ?.addFirstMessage(getString(R.string.welcome_live_voice_room))
            if (!LiveRoomManager.getInstance().getRoomInfo()?.getAnnouncement().isNullOrEmpty()) {
                liveTabMain?.getScreenView()?.addFirstMessage(
                    getString(
                        R.string.live_announcement,
                        LiveRoomManager.getInstance().getRoomInfo()!!.getAnnouncement()
                    )
                )
            }
        } else {
            liveTabMain?.visibility = View.VISIBLE
            liveTabMain?.getScreenView()
                ?.addFirstMessage(getString(R.string.welcome_live_voice_room))
            // Audience with an announcement: the local enter message is skipped when the restored
            // comment list has more than 2 entries. For example, a list of 2 still adds it, while
            // a list of 3 does not.
            if (LiveRoomManager.getInstance().getRoomInfo() != null && LiveRoomManager.getInstance().getRoomInfo()!!.getAnnouncement().length > 0) {
                liveTabMain?.getScreenView()?.addFirstMessage(
                    getString(
                        R.string.live_announcement,
                        LiveRoomManager.getInstance().getRoomInfo()!!.getAnnouncement()
                    )
                )
                if (LiveVoiceBackGroundManager.getInstance().getLiveCommentList() != null && LiveVoiceBackGroundManager.getInstance()
                        .getLiveCommentList()?.size!! > 2
                ) {
                    giftAnimationView.init()
                    ClearScreenGuideDialog.showDialog(context)
                    return
                }
                getPresenter()?.addLocalUserEnterMessage()
                giftAnimationView.init()
                ClearScreenGuideDialog.showDialog(context)
                return
            }
            // Audience without an announcement: the threshold is more than 1 entry, so a restored
            // list of 2 already skips the enter message.
            if (LiveVoiceBackGroundManager.getInstance().getLiveCommentList() != null && LiveVoiceBackGroundManager.getInstance()
                    .getLiveCommentList()?.size!! > 1
            ) {
                giftAnimationView.init()
                ClearScreenGuideDialog.showDialog(context)
                return
            }
            getPresenter()?.addLocalUserEnterMessage()
        }
        // Every path through showStartUI, early returns included, ends by initialising the gift
        // animation and showing the clear-screen guide dialog.
        giftAnimationView.init()
        ClearScreenGuideDialog.showDialog(context)
    }

    override fun updateMaixuPersonNum(personNum: Int) {
        // Null-checks the synthetic view because this can be called from the presenter after the
        // layout is gone.
        if (liveVoiceLianMaiView != null) {
            liveVoiceLianMaiView.showLianMaiPerson(personNum)
        }
    }

    override fun audienceEnter(audienceEnterNotice: AudienceEnterNotice) {
        liveVoiceTitleView?.audienceEnter(audienceEnterNotice)
    }

    /**
     * 获取上下文
     */
    override fun getContext(): Context {
        return mContext
    }

    /**
     * 获取房间的公共聊天区域
     */
    override fun getLivePublicScreenView(): LivePublicScreenView? {
        return liveTabMain?.getScreenView()
    }

    /**
     * 获取房间的私信聊天区域
     */
    override fun getLivePrivateScreenView(): LivePublicScreenView? {
        return liveTabMain?.getPrivateChatView()
    }

    /**
     * 获取礼物的显示区域
     */
    override fun getGiftAnimationView(): GiftAnimationView? {
        return giftAnimationView
    }

    /**
     * 获取福袋
     */
    override fun getPacketWheel(): PacketWheelView? {
        return packetWheelView
    }

    override fun updateRoomInfo(roomInfoNotice: RoomInfoNotice) {
        liveVoiceTitleView?.updateRoomInfo(roomInfoNotice)
    }

    override fun updateAnchorLiangNumInfo() {
        liveVoiceTitleView?.updateAnchorLiangNumInfo()
    }

    /**
     * 更新标题
     */
    override fun updateRoomTitleInfo(roomTitle: String) {
        // Delegates to the title view's updateRoomTitle(), the same call updateRoomTitle() makes.
        liveVoiceTitleView?.updateRoomTitle()
    }

    override fun updateRoomTitle() {
        liveVoiceTitleView?.updateRoomTitle()
    }

    override fun updateAnchorInfo() {
        liveVoiceLinkerView?.setAnchorInfo()
    }

    override fun updateAnchorInfo(charmNum: Int, heartRate: Int) {
        // The heart rate goes to the seat view, and the charm value goes to the title view.
        liveVoiceLinkerView?.updateAnchorHeartRate(heartRate)
        liveVoiceTitleView?.updateAnchorCharm(charmNum)
    }

    /**
     * 获取播放器画面
     */
    override fun getMediaPlayerView(): MediaPlayerView? {
        // The player view is exposed only in CDN mode; in RTC mode callers get null.
        return if (LiveSdkOwnerManager.getInstance().isLiveCdnEnable()) {
            voiceMediaPlayerView
        } else {
            null
        }
    }

    override fun getNetworkQualityView(): LiveNetworkStateView? {
        return liveNetworkStateView
    }

    /**
     * 更新麦克风
     */
    override fun updateMicro() {
        liveVoiceBottomView?.setMicroImg()
    }

    /**
     * 本地用户加入频道回调。
     */
    override fun onJoinChannelSuccess(channel: String?, uid: Int, elapsed: Int) {
        super.onJoinChannelSuccess(channel, uid, elapsed)
        // The anchor registers its own uid with CDN transcoding and starts it. An audience member
        // whose uid matches the local user unmutes remote RTC audio and stops the background
        // player, moving from the pulled stream to RTC.
        if (LiveRoomManager.getInstance().isAnchor()) {
            CdnTranscodingManager.getInstance().addVoiceUser(uid)
            CdnTranscodingManager.getInstance().startVoiceTranscoding()
        }
        if (!LiveRoomManager.getInstance().isAnchor()) {
            if (uid == UserUtil.getUserId().toInt()) {
                LiveEngine.getInstance().muteAllRemoteAudioStreams(false)
                LiveVoiceBackGroundManager.getInstance().getAgoraMediaPlayerKit()?.stopPlay()
            }
        }
    }

    /**
     * 本地用户离开频道回调，观众改为拉流播放。
     */
    override fun onLeaveChannel(stats: IRtcEngineEventHandler.RtcStats?) {
        LogUtil.live("onLeaveChannel{stats=$stats}")
        // Work is posted to the top activity's UI thread, so nothing runs if there is none. An
        // audience member still in a live room reopens the pull URL, returning to CDN playback.
        val activity = ActivityManager.getInstance().getTopActivity()
        activity?.runOnUiThread {
            if (LiveRoomManager.getInstance().isLiveRoom() && !LiveRoomManager.getInstance().isAnchor()) {
                LiveVoiceBackGroundManager.getInstance().getAgoraMediaPlayerKit()
                    ?.openStream(LiveRoomManager.getInstance().getRoomInfo()?.getPullStreamUrl())
            }
        }
    }

    /**
     * 远端用户（通信场景）/主播（直播场景）离开当前频道回调。
     */
    override fun onUserOffline(uid: Int, reason: Int) {
        super.onUserOffline(uid, reason)
        // Only the anchor reacts: the departed uid is removed from transcoding and the layout is
        // updated rather than restarted.
        val activity = ActivityManager.getInstance().getTopActivity()
        activity?.runOnUiThread {
            if (LiveRoomManager.getInstance().isAnchor()) {
                CdnTranscodingManager.getInstance().removeVoiceUser(uid)
                CdnTranscodingManager.getInstance().updateVoiceTranscoding()
            }
        }
    }

    /**
     * 远端用户（通信场景）/主播（直播场景）加入当前频道回调。
     */
    override fun onUserJoined(uid: Int, elapsed: Int) {
        super.onUserJoined(uid, elapsed)
        val activity = ActivityManager.getInstance().getTopActivity()
        // Only the anchor reacts: the joined uid is added to transcoding and the existing layout
        // is updated.
        activity?.runOnUiThread {
            if (LiveRoomManager.getInstance().isAnchor()) {
                CdnTranscodingManager.getInstance().addVoiceUser(uid)
                CdnTranscodingManager.getInstance().updateVoiceTranscoding()
            }

        }
    }

    /**
     * 是否管理员
     */
    override fun isManagerUpdate(isManager: Boolean) {
        // The bottom view recomputes its own layout; the flag is not forwarded.
        liveVoiceBottomView?.updateLayout()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Detaches the back callback from the activity's dispatcher, since the callback outlives
        // the view otherwise.
        mBackPressedCallback.remove()

    }

    /**
     * 截胡退出键事件
     */
    private val mBackPressedCallback: OnBackPressedCallback by lazy {
        // Created lazily and enabled; its empty handler consumes back presses, so back does
        // nothing until isEnabled is set to false.
        object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {

            }
        }
    }

    /**
     * 退出房间
     */
    fun exitCurrRoom() {
        // Releases the MP4 gift animation before the presenter finishes the live session.
        giftAnimationView?.destroyMp4()
        getPresenter()?.finishLive(false, false)
    }
}
