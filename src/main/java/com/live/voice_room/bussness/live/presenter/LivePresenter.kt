/*
 * Sets up the live room screen from the LiveStartConfigBuilder carried in the launch intent.
 * start() picks one of several paths: a black room, the prepare screen when there is no room info,
 * or anchor or listener setup through LiveRoomManager followed by a guild, video or voice start on
 * the view. After that it schedules side effects such as delayed EventBus posts, watch statistics,
 * beauty setup and an action dialog. Guild rooms wait for getGuildInfo to succeed before the video
 * start and the action dialog run. The stored builder is read again later by delayed lambdas and
 * that async callback, and the companion flag follows the activity's resume and pause.
 */
package com.live.voice_room.bussness.live.presenter

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import androidx.lifecycle.LifecycleOwner
import com.privador.library.ActivityManager
import com.privador.library.util.common.ToastUtil
import com.privador.library.util.http.HttpErrorException
import com.privador.library.util.http.HttpObserver
import com.privador.library.util.rx.RxUtil
import com.live.voice_room.bussness.chat.data.bean.BaseChat
import com.live.voice_room.bussness.live.LiveStartConfigBuilder
import com.live.voice_room.bussness.live.data.LiveApi
import com.live.voice_room.bussness.live.data.bean.LiveAnchorInfo
import com.live.voice_room.bussness.live.data.bean.VideoGuildRoomInfo
import com.live.voice_room.bussness.live.features.beauty.manager.PhaseAssetManager
import com.live.voice_room.bussness.live.features.beauty.manager.PhaseRenderManager
import com.live.voice_room.bussness.live.features.koi.KoiMainDialog
import com.live.voice_room.bussness.live.features.love.LoveNewMainDialog
import com.live.voice_room.bussness.live.manager.LiveRoomManager
import com.live.voice_room.bussness.live.manager.LiveSettingManager
import com.live.voice_room.bussness.live.manager.LiveStatisticsManager
import com.live.voice_room.bussness.live.manager.LiveSwitchManager
import com.live.voice_room.bussness.live.presenter.control.ILiveControl
import com.live.voice_room.bussness.live.view.activity.LiveNewActivity
import com.live.voice_room.bussness.live.view.dialog.WebCenterDialog
import com.live.voice_room.bussness.live.view.dialog.gift.GiftNewDialog
import com.live.voice_room.util.UserUtil
import org.greenrobot.eventbus.EventBus

class LivePresenter : ILiveControl.ILivePresenter() {
    companion object {
        /**
         * 直播页面显示状态
         */
        var liveActivityIsResume = true
    }

    /**
     * Assigned only once start finds a builder in the intent; getGuildInfo's callback and the
     * delayed lambdas read it later, and those are only scheduled after the assignment.
     */
    private lateinit var liveStartConfigBuilder: LiveStartConfigBuilder

    override fun start(intent: Intent?, bundle: Bundle?) {
        // Runs first, even when the intent holds no builder and start returns right after.
        LiveSwitchManager.getInstance().destroy()

        val builder = intent?.getSerializableExtra("liveStartConfigBuilder")
        // A missing extra or one of another type gives null, so start returns without touching the
        // view or LiveRoomManager.
        val liveStartConfigBuilder = if (builder is LiveStartConfigBuilder) builder else null
        liveStartConfigBuilder ?: return
        this.liveStartConfigBuilder = liveStartConfigBuilder

        val roomInfo = liveStartConfigBuilder.roomInfo

        //黑直播间
        if (this.liveStartConfigBuilder.isBlackLive) {
            // Returning here skips role setup, the delayed IM post, statistics, dialogs and the
            // free-gift request.
            mView?.showBlackEmptyLive(roomInfo)
            return
        }

        //开始直播
        if (roomInfo == null) {
            // With no room info, the prepare flow runs and the role is set to 1, the same value
            // passed to init in the anchor branch below.
            LiveRoomManager.getInstance().role = 1
            mView?.showPrepareFragment()
        } else {
            // The current user counts as the anchor only when the room owner's userId equals
            // UserUtil.userId.
            val isAnchor = roomInfo.userId == UserUtil.userId

            if (isAnchor) {
                //主播
                LiveSettingManager.getInstance().isRoomPassword = roomInfo.password.isNotEmpty()
                LiveRoomManager.getInstance().init(
                    1,
                    roomInfo.roomId
                )
            } else {
                //听众
                LiveSwitchManager.getInstance().roomType = roomInfo.roomType
                LiveRoomManager.getInstance().init(
                    2,
                    roomInfo.roomId
                )
            }


            // The guild check wins over isVideoLive; guild rooms start as video later, in
            // getGuildInfo's onSuccess.
            if (LiveRoomManager.getInstance().isGuildRoom) {
                //公会
                getGuildInfo()
            } else if (roomInfo.isVideoLive) {
                mView?.liveVideoStart(roomInfo)
            } else {
                mView?.liveVoiceStart(roomInfo)
            }


            // Personalized info is synced only when an entry time is set and at least 5000 ms have
            // passed. For example, an entry at 1000 and a current time of 7000 gives 6000 ≥ 5000,
            // so it syncs; an entry time of 0 skips the sync.
            if (roomInfo.firstEnterRoomTime > 0 && System.currentTimeMillis() - roomInfo.firstEnterRoomTime >= 5 * 1000) {
                LiveRoomManager.getInstance().asyncUserPersonalizedInfo()
            }
        }

        if (liveStartConfigBuilder.liveBanIM != null) {
            // After 800 ms the lambda posts a type-521 chat message carrying the room id as its
            // userId, then posts the ban object as sticky, so subscribers that register later
            // still receive it.
            Handler(Looper.getMainLooper()).postDelayed(
                {
                    val message = BaseChat()
                    message.type = 521
                    message.userId = LiveRoomManager.getInstance().infoRoomId.toString()
                    EventBus.getDefault().post(message)
                    EventBus.getDefault().postSticky(this.liveStartConfigBuilder.liveBanIM)
                }, 800
            )

        }

        //直播间
        if (LiveRoomManager.getInstance().isLiveRoom && !LiveRoomManager.getInstance().isAnchor) {
            // sumTime is reset to 0 before valid-watch counting starts for this room, so time from
            // an earlier room is not carried over.
            LiveStatisticsManager.getInstance().sumTime = 0L
            LiveStatisticsManager.getInstance()
                .startValidWatch(LiveRoomManager.getInstance().infoRoomId)
        }

        if (LiveRoomManager.getInstance().isVoiceMarryRoom) {
            if (UserUtil.isLogin) {
                // The dialog shows only once, because the flag is cleared right after it is shown,
                // and only for logged-in users.
                if (UserUtil.isFirstMarryRoom) {
                    WebCenterDialog.showDialog(mView?.getContext())
                    UserUtil.isFirstMarryRoom = false
                }
            }
        }

        //主播
        if (LiveRoomManager.getInstance().isAnchor) {
            //美颜
            PhaseRenderManager.getInstance().initBeautyData()
            // Beauty data and asset downloads start only for the anchor.
            PhaseAssetManager.getInstance().startDownloadMode()
        }


        if (!LiveRoomManager.getInstance().isAnchor && LiveRoomManager.getInstance().isLiveRoom) {
            // The last room id is saved only for an audience member in a live room.
            UserUtil.setLastRoomId(LiveRoomManager.getInstance().infoRoomId)
        }


        //公会房间在获取公会信息成功后再处理
        if (!LiveRoomManager.getInstance().isGuildRoom) {
            // Guild rooms open this dialog from getGuildInfo's onSuccess, after the guild info has
            // loaded.
            startLuckyDialog(liveStartConfigBuilder.action)
        }


        //获取免费礼物数据
        LiveStatisticsManager.getInstance().getFreeGiftInfo()
    }

    /**
     * Each branch schedules a dialog for the given action; when the user isn't logged in, the
     * early return also skips clearing the action at the end.
     */
    private fun startLuckyDialog(actionType: Int) {
        when (actionType) {
            LiveStartConfigBuilder.ActionOpenLucky -> {
                if (!UserUtil.isLoginToDialog) return
            }
            LiveStartConfigBuilder.ActionOpenKoi -> {
                if (!UserUtil.isLoginToDialog) return

                Handler(Looper.getMainLooper()).postDelayed({
                    // The context is read when the lambda runs, 200 ms later; if the view is gone
                    // by then, nothing is shown.
                    mView?.getContext()?.let {

                        KoiMainDialog.showDialog(it)
                    }
                }, 200)

            }
            //月老
            LiveStartConfigBuilder.ActionOpenLove -> {
                if (!UserUtil.isLoginToDialog) return

                Handler(Looper.getMainLooper()).postDelayed({
                    mView?.getContext()?.let {

                        LoveNewMainDialog.showDialog(it)
                    }
                }, 200)
            }
            LiveStartConfigBuilder.ActionOpenGift -> {
                if (!UserUtil.isLoginToDialog) return

                // Without gift details the method returns, and the action stays set.
                val giftExt = liveStartConfigBuilder.openGiftExt ?: return
                Handler(Looper.getMainLooper()).postDelayed({

                    // Unlike the other branches, this passes a possibly null context straight to
                    // showDialog, after 400 ms.
                    GiftNewDialog.showDialog(
                        mView?.getContext(),
                        liveStartConfigBuilder.roomId,
                        giftExt.giftId,
                        giftExt.receiveUserId,
                        giftExt.receiveUserHead,
                        giftExt.receiveUserName
                    )
                }, 400)
            }
            LiveStartConfigBuilder.ActionOpenKoiForMooth -> { //新锦鲤
                if (!UserUtil.isLoginToDialog) return

                Handler(Looper.getMainLooper()).postDelayed({
                    mView?.getContext()?.let {

                        KoiMainDialog.showDialog(it, 3)
                    }
                }, 200)
            }
        }
        // The stored action is cleared once a dialog has been scheduled, so the builder no longer
        // holds it.
        liveStartConfigBuilder.action = 0
    }

    private fun getGuildInfo() {
        // The `!!` throws if bindLifecycle returns null; the binding ties the request to a
        // lifecycle.
        LiveApi.getInstance().guildRoomInfo(LiveRoomManager.getInstance().infoRoomId)
            ?.`as`(RxUtil.bindLifecycle()!!)
            ?.subscribe(object : HttpObserver<VideoGuildRoomInfo?>() {
                // On failure the user sees the message, room state is destroyed and the live
                // activity is finished.
                override fun onError(e: HttpErrorException) {
                    ToastUtil.showMsg(e.message)

                    LiveRoomManager.getInstance().onDestroy()
                    ActivityManager.getInstance()
                        .finishActivity(LiveNewActivity::class.java)
                }

                override fun onSuccess(t: VideoGuildRoomInfo?) {
                    // A null roomInfo takes the same teardown path as an HTTP error.
                    val roomInfo = LiveRoomManager.getInstance().roomInfo
                    if (roomInfo != null) {
                        LiveRoomManager.getInstance().guildRoomInfo = t

                        // The anchor info is swapped before liveVideoStart so the view receives
                        // the updated anchor.
                        updateGuildAnchorInfo()

                        mView?.liveVideoStart(roomInfo)

                        startLuckyDialog(liveStartConfigBuilder.action)
                    } else {
                        LiveRoomManager.getInstance().onDestroy()
                        ActivityManager.getInstance()
                            .finishActivity(LiveNewActivity::class.java)
                    }
                }
            })
    }

    private fun updateGuildAnchorInfo() {
        // Runs only when both the room info and the guild's paimaiAnchorUserInfo exist.
        if (LiveRoomManager.getInstance().roomInfo != null && LiveRoomManager.getInstance().guildRoomInfo?.paimaiAnchorUserInfo != null) {
            val anchorInfo =
                LiveRoomManager.getInstance().roomInfo!!.liveUserInfo ?: LiveAnchorInfo()

            anchorInfo.apply {
                this.userId = LiveRoomManager.getInstance().guildRoomInfo?.paimaiAnchorUserInfo!!.userId
                this.numId = LiveRoomManager.getInstance().guildRoomInfo?.paimaiAnchorUserInfo!!.numId
                this.nickname = LiveRoomManager.getInstance().guildRoomInfo?.paimaiAnchorUserInfo!!.nickname
                this.headimgUrl =
                    LiveRoomManager.getInstance().guildRoomInfo?.paimaiAnchorUserInfo!!.headimgUrl
            }
            LiveRoomManager.getInstance().roomInfo!!.liveUserInfo = anchorInfo
        }
    }

    override fun onResume(owner: LifecycleOwner) {
        super.onResume(owner)
        // The companion flag is shared by every instance, and it starts as true before any resume.
        liveActivityIsResume = true
    }

    override fun onPause(owner: LifecycleOwner) {
        super.onPause(owner)
        liveActivityIsResume = false
    }

    override fun onDestroy(owner: LifecycleOwner) {
        super.onDestroy(owner)

    }

    data class OpenActivityDialog(
        /**
         * 对话框类型
         */
        var dialogType: Int = 0,
        /**
         * 是否显示
         */
        var isShow: Boolean = true
    )
}
