/*
 * Holds the state of the live room the user is currently in: role, room id, room details,
 * guild-room details, password and earnings, all in one process-wide singleton. Most queries
 * derive their answer from roomInfo and fall back to false, 0, "0" or null when no room is loaded,
 * so roomInfo must be set before they mean anything. init records role and room id and, for
 * viewers, starts a timer that clears the guardian flag when it expires. onDestroy resets this
 * state and calls the teardown of the other room managers and gift animations.
 */
package com.live.voice_room.bussness.live.manager

import com.privador.library.util.common.LogUtil
import com.privador.library.util.http.HttpErrorException
import com.privador.library.util.http.HttpObserver
import com.privador.library.util.rx.RxUtil
import com.live.voice_room.bussness.live.LiveSdkHelper
import com.live.voice_room.bussness.live.data.bean.AgoraToken
import com.live.voice_room.bussness.live.data.bean.LiveRoomInfo
import com.live.voice_room.bussness.live.data.bean.VideoGuildRoomInfo
import com.live.voice_room.bussness.live.view.widget.wholewheatgift.JokeGiftAnim
import com.live.voice_room.bussness.live.view.widget.wholewheatgift.WholeWheatDialogGiftAnim
import com.live.voice_room.bussness.live.view.widget.wholewheatgift.WholeWheatGiftAnim
import com.live.voice_room.bussness.user.personalized.data.PersonalizedApi
import com.live.voice_room.bussness.user.personalized.data.bean.PersonalizedWear
import com.live.voice_room.bussness.user.userInfo.data.bean.UserInfo
import com.live.voice_room.util.UserUtil
import io.reactivex.Observable
import io.reactivex.disposables.Disposable
import java.util.concurrent.TimeUnit

class LiveRoomManager private constructor() {
    companion object {
        fun getInstance() = instance
        @get:JvmName("instanceValue")
        val instance: LiveRoomManager
            get() = HolderInstance.instance
    }

    object HolderInstance {
        var instance = LiveRoomManager()
    }

    /**
     * 是否是音乐派对的首次开播
     */
    fun isFirstVoiceLive() = isFirstVoiceLive
    fun setFirstVoiceLive(v: Boolean) { isFirstVoiceLive = v }
    @get:JvmName("isFirstVoiceLiveValue") @set:JvmName("firstVoiceLiveSetValue")
    var isFirstVoiceLive = false
        get
        set

    /**
     * 通知粉丝状态标记
     */
    var isNotifyFansStatus = false
        get
        set

    /**
     * 是否是房管理员
     */
    fun isManager() = isManager
    @get:JvmName("isManagerValue")
    var isManager: Boolean
        get() = (roomInfo?.roomManager ?: 0) == 1
        set(value) {
            // With no roomInfo loaded the assignment is skipped, so isManager keeps reading false.
            roomInfo?.roomManager = when (value) {
                true -> 1
                false -> 0
            }
        }


    fun isAnchor(): Boolean = isAnchor
    /**
     * Role 1 is anchor; the default role 2 makes everyone a viewer until init says otherwise.
     */
    @get:JvmName("isAnchorValue")
    val isAnchor: Boolean
        get() = role == 1

    /**
     * 当前所在直播间的id
     */
    fun getRoomId(): Long = roomId
    fun setRoomId(v: Long) { roomId = v }
    @get:JvmName("roomIdValue") @set:JvmName("roomIdSetValue")
    var roomId: Long = 0L
        get

    /**
     * 当前所在直播间详情
     */
    fun getRoomInfo(): LiveRoomInfo? = roomInfo
    fun setRoomInfo(v: LiveRoomInfo?) { roomInfo = v }
    @get:JvmName("roomInfoValue") @set:JvmName("roomInfoSetValue")
    var roomInfo: LiveRoomInfo? = null
        get

    /**
     * 公会直播间详情
     */
    var guildRoomInfo: VideoGuildRoomInfo? = null
        get

    /**
     * 音乐派对累计收益的钻石数
     */
    var voiceRoomEarning = 0
        get
        set

    /**
     * 当前直播间角色
     * 1：主播
     * 2：观众
     */
    var role = 2
        get
        set

    /**
     * 当前房间密码
     */
    var password = ""
        get
        set

    /**
     * 守护团倒计时
     * 倒计时结束,重置用户守护团状态
     */
    private var guardianDisposable: Disposable? = null

    /**
     * 外层tab切换位置记录
     */
    fun setCurrTabPosition(v: Int) { currTabPosition = v }
    /**
     * Only the setter is renamed for Java; onDestroy does not reset this value, so it carries over
     * between rooms.
     */
    @set:JvmName("currTabPositionSetValue")
    var currTabPosition = 0

    @get:JvmName("infoRoomIdValue") val infoRoomId: Long get() = getInfoRoomId()
    fun getInfoRoomId(): Long {
        return roomInfo?.roomId ?: 0L
    }


    @get:JvmName("isLiveRoomValue") val isLiveRoom: Boolean get() = isLiveRoom()
    fun isLiveRoom(): Boolean {
        return roomInfo != null
    }


    /**
     * 这个仅仅支持个人房开播，请使用：getCurrAnchorId()
     */
    @get:JvmName("anchorIdValue") val anchorId: Long get() = getAnchorId()
    @Deprecated(message = "这个仅仅支持个人房开播，请使用：getCurrAnchorId()")
    fun getAnchorId(): Long {
        return roomInfo?.userId ?: 0
    }

    /**
     * 获取当前房间主播id
     * 包括各种房间类型的主播id
     */
    @get:JvmName("currAnchorIdValue") val currAnchorId: Long get() = getCurrAnchorId()
    fun getCurrAnchorId(): Long {
        // Guild rooms take the anchor from guildRoomInfo, which can still be null after roomInfo
        // is set, giving 0 in that case.
        if (isGuildRoom()) {
            return guildRoomInfo?.paimaiAnchorUserInfo?.userId ?: 0L
        }
        return roomInfo?.userId ?: 0L
    }

    /**
     * 获取当前房间主播资料
     * 包括各种房间类型的主播信息
     */
    @get:JvmName("currAnchorInfoValue") val currAnchorInfo: UserInfo? get() = getCurrAnchorInfo()
    fun getCurrAnchorInfo(): UserInfo? {
        if (isLiveRoom()) {
            // Builds a new UserInfo on each call: cover and room name come from roomInfo, while
            // id, nickname and avatar come from the guild anchor or from liveUserInfo. Null is
            // returned only when no room is loaded.
            val userInfo = UserInfo()
            roomInfo?.also {
                userInfo.coverImg = it.coverImg
                userInfo.roomName = it.roomName
            }
            if (isGuildRoom()) {
                guildRoomInfo?.also {
                    it.paimaiAnchorUserInfo?.also { guildUserInfo ->
                        userInfo.id = guildUserInfo.userId
                        userInfo.nickname = guildUserInfo.nickname
                        userInfo.headimgUrl = guildUserInfo.headimgUrl
                    }
                }

            } else {
                roomInfo?.also {
                    it.liveUserInfo?.also { liveUserInfo ->
                        userInfo.id = liveUserInfo.userId
                        userInfo.nickname = liveUserInfo.nickname
                        userInfo.headimgUrl = liveUserInfo.headimgUrl
                    }
                }
            }

            return userInfo
        }
        return null
    }

    /**
     * 当前是否是视频开播
     */
    @get:JvmName("isVideoLiveValue") val isVideoLive: Boolean get() = isVideoLive()
    fun isVideoLive(): Boolean {
        return roomInfo?.roomType == 1
    }

    /**
     * 当前是否是音乐派对
     */
    @get:JvmName("isVoiceLiveValue") val isVoiceLive: Boolean get() = isVoiceLive()
    fun isVoiceLive(): Boolean {
        return roomInfo?.roomType == 2
    }

    /**
     * 是否为婚礼房
     */
    @get:JvmName("isVoiceMarryRoomValue") val isVoiceMarryRoom: Boolean get() = isVoiceMarryRoom()
    fun isVoiceMarryRoom(): Boolean {
        if (roomInfo == null) {
            return false
        }
        // Both conditions must hold; a music party with any other tag, or a room of type 1 with
        // tag 8, returns false.
        return roomInfo!!.roomType == 2 && roomInfo!!.roomTag == 8//2l音乐派对 8l婚恋
    }

    /**
     * 当前是否是公会视频/音乐派对直播间
     * 并且是否是拍卖
     */
    @get:JvmName("isGuildRoomValue") val isGuildRoom: Boolean get() = isGuildRoom()
    fun isGuildRoom(): Boolean {
        return roomInfo?.roomAttribution == 2
    }

    /**
     * 当前是否是公会音乐派对
     * 并且是PK房间、或者PK语音中、对抗赛
     */
    @get:JvmName("isLiveVoiceGuildValue") val isLiveVoiceGuild: Boolean get() = isLiveVoiceGuild()
    fun isLiveVoiceGuild(): Boolean {
        return roomInfo?.roomAttribution == 3
    }

    /**
     * 房间是否是横屏
     */
    @get:JvmName("isHorizontalScreenValue") val isHorizontalScreen: Boolean get() = isHorizontalScreen()
    fun isHorizontalScreen(): Boolean {
        return roomInfo?.isHorizontalScreen() ?: false

    }

    /**
     * 是否是管理员或者主播
     */
    @get:JvmName("isAnchorOrManagerValue") val isAnchorOrManager: Boolean get() = isAnchorOrManager()
    /**
     * The anchor role returns true even before roomInfo is loaded; otherwise roomInfo must exist
     * and roomManager must be 1.
     */
    fun isAnchorOrManager(): Boolean {
        if (isAnchor) {
            return true
        }
        if (roomInfo == null) {
            return false
        }
        return role == 1 || roomInfo!!.roomManager == 1
    }

    /**
     * 获取当前房间的钻石数量
     */
    fun getDiamondAalance(): String {
        if (roomInfo == null) {
            return "0"
        }
        return roomInfo!!.diamondAalance
    }

    /**
     * @param role 当前登录角色
     * @param roomId 当前直播房间号
     */
    fun init(role: Int, roomId: Long) {
        // roomInfo should already be set, because the guardian countdown reads guardianOverTime
        // from it and only logs when it is missing.
        this.role = role
        this.roomId = roomId
        if (this.role == 2) {
            startGuardianCountTime()
        }
    }

    /**
     * 开始守护团时间倒计时
     */
    fun startGuardianCountTime() {
        //守护团剩余时长在12小时以内才倒计时
        if (roomInfo != null && roomInfo!!.guardianOverTime < 43200000 && (roomInfo?.guardianOverTime ?: 0) > 0) {
            // An earlier pending countdown is disposed first, so at most one timer can clear the
            // guardian flag.
            if (guardianDisposable != null) {
                guardianDisposable!!.dispose()
                guardianDisposable = null
            }
            LogUtil.d("开始守护团倒计时：" + (roomInfo?.guardianOverTime ?: 0L))
            // The delay is guardianOverTime in milliseconds and only values strictly between 0 and
            // 43200000 (12 hours) reach here; with 3600000 the flag is cleared after one hour,
            // while 0 or 50000000 only logs.
            guardianDisposable = Observable.timer(roomInfo?.guardianOverTime ?: 0, TimeUnit.MILLISECONDS)
                .compose(RxUtil.scheduler())
                .subscribe { aLong: Long? ->
                    LogUtil.d("守护团倒计时为0：" + (roomInfo?.guardianOverTime ?: 0L))
                    // roomInfo is read when the timer fires, not when it starts, so a room
                    // replaced in between has its roomGuardian set to 0 instead.
                    if (roomInfo != null) {
                        roomInfo?.roomGuardian = 0
                    }
                    // Dropping the handle after firing lets a later start or end call see that no
                    // timer is pending.
                    if (guardianDisposable != null) {
                        guardianDisposable!!.dispose()
                        guardianDisposable = null
                    }
                }
        } else {
            LogUtil.d("守护团到期倒计时超过12小时：" + (roomInfo?.guardianOverTime ?: 0L))
        }
    }

    /**
     * 获取声网token
     */
    fun getAgoraToken(): AgoraToken? {
        // Returns null when no room is loaded; otherwise the token stored in roomInfo, which may
        // itself be null.
        if (roomInfo == null) {
            return null
        }
        return roomInfo?.swTokenResult
    }


    /**
     * 取消守护团倒计时
     */
    fun endGuardianCountTime() {
        if (guardianDisposable != null) {
            guardianDisposable!!.dispose()
            guardianDisposable = null
        }
    }


    /**
     * 请求用户个性化信息
     * 获取当前用户个性化佩戴信息，并同步到当前房间数据
     */
    fun asyncUserPersonalizedInfo(asyncResult: ((Boolean) -> Unit)? = null) {
            // Without a loaded room or a login no request is sent and asyncResult is never called.
            if (isLiveRoom() && UserUtil.isLogin()) {
                PersonalizedApi.instance.getAllWear(UserUtil.getUserId(), roomInfo?.roomId ?: 0)
                    .`as`(RxUtil.bindLifecycle())
                    .subscribe(object : HttpObserver<PersonalizedWear>() {
                        override fun onSuccess(t: PersonalizedWear?) {
                            // asyncResult gets true only here, after non-null data has been
                            // copied; an empty response or an error leaves it uncalled, since
                            // onError does nothing.
                            if (roomInfo != null && t != null) {
                                roomInfo?.userMedal = t.userMedal
                                roomInfo?.bubbleInfo = t.bubbleInfo
                                roomInfo?.headimgInfo = t.headimgInfo
                                // A viewer's new avatar frame is written only into their own entry
                                // in the voice-linker list, matched by user id; the loop stops at
                                // the first match.
                                if (!isAnchor) {
                                    for (it in LiveVoiceLinkerManager.instance.getLinerList()) {
                                        if (it.userId == UserUtil.getUserId()) {
                                            it.headimgInfo = t.headimgInfo
                                            break
                                        }
                                    }
                                } else {
                                    // For the anchor, the room's liveUserInfo is updated as well,
                                    // so later getCurrAnchorInfo calls and room views read the new
                                    // wear.
                                    roomInfo?.liveUserInfo?.userMedal = t.userMedal
                                    roomInfo?.liveUserInfo?.bubbleInfo = t.bubbleInfo
                                    roomInfo?.liveUserInfo?.headimgInfo = t.headimgInfo
                                }

                                asyncResult?.invoke(true)
                            }
                        }

                        override fun onError(e: HttpErrorException?) {
                        }
                    })
        }
    }

    /**
     * 清空直播间数据，并销毁直播间Manager
     */
    fun onDestroy() {
        // The countdown is cancelled first so a pending timer cannot clear the guardian flag of a
        // room loaded afterwards.
        endGuardianCountTime()
        // role goes back to 2 (viewer), so isAnchor is false until the next init.
        roomId = 0L
        roomInfo = null
        guildRoomInfo = null
        role = 2
        password = ""
        LiveChargeRoomManager.instance.onDestroy()
        LiveVideoGuildRoomManager.instance.onDestroyManager()
        LiveVoiceBackGroundManager.instance.onDestroy()
        LiveVoiceLinkerManager.instance.onDestroy()
        LiveSdkHelper.unloadAllEffects()
        LiveSettingManager.instance.onDestroy()
        CdnTranscodingManager.instance.stopTranscoding()
        LiveAnchorPkManager.instance.onDestroy()
        LiveAudienceLinkerManager.instance.onDestroy()
        WholeWheatGiftAnim.instance.onDestroy()
        WholeWheatDialogGiftAnim.instance.onDestroy()
        JokeGiftAnim.instance.onDestroy()
        LivePrivateAtPersonManager.instance.onDestroy()
        LiveVoiceMarryManager.instance.onDestroy()
        // isNotifyFansStatus and currTabPosition are not reset here and keep their values into the
        // next room.
        voiceRoomEarning = 0
        isFirstVoiceLive = false
        //重置用户观看时长统计
        LiveStatisticsManager.instance.stopLookTime()
    }

}
