/*
 * Pulls a live room's stream through the media player, keeps it playing and resizes the video
 * container to match what the stream's metadata reports. openStream checks whether the URL's
 * embedded expiry time is close, fetches a new URL if needed, and opens it; the observer
 * registered in initMediaPlayKit starts playback on OPEN_COMPLETED and reopens the stream on
 * buffer or source failures. failureTryCount is shared by all these paths and caps the reopens
 * before a dialog offers exit or retry. currType and lastPushts remember the last layout and
 * metadata timestamp so repeated metadata frames do not redo work. initMediaPlayKit must run
 * before opening, and destroyKit resets every field so the kit can be reused.
 */
package com.live.voice_room.bussness.live.view.widget.player

import android.content.Context
import android.os.Handler
import android.os.Looper
import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import com.alibaba.fastjson.JSON
import com.privador.library.ActivityManager
import com.privador.library.ui.dialog.tips.TipsDialog
import com.privador.library.util.common.EmulatorUtil
import com.privador.library.util.common.LogUtil
import com.privador.library.util.common.ViewUtil
import com.privador.library.util.http.HttpErrorException
import com.privador.library.util.http.HttpObserver
import com.privador.library.util.rx.RxUtil
import com.live.voice_room.BuildConfig
import com.live.voice_room.R
import com.live.voice_room.app.MyApp
import com.live.voice_room.bussness.live.LiveEngine
import com.live.voice_room.bussness.live.data.LiveApi
import com.live.voice_room.bussness.live.data.bean.MediaPlayerMetadataBean
import com.live.voice_room.bussness.live.data.bean.PullUrlResult
import com.live.voice_room.bussness.live.manager.LiveAnchorPkManager
import com.live.voice_room.bussness.live.manager.LiveRoomManager
import com.live.voice_room.bussness.live.manager.LiveSettingManager
import com.live.voice_room.bussness.live.manager.LiveStatisticsManager
import com.live.voice_room.bussness.live.manager.LiveVideoGuildRoomManager
import com.live.voice_room.bussness.live.view.activity.LiveNewActivity
import com.live.voice_room.main.view.activity.MainActivity
import com.live.voice_room.util.UserUtil
import io.agora.mediaplayer.AgoraMediaPlayerKit
import io.agora.mediaplayer.Constants
import io.agora.mediaplayer.MediaPlayerObserver
import java.math.BigInteger
import java.util.Locale

/**
 * 拉流View 负责播放直播过程中产生的拉流
 * 远端视频渲染在此类中已被渲染
 */
class LivePlayerKit(context: Context) : AgoraMediaPlayerKit(context) {
    /**
     * Incremented on every open attempt (openStream and getOpenUrl) and reset to 0 only on
     * OPEN_COMPLETED, on a dialog retry or in destroyKit.
     */
    private var failureTryCount: Int = 0//播放失败后的重试次数
    /**
     * Retries continue while the count is <= 3: opens at counts 1, 2, 3 and 4 can fail, and the
     * failure after the fourth open shows the exit dialog.
     */
    private val failureTryMaxCount = 3 //最大的重试次数
    /**
     * Last URL handed to the player; every automatic retry reopens this value.
     */
    private var streamStr = ""
    private var tipsDialog: TipsDialog? = null
    private var mediaPlayerObserver: MediaPlayerObserver? = null
    var playerIsStop = false //播放器是不是停止了 (手动停止的播放器)
    var isSeiMode = true //当前流是不是 SEI 视频流
    /**
     * Holds one of the companion type constants, or -1 when no layout has been applied yet.
     */
    private var currType = -1
    /**
     * -1 means no metadata timestamp has been recorded yet.
     */
    private var lastPushts = -1L

    fun initMediaPlayKit() {
        // Debug builds on real devices get filter 15; release builds and emulators get 0.
        setLogFilter(if (BuildConfig.DEBUG && !EmulatorUtil.partDevicesIsEmulator(MyApp.mContext)) {
            15
        } else {
            0
        })
        mediaPlayerObserver = object : MediaPlayerObserver {
            override fun onPreloadEvent(
                src: String?,
                event: Constants.MediaPlayerPreloadEvent?
            ) {

            }

            // Metadata arrives as a JSON string whose app_data field is itself JSON, so it is
            // parsed twice; any malformed input is swallowed by the catch below.
            override fun onMetaData(type: Constants.MediaPlayerMetadataType?, data: ByteArray?) {
                //不处理音频直播间
                if (LiveRoomManager.instance.isVoiceLive) {
                    return
                }

                try {
                    data?.also {
                        val dataStr = String(it)
                        LogUtil.iNotToFile("temp onMetaData: $dataStr")
                        val dataBean = JSON.parseObject(dataStr, MediaPlayerMetadataBean::class.java)
                        // A frame without app_data marks the stream as non-SEI and changes no
                        // layout.
                        if (dataBean.app_data.isNullOrEmpty()) {
                            isSeiMode = false
                            return
                        }

                        val appData = JSON.parseObject(dataBean.app_data, MediaPlayerMetadataBean.AppData::class.java)
                        isSeiMode = true
                        // Frames with a non-zero device and type 0 switch to full-screen layout;
                        // currType is set right away so the frames that arrive during the 1200 ms
                        // delay are ignored, and nothing changes during a PK.
                        if (appData.device != 0 && appData.type == 0) {
                            if (currType == mobileVideoType || LiveAnchorPkManager.instance.isPkState) {
                                return
                            }
                            currType = mobileVideoType
                            // Needs a looper on the callback thread; the resize runs 1200 ms later
                            // on that looper.
                            Handler(Looper.myLooper()!!).postDelayed({
                                setFullPlayerView()
                            }, 1200)
                        } else if (appData.type == 1) {
                            if (currType == pkVideoType) {
                                return
                            }
                        } else if (appData.device == 0) {
                            if (lastPushts == -1L) {
                                lastPushts = appData.pushts
                            }

                            if (appData.type == 2) {
                                // Needs at least two regions and a pushts different from the last
                                // recorded one. If the guild manager has an update callback,
                                // anchor info is refreshed and pushts recorded; with exactly one
                                // paimai anchor only pushts is recorded; otherwise pushts stays
                                // unchanged, so the next frame tries again.
                                if (!dataBean?.regions.isNullOrEmpty() && dataBean?.regions?.size!! >= 2 && appData.pushts != lastPushts) {
                                    val updateFun = LiveVideoGuildRoomManager.instance.imUpdateAnchorListNotice
                                    if (updateFun != null) {
                                        lastPushts = appData.pushts
                                        LiveVideoGuildRoomManager.instance.updateAnchorInfo()
                                    } else if ((LiveRoomManager.instance.roomInfo?.guildInfo?.paimaiAnchorCount == 1)) {
                                        lastPushts = appData.pushts
                                    }
                                } else {
                                    // With fewer than two regions, or an unchanged pushts, the
                                    // timestamp is simply recorded.
                                    lastPushts = appData.pushts
                                }
                            } else {
                                // Any other type with device 0 applies the PC layout once, skipped
                                // while a PK is running.
                                if (currType == pcVideoType || LiveAnchorPkManager.instance.isPkState) {
                                    return
                                }

                                currType = pcVideoType
                                setPcPlayerView()
                            }
                        }
                    }
                } catch (e: Exception) {
                    //数据不标准 捕获
                    e.printStackTrace()
                }
            }

            override fun onPlayBufferUpdated(playCachedBuffer: Long) {
            }

            override fun onPositionChanged(position: Long) {
            }

            override fun onPlayerEvent(eventCode: Constants.MediaPlayerEvent) {
                LogUtil.live("MediaPlayerView onPlayerEvent：eventCode -> $eventCode")
                // A low buffer is handled like a playback failure: reopen the same URL while under
                // the cap, otherwise show the exit dialog.
                if (eventCode == Constants.MediaPlayerEvent.PLAYER_EVENT_BUFFER_LOW) {
                    if (failureTryCount <= failureTryMaxCount) {
                        // A stream stopped by hand is not reopened.
                        if (playerIsStop) {
                            return
                        }

                        // stopStream sets playerIsStop to true and openStream clears it, so this
                        // order leaves the flag false for the new attempt.
                        stopStream()
                        openStream(streamStr)
                    } else {
                        exitLiveRoom()
                    }
                }
            }

            override fun onPlayerStateChanged(
                state: Constants.MediaPlayerState,
                error: Constants.MediaPlayerError
            ) {
                LogUtil.live("MediaPlayerView onPlayerStateChanged：state->$state, error -> $error，playerIsStop -> $playerIsStop")
                // A successful open resets the retry budget, starts playback and closes any
                // pending failure dialog; if the user has already left the live room, the player
                // is destroyed instead.
                if (state == Constants.MediaPlayerState.PLAYER_STATE_OPEN_COMPLETED) {
                    if (LiveRoomManager.instance.isLiveRoom) {
                        failureTryCount = 0
                        playStream()
                        tipsDialog?.dismissAllowingStateLoss()
                        tipsDialog = null
                    } else {
                        destroy()
                    }
                } else if (state == Constants.MediaPlayerState.PLAYER_STATE_PLAYBACK_COMPLETED) {
                    // When the stream ends, it is reopened after 1000 ms unless it was stopped in
                    // the meantime.
                    Handler(Looper.myLooper()!!).postDelayed({
                        if (!playerIsStop) {
                            stopStream()
                            openStream(streamStr)
                        }}, 1000)
                } else if (state == Constants.MediaPlayerState.PLAYER_STATE_FAILED) {
                    // Only buffer underflow and invalid source errors are retried; other failure
                    // codes are only logged.
                    if (error == Constants.MediaPlayerError.PLAY_ERROR_SRC_BUFFER_UNDERFLOW) {
                        if (failureTryCount <= failureTryMaxCount) {
                            if (playerIsStop) {
                                return
                            }

                            stopStream()
                            openStream(streamStr)
                        } else {
                            exitLiveRoom()
                        }
                    } else if (error == Constants.MediaPlayerError.PLAYER_ERROR_INVALID_MEDIA_SOURCE) {
                        if (failureTryCount <= failureTryMaxCount) {
                            if (playerIsStop) {
                                return
                            }

                            stopStream()
                            openStream(streamStr)
                        } else {
                            exitLiveRoom()
                        }
                    }
                }
            }
        }

        registerPlayerObserver(mediaPlayerObserver)
    }

    /**
     * Supplies the view whose constraints are rewritten, and is told after each resize.
     */
    interface OnPlayerUIListener {
        fun onSizeChanger()
        fun getParentView(): ConstraintLayout
    }

    var onPlayerUIListener: OnPlayerUIListener? = null

    /**
     * Sets the height from the room's PC resolution, width:height; for example a 1080 px screen
     * with [1920, 1080] gives 1080*1080/1920 = 607 px after integer division. The container sits
     * below the status bar plus 76 dp. currType is set before the array check, so a room without a
     * resolution keeps the PC type but gets no resize.
     */
    fun setPcPlayerView() {
        onPlayerUIListener?.let {
            val parentView = it.getParentView()
            currType = pcVideoType
            val resolutionArray = LiveRoomManager.instance.roomInfo?.pcResolutionArray ?: return
            var constraintSet = ConstraintSet()
            constraintSet.clone(parentView)
            constraintSet.connect(parentView.id, ConstraintSet.TOP, 0, ConstraintSet.TOP)
            val height = ViewUtil.getScreenWidth() * resolutionArray[1] / resolutionArray[0]
            constraintSet.constrainHeight(parentView.id, height)
            constraintSet.constrainWidth(parentView.id, ViewUtil.getScreenWidth())
            constraintSet.setMargin(
                parentView.id,
                ConstraintSet.TOP,
                ViewUtil.getStatusBarHeight(parentView.context) + ViewUtil.dip2px(76f))
            // The constraints are applied to the parent of the container, which must be a
            // ConstraintLayout or the cast throws.
            constraintSet.applyTo(parentView.parent as ConstraintLayout)
        }

        // Runs whenever a listener is set, even when the layout above returned early.
        onPlayerUIListener?.onSizeChanger()
    }

    fun setPkPlayerView() {
        onPlayerUIListener?.let {
            val parentView = it.getParentView()
            currType = pkVideoType
            var constraintSet = ConstraintSet()
            constraintSet.clone(parentView)
            constraintSet.connect(parentView.id, ConstraintSet.TOP, 0, ConstraintSet.TOP)
            // Fixed 640:480 shape; a 1080 px wide screen gives a height of 810 px.
            constraintSet.constrainHeight(parentView.id, ViewUtil.getScreenWidth() * 480 / 640)
            constraintSet.constrainWidth(parentView.id, ViewUtil.getScreenWidth())
            constraintSet.setMargin(
                parentView.id,
                ConstraintSet.TOP,
                ViewUtil.getStatusBarHeight(parentView.context) + ViewUtil.dip2px(76f))
            constraintSet.applyTo(parentView.parent as ConstraintLayout)
        }

        onPlayerUIListener?.onSizeChanger()
    }

    /**
     * Pins the container to the top and bottom of its parent at full screen width, and sets no
     * explicit height.
     */
    fun setFullPlayerView() {
        onPlayerUIListener?.let {
            val parentView = it.getParentView()
            currType = mobileVideoType
            var constraintSet = ConstraintSet()
            constraintSet.clone(parentView)
            constraintSet.connect(parentView.id, ConstraintSet.TOP, 0, ConstraintSet.TOP)
            constraintSet.connect(parentView.id, ConstraintSet.BOTTOM, 0, ConstraintSet.BOTTOM)
            constraintSet.constrainWidth(parentView.id, ViewUtil.getScreenWidth())
            constraintSet.applyTo(parentView.parent as ConstraintLayout)
        }

        onPlayerUIListener?.onSizeChanger()
    }

    /**
     * Null or empty URLs are ignored and playerIsStop is left as it is.
     */
    fun openStream(url: String?) {
        LogUtil.live("pull stream url：$url")
        if (url.isNullOrEmpty()) {
            return
        }

        playerIsStop = false
        // The value after wsABStime= is read as decimal seconds until the end of the URL. For
        // example 1700000000 becomes 1,700,000,000,000 ms, and a fresh URL is fetched when less
        // than 600,000 ms (10 minutes) remain. Any text after the value makes the parse throw,
        // which also leads to a fetch.
        if (url.contains("wsABStime=")) {
            try {
                val timeStr = url.substring(url.indexOf("wsABStime=") + 10)
                val expiredTime = timeStr.toLong() * 1000
                if (expiredTime - 10 * 60 * 1000 < System.currentTimeMillis()) {
                    getOpenUrl()
                    return
                }
            } catch (e: Exception) {
                getOpenUrl()
                e.printStackTrace()
                return
            }
        } else if (url.contains("txTime=")) {
            try {
                // The value after txTime= is read as hexadecimal seconds and checked against the
                // same 10-minute margin.
                val timeStr =
                    url.substring(url.indexOf("txTime=") + 7).lowercase(Locale.getDefault())
                val expiredTime = BigInteger(timeStr, 16).toLong() * 1000
                if (expiredTime - 10 * 60 * 1000 < System.currentTimeMillis()) {
                    getOpenUrl()
                    return
                }
            } catch (e: Exception) {
                getOpenUrl()
                e.printStackTrace()
                return
            }
        }

        streamStr = url
        // Counted only when the URL is opened directly; the refresh path counts its own attempt in
        // getOpenUrl.
        failureTryCount++

        if (streamStr.isNotEmpty()) {
            kitOpen(streamStr)
        }
    }

    /**
     * For video rooms the SEI option is set before open, so metadata frames reach onMetaData.
     */
    private fun kitOpen(url: String) {
        if (LiveRoomManager.instance.isVideoLive) {
            setPlayerOption("sei_data_with_uuid", 1)
        }

        open(url, 0)
    }

    /**
     * A failed request shows the exit dialog. On success the new URL is stored on the room info,
     * so later reads of pullStreamUrl get the fresh value, and then opened without another expiry
     * check.
     */
    private fun getOpenUrl() {
        LiveApi.instance.roomPullStreamUrl(LiveRoomManager.instance.roomId.toString())
            ?.subscribe(object : HttpObserver<PullUrlResult>() {
                override fun onError(e: HttpErrorException?) {
                    exitLiveRoom()
                }

                override fun onSuccess(t: PullUrlResult?) {
                    if (LiveRoomManager.instance.roomInfo != null && t != null) {
                        streamStr = t.pullStreamUrl
                        failureTryCount++
                        if (streamStr.isNotEmpty()) {
                            LiveRoomManager.instance.roomInfo?.pullStreamUrl = streamStr
                            kitOpen(streamStr)
                        }
                    }
                }
            })
    }

    /**
     * Applies the audience mute setting before play, and skips play if a stop came in while the
     * stream was opening.
     */
    private fun playStream() {
        mute(LiveSettingManager.instance.videoAudienceLocalMute)

        if (!playerIsStop) {
            play()
        }
    }

    fun stopStream() {
        LogUtil.live("agoraMediaPlayerKit stop()")
        playerIsStop = true
        stop()
    }

    /**
     * Nothing is shown when there is no top activity, or when the top is the live activity but the
     * room is no longer live. The top activity must be an AppCompatActivity for the cast.
     */
    private fun exitLiveRoom() {
        var activityTop = ActivityManager.instance.topActivity ?: return

        if (activityTop is LiveNewActivity && !LiveRoomManager.instance.isLiveRoom) {
            return
        }

        // Only one dialog exists at a time. Button 0 leaves the room; any other button resets the
        // retry budget and reopens the last URL.
        if (tipsDialog == null) {
            tipsDialog = TipsDialog.Builder()
                .setTips(activityTop.getString(if (LiveRoomManager.instance.isVideoLive) R.string.transcoding_pull_failure else R.string.transcoding_voice_pull_failure))
                .addBtn(activityTop.getString(R.string.exit))
                .addBtn(activityTop.getString(R.string.try_again))
                .setCanceledOnTouchOutside(false)
                .create((activityTop as AppCompatActivity).supportFragmentManager)
                .setOnBtnClickListener {
                    tipsDialog = null
                    if (it == 0) {
                        finishLive()
                    } else {
                        failureTryCount = 0
                        stopStream()
                        openStream(streamStr)
                    }
                }
        }
    }

    /**
     * Does nothing without room info. The room id is read before the engine and room manager are
     * torn down, and the quit report sends sumTime multiplied by 1000. A successful report clears
     * the last room id.
     */
    private fun finishLive() {
        LiveRoomManager.instance.roomInfo?.let {
            val roomId = LiveRoomManager.instance.roomId
            LiveEngine.instance.onDestroy()
            LiveRoomManager.instance.onDestroy()
            destroy()
            MainActivity.start(ActivityManager.instance.topActivity!!)
            LiveApi.instance.userQuit(roomId, LiveStatisticsManager.instance.sumTime * 1000)
                .`as`(RxUtil.bindLifecycle<Any>())
                .subscribe(object : HttpObserver<Any>() {
                    override fun onError(e: HttpErrorException?) {

                    }

                    override fun onSuccess(t: Any?) {
                        UserUtil.lastRoomId = 0L
                    }
                })
        }
    }

    /**
     * 网络情况改变
     */
    fun netEnableEvent(netEnable: Boolean) {
        // Only acts once a URL has been opened, and only when the network comes back.
        if (streamStr.isEmpty()) {
            return
        }

        if (netEnable) {
            // state is compared with the FAILED state's numeric value; a player in any other state
            // is left alone.
            if (state == Constants.MediaPlayerState.getValue(Constants.MediaPlayerState.PLAYER_STATE_FAILED)) {
                stopStream()
                openStream(streamStr)
            }
        }
    }

    fun muteVoice(mute: Boolean) {
        mute(mute)
    }

    fun adjustVoiceVolume(volume: Int) {
        adjustPlayoutVolume(volume)
    }

    fun stopPlay() {
        stop()
    }

    /**
     * Opens the URL directly, without the expiry check, retry counting or SEI option that
     * openStream applies.
     */
    fun openPlay(url: String?, type: Long = 0L) {
        open(url, type)
    }

    /**
     * Restores every field to its initial value and unregisters the observer before destroying, so
     * late callbacks do not act on a torn-down player. Errors from destroy are only logged.
     */
    fun destroyKit() {
        LogUtil.live("agoraMediaPlayerKit destroy()")

        failureTryCount = 0
        currType = -1
        lastPushts = -1L
        isSeiMode = true
        playerIsStop = false
        streamStr = ""

        mediaPlayerObserver?.let {
            unregisterPlayerObserver(it)
        }
        onPlayerUIListener = null
        try {
            destroy()
        } catch (e: Exception) {
            LogUtil.live(e.message)
        }
    }

    companion object {
        /**
         * Values stored in currType; they are unrelated to the metadata type codes.
         */
        const val pcVideoType = 0
        const val mobileVideoType = 1
        const val pkVideoType = 2
    }
}
