/*
 * Builds Agora CDN transcoding layouts for single-anchor, co-host, PK, PK-deserter and voice-room
 * modes, and manages the RTMP push URL. Each start or update method reconfigures one shared
 * LiveTranscoding object and hands it to the RTC engine, most of them through a check loop that
 * retries until onTranscodingSuccess sets transcodingResult. Push URLs come from the room info or,
 * on retry, from roomPublishStreamUrl; a new URL replaces the old one both in the engine and in
 * publishUrlList. After repeated failures, transcodingTryFailure builds a dialog that either ends
 * the live room or grants one more URL query. stopTranscoding cancels pending work and resets the
 * counters.
 */
package com.live.voice_room.bussness.live.manager

import android.os.Handler
import android.os.Looper
import androidx.appcompat.app.AppCompatActivity
import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.JSONObject
import com.privador.library.ActivityManager
import com.privador.library.ui.dialog.tips.TipsDialog
import com.privador.library.util.common.LngStringUtil
import com.privador.library.util.common.LogUtil
import com.privador.library.util.http.HttpErrorException
import com.privador.library.util.http.HttpObserver
import com.live.voice_room.R
import com.live.voice_room.bussness.live.LiveEngine
import com.live.voice_room.bussness.live.data.LiveApi
import com.live.voice_room.bussness.live.data.bean.MediaPlayerMetadataBean
import com.live.voice_room.main.FlashConstant
import com.live.voice_room.main.view.activity.MainActivity
import com.live.voice_room.util.UserUtil
import io.agora.rtc.live.LiveTranscoding
import io.agora.rtc.video.AgoraImage
import io.reactivex.disposables.Disposable

/**
 * Singleton with a private constructor; callers reach the one instance through getInstance() or
 * the instance property.
 */
class CdnTranscodingManager private constructor() {

    object HolderInstance {
        var instance = CdnTranscodingManager()
    }

    companion object {
        fun getInstance() = instance
        /**
         * On the JVM this property's getter would also be called getInstance(), which clashes with
         * the function above, so the getter is given a different JVM name.
         */
        @get:JvmName("instanceValue")
        val instance: CdnTranscodingManager
            get() = HolderInstance.instance
    }

    /**
     * Subscription for the push URL request now in flight; startPublishStream disposes it before
     * sending a new one, so only one query runs at a time.
     */
    var disposable: Disposable? = null
    private var tipDialog: TipsDialog? = null
    /**
     * Set to false before each setLiveTranscoding call and set to true by onTranscodingSuccess;
     * the delayed check in setLiveTranscodingCheckTry reads it.
     */
    private var transcodingResult = false
    /**
     * Counts setLiveTranscoding attempts in the current check loop; the 4th attempt raises failure
     * code -2 instead of retrying.
     */
    private var transcodingTryCount = 0

    /**
     * Remembered so togglePictureTranscoding can rebuild the co-host layout without its caller
     * passing the users again.
     */
    private var userList: List<Int>? = null //RTC用户id列表
    /**
     * Counts push URL queries; the query is pre-incremented, so three queries can run and the 4th
     * call reports failure instead.
     */
    private var tryGetStreamUrlCount = 0
    /**
     * Kept free of duplicates by addVoiceUser; its order sets the order of the users in the voice
     * layout.
     */
    private val voiceUserList: MutableList<Int> = mutableListOf() //语音房RTC用户id列表

    //推流地址查询有多次，最后一次查询的流地址生效
    var rtmpPublishUrl = ""

    /**
     * Declared nullable but always assigned in init; every mode mutates this one object, so each
     * mode must set every field it depends on.
     */
    private val mLiveTranscoding: LiveTranscoding?
    private val publishUrlList = mutableListOf<String>() //语音房推流列表

    private var rtmpPublishUrlTime: Long = 0

    /**
     * Main-looper handler, so the delayed URL retry runs on the UI thread.
     */
    private val retryHandler = Handler(Looper.getMainLooper())
    /**
     * Retries started by a timer pass -1 as the error code.
     */
    private val retryStreamRunnable = Runnable { startPublishStream(-1) }

    init {
        mLiveTranscoding = LiveTranscoding().apply {
            //cdn转码
            width = 480
            height = 854
            videoBitrate = 1860
            videoFramerate = 30
            audioSampleRate =
                LiveTranscoding.AudioSampleRateType.TYPE_44100
            audioChannels = 2
            audioBitrate = 128
            audioCodecProfile = LiveTranscoding.AudioCodecProfileType.HE_AAC
        }
    }

    /**
     * 开始推流
     */
    fun startVideoTranscoding(userList: List<Int>) {
        // Restores 480x854 and the default bitrate because the PK and voice modes overwrite the
        // size on the shared object. Unlike the co-host path, this applies the transcoding once
        // with no result check and pushes the room's stored URL, if it has one.
        setTranscoding()
        this.userList = userList
        val users: ArrayList<LiveTranscoding.TranscodingUser> = cdnLayoutVideo(userList)
        mLiveTranscoding!!.setUsers(users)
        mLiveTranscoding.watermark = null
        mLiveTranscoding.backgroundImage = null

        val appData: MediaPlayerMetadataBean.AppData =
            MediaPlayerMetadataBean.AppData()
        appData.setAndroidSingleVideo()
        mLiveTranscoding.userConfigExtraInfo = JSON.toJSONString(appData)

        LiveEngine.instance.mRtcEngine?.setLiveTranscoding(mLiveTranscoding)

        //推流到CDN
        rtmpPublishUrl = LiveRoomManager.instance.getRoomInfo()?.pushStreamUrl ?: ""
        if (rtmpPublishUrl.isNotEmpty()) {
            LogUtil.live("addPublishStreamUrl: $rtmpPublishUrl")
            LiveEngine.instance.addPublishStreamUrl(rtmpPublishUrl, true)
        }
    }

    /**
     * 开始连麦推流
     */
    fun startLinkerTranscoding(userList: List<Int>) {
        setTranscoding()
        this.userList = userList
        val users: ArrayList<LiveTranscoding.TranscodingUser> = cdnLayoutVideo(userList)
        mLiveTranscoding!!.setUsers(users)
        mLiveTranscoding.watermark = null
        mLiveTranscoding.backgroundImage = null
        // Starts a fresh check loop so earlier attempts do not count against this layout.
        transcodingTryCount = 0

        val appData: MediaPlayerMetadataBean.AppData =
            MediaPlayerMetadataBean.AppData()
        appData.setAndroidSingleVideo()
        mLiveTranscoding.userConfigExtraInfo =
            JSON.toJSONString(appData).replace("\\", "")
        setLiveTranscodingCheckTry(mLiveTranscoding)
    }

    /**
     * 暂停画面
     */
    fun togglePictureTranscoding() {
        // Does nothing until a co-host or video start has stored a non-empty user list.
        if (userList.isNullOrEmpty()) return
        startLinkerTranscoding(userList!!)
    }

    private fun setTranscoding() {
        // These values match the ones set in init, so single and co-host layouts always start from
        // 480x854 at 1860 kbps and 30 fps.
        mLiveTranscoding!!.width = 480
        mLiveTranscoding!!.height = 854
        mLiveTranscoding!!.videoBitrate = 1860
        mLiveTranscoding!!.videoFramerate = 30
    }

    /**
     * 开始PK推流合流
     */
    fun startPkTranscoding(userList: List<Int>) {
        // PK uses a 640x480 canvas; bitrate and frame rate keep whatever values were set last.
        mLiveTranscoding!!.width = 640
        mLiveTranscoding.height = 480
        this.userList = userList
        val users: ArrayList<LiveTranscoding.TranscodingUser> = cdnPkLayoutVideo(userList)
        mLiveTranscoding.setUsers(users)
        mLiveTranscoding.watermark = null
        // The waiting image fills the right half, x 320 and width 320, behind any user placed
        // there.
        mLiveTranscoding.backgroundImage = cdnPkWaitImg()
        transcodingTryCount = 0

        val appData: MediaPlayerMetadataBean.AppData =
            MediaPlayerMetadataBean.AppData()
        appData.setAndroidPkVideo()
        mLiveTranscoding.userConfigExtraInfo =
            JSON.toJSONString(appData).replace("\\", "")
        setLiveTranscodingCheckTry(mLiveTranscoding)
    }

    fun startPkTryTranscoding() {
    }

    /**
     * 开始PK逃兵推流合流
     */
    fun startPkDeserterTranscoding(userList: List<Int>) {
        // userList[0] is read for logging, so the list must not be empty or this throws.
        mLiveTranscoding!!.width = 640
        mLiveTranscoding.height = 480
        this.userList = userList
        val users: ArrayList<LiveTranscoding.TranscodingUser> =
            ArrayList<LiveTranscoding.TranscodingUser>()
        LogUtil.live("开始PK逃兵推流，uid0: " + userList[0])
        // A single region covers the left half, 320x480; its uid is left at the SDK default, and
        // the right half is covered by the deserter watermark.
        users.add(
            instanceTranscodingUser(
                0,
                0,
                mLiveTranscoding.width / 2, mLiveTranscoding.height,
            )
        )
        val watermark: AgoraImage = cdnPkDeserterImg()
        mLiveTranscoding.watermark = watermark
        mLiveTranscoding.backgroundImage = null
        transcodingTryCount = 0

        val appData: MediaPlayerMetadataBean.AppData =
            MediaPlayerMetadataBean.AppData()
        appData.setAndroidPkVideo()
        mLiveTranscoding.userConfigExtraInfo =
            JSON.toJSONString(appData).replace("\\", "")
        setLiveTranscodingCheckTry(mLiveTranscoding)
    }

    /**
     * 语音房开始推流
     */
    fun startVoiceTranscoding() {
        // Only runs when CDN is enabled. A 0x0 canvas with 0x0 regions carries audio only, one
        // entry per voice user.
        if (!LiveSdkOwnerManager.instance.isLiveCdnEnable()) return
        mLiveTranscoding!!.width = 0
        mLiveTranscoding.height = 0
        val users: java.util.ArrayList<LiveTranscoding.TranscodingUser> = cdnVoiceLayoutVideo()
        LogUtil.live("开始语音房推流，userSize:${users.size}")
        mLiveTranscoding.setUsers(users)
        mLiveTranscoding.watermark = null
        mLiveTranscoding.backgroundImage = null
        LiveEngine.instance.mRtcEngine?.setLiveTranscoding(mLiveTranscoding)

        //推流到CDN
        rtmpPublishUrl = LiveRoomManager.instance.getRoomInfo()?.pushStreamUrl ?: ""
        if (rtmpPublishUrl.isNotEmpty()) {
            // The URL is appended without a duplicate check, so calling this twice with the same
            // room URL lists it twice.
            publishUrlList.add(rtmpPublishUrl)
            LiveEngine.instance.addPublishStreamUrl(rtmpPublishUrl, true)
        }
        // Once there are 3 or more entries, index 0 always satisfies index < size - 2, so one call
        // removes only the oldest URL. For example, 3 entries drop to 2. The return inside the
        // inline forEachIndexed leaves the whole function right after the removal, so the list is
        // not iterated after it changes.
        if (publishUrlList.size > 2) {
            //每次只移除最早的一路流
            publishUrlList.forEachIndexed { index, item ->
                if (index < publishUrlList.size - 2) {
                    LogUtil.live("超过两路流开始移除，item:$item")
                    LiveEngine.instance.removePublishStreamUrl(item)
                    publishUrlList.remove(item)
                    return
                }
            }
        }
    }

    /**
     * 语音房更新推流结构
     */
    fun updateVoiceTranscoding() {
        // Rebuilds the voice-user regions and reapplies them through the check loop; unlike the
        // start path, it does not touch the push URL.
        if (!LiveSdkOwnerManager.instance.isLiveCdnEnable()) return
        mLiveTranscoding!!.width = 0
        mLiveTranscoding.height = 0
        val users: java.util.ArrayList<LiveTranscoding.TranscodingUser> = cdnVoiceLayoutVideo()
        LogUtil.live("开始语音房更新推流，userSize:${users.size}")
        mLiveTranscoding.setUsers(users)
        mLiveTranscoding.watermark = null
        mLiveTranscoding.backgroundImage = null
        transcodingTryCount = 0
        setLiveTranscodingCheckTry(mLiveTranscoding)
    }

    /**
     * 設置合画面布局
     */
    private fun cdnLayoutVideo(uids: List<Int>): ArrayList<LiveTranscoding.TranscodingUser> {
        // Region sizes are taken from the current canvas, so setTranscoding must run first.
        val width: Int = mLiveTranscoding!!.width
        val height: Int = mLiveTranscoding.height
        val users: ArrayList<LiveTranscoding.TranscodingUser> =
            ArrayList<LiveTranscoding.TranscodingUser>()
        users.clear()
        // The anchor's own user id is used for the main region instead of uids[0].
        val anchorId: Int = UserUtil.userId.toInt()
        LogUtil.live("开始主播推流，uid: " + uids.size + ", uid0: " + anchorId)
        // With zero or one uid, the anchor fills the frame, for example 0,0,480x854.
        if (uids.size <= 1) {
            users.add(
                instanceTranscodingUser(
                    0,
                    0,
                    width, height
                )
            )
            users[0].uid = anchorId
            LogUtil.live("开始单主播推流，uid: $anchorId")
        } else if (uids.size == 2) {
            // Two uids give a picture-in-picture only when linkerState is 2 or 3; otherwise, or
            // with more than two uids, an empty list is returned.
            if (LiveAudienceLinkerManager.instance.linkerState == 2
                || LiveAudienceLinkerManager.instance.linkerState == 3
            ) {
                users.add(
                    instanceTranscodingUser(
                        0,
                        0,
                        width, height
                    )
                )
                users[0].uid = anchorId
                users[0].zOrder = 1
                // For a 480x854 canvas, w is 120 and h is 160, so the small window sits at x
                // 480-120-15 = 345 and y 427-80 = 347. zOrder 2 draws it above the full-frame
                // anchor.
                val w = width / 4
                val h = w * 4 / 3
                users.add(
                    instanceTranscodingUser(
                        width - w - w / 8,
                        height / 2 - h / 2,
                        w, h
                    )
                )
                users[1].uid = uids[1]
                users[1].zOrder = 2
                LogUtil.live("开始连麦推流，uid[1]: " + uids[1] + ", uid[0]: " + anchorId)
            }
        }
        return users
    }

    /**
     * With one uid or none, a full-canvas region is added without setting its uid; more than two
     * uids give an empty list.
     */
    private fun cdnPkLayoutVideo(uids: List<Int>): ArrayList<LiveTranscoding.TranscodingUser> {
        val width: Int = mLiveTranscoding!!.width
        val height: Int = mLiveTranscoding!!.height
        val users: java.util.ArrayList<LiveTranscoding.TranscodingUser> =
            java.util.ArrayList<LiveTranscoding.TranscodingUser>()
        if (uids.size >= 2) {
            LogUtil.live("开始PK推流，uid0: " + uids[0] + ", uid1: " + uids[1])
        }
        if (uids.size <= 1) {
            users.add(instanceTranscodingUser(0, 0, width, height))
        } else if (uids.size == 2) {
            // The frame is split into two halves of 320x480: uids[0] on the left, uids[1] on the right.
            users.add(instanceTranscodingUser(0, 0, width / 2, height))
            users.add(instanceTranscodingUser(width / 2, 0, width / 2, height))
            users[0].uid = uids[0]
            users[1].uid = uids[1]
        }
        return users
    }

    /**
     * Covers the right half of the canvas. For 640x480 that is x 320, y 0, 320x480.
     */
    private fun cdnPkDeserterImg(): AgoraImage {
        val agoraImage = AgoraImage()
        agoraImage.url = FlashConstant.pkDeserterImgPath
        agoraImage.x = mLiveTranscoding!!.width / 2
        agoraImage.y = 0
        agoraImage.width = mLiveTranscoding!!.width / 2
        agoraImage.height = mLiveTranscoding!!.height
        return agoraImage
    }

    /**
     * Same right-half geometry as the deserter image, but with the waiting image path.
     */
    private fun cdnPkWaitImg(): AgoraImage {
        val agoraImage = AgoraImage()
        agoraImage.url = FlashConstant.pkWaitImgPath
        agoraImage.x = mLiveTranscoding!!.width / 2
        agoraImage.y = 0
        agoraImage.width = mLiveTranscoding!!.width / 2
        agoraImage.height = mLiveTranscoding!!.height
        return agoraImage
    }

    /**
     * Voice users are collected here and take effect only when a voice start or update method
     * runs.
     */
    fun addVoiceUser(uid: Int) {
        if (!voiceUserList.contains(uid)) voiceUserList.add(uid)
    }

    fun removeVoiceUser(uid: Int) {
        if (voiceUserList.contains(uid)) voiceUserList.remove(uid)
    }

    /**
     * Each voice user gets a 0,0,0x0 region, so only audio is mixed.
     */
    private fun cdnVoiceLayoutVideo(): ArrayList<LiveTranscoding.TranscodingUser> {
        val users: java.util.ArrayList<LiveTranscoding.TranscodingUser> =
            java.util.ArrayList<LiveTranscoding.TranscodingUser>()
        for (uid in voiceUserList) {
            val user = instanceTranscodingUser(0, 0, 0, 0)
            user.uid = uid
            users.add(user)
        }
        LogUtil.live("语音房推流uid：$voiceUserList")
        return users
    }

    /**
     * audioChannel 0 is set on every region created here.
     */
    private fun instanceTranscodingUser(
        x: Int, y: Int, width: Int, height: Int
    ): LiveTranscoding.TranscodingUser {
        val user =
            LiveTranscoding.TranscodingUser()
        user.x = x
        user.y = y
        user.width = width
        user.height = height
        user.audioChannel = 0
        return user
    }

    /**
     * Needs CDN enabled, a known push URL and room info, so a stopped stream (empty URL) is not
     * restarted.
     */
    fun tryTranscoding(errorCode: Int) {
        if (!LiveSdkOwnerManager.instance.isLiveCdnEnable()) return
        if (!rtmpPublishUrl.isNullOrEmpty() && LiveRoomManager.instance.getRoomInfo() != null) {
            startPublishStream(errorCode)
        }
    }

    /**
     * Each call either queries the server or, on the 4th count, reports failure and resets the
     * counter to 0.
     */
    internal fun startPublishStream(errorCode: Int) {
        if (LiveRoomManager.instance.getRoomInfo() == null) {
            return
        }
        disposable?.let {
            it.dispose()
            disposable = null
        }
        if (++tryGetStreamUrlCount >= 4) {
            transcodingTryFailure(errorCode)
            tryGetStreamUrlCount = 0
            return
        }
        LiveApi.instance.roomPublishStreamUrl(LiveRoomManager.instance.getRoomId().toString())
            ?.subscribe(object : HttpObserver<String>() {
                override fun onSubscribe(d: Disposable) {
                    super.onSubscribe(d)
                    disposable = d
                }

                override fun onSuccess(t: String?) {
                    val json =
                        JSONObject.parseObject(t)
                    val oldUrl = rtmpPublishUrl
                    // The URL returned last always wins. When it differs from the old one, the old
                    // URL is removed from the engine and replaced at the same position in
                    // publishUrlList.
                    rtmpPublishUrl = json.getString("pushUrlRtmp")
                    if (oldUrl.isNotEmpty() && oldUrl != rtmpPublishUrl) {
                        LogUtil.live("removeUrl： $oldUrl")
                        LiveEngine.instance.removePublishStreamUrl(oldUrl)
                        for ((index, item) in publishUrlList.withIndex()) {
                            if (item == oldUrl) {
                                publishUrlList[index] = rtmpPublishUrl
                                break
                            }
                        }
                    }
                    LogUtil.live("addUrl： $rtmpPublishUrl, time:${System.currentTimeMillis()}")
                    if (!publishUrlList.contains(rtmpPublishUrl)) publishUrlList.add(rtmpPublishUrl)
                    // Called even when the URL is unchanged, so the engine is asked to publish
                    // again.
                    LiveEngine.instance.addPublishStreamUrl(rtmpPublishUrl, true)
                }

                override fun onError(e: HttpErrorException?) {
                    //错误码2~5时下次查询即为最后一次，其余错误30秒后继续轮询
                    when (e?.code) {
                        // Setting the count to 3 means the next call pre-increments it to 4 and
                        // goes straight to failure.
                        2, 3, 4, 5 -> tryGetStreamUrlCount = 3
                    }
                    // Other errors retry after 30000 ms on the main thread, and pass -1 as the
                    // error code.
                    retryHandler.removeCallbacks(retryStreamRunnable)
                    retryHandler.postDelayed(retryStreamRunnable, 30000)
                }
            })
    }

    /**
     * Resets the URL query count only after the engine reports success, so counts add up across
     * consecutive failed queries.
     */
    fun transcodingSuccess() {
        if (!LiveSdkOwnerManager.instance.isLiveCdnEnable()) return
        onTranscodingSuccess()
        tryGetStreamUrlCount = 0
    }

    /**
     * Builds the failure dialog only once, while tipDialog is null, and only in a live room with
     * CDN enabled. The error code is appended to the message.
     */
    fun transcodingTryFailure(errorCode: Int) {
        if (!LiveSdkOwnerManager.instance.isLiveCdnEnable()) return
        if (!LiveRoomManager.instance.isLiveRoom()) return
        if (tipDialog == null) {
            tipDialog = TipsDialog.Builder()
                .setTips(LngStringUtil.getLngStr(R.string.transcoding_failure) + "（$errorCode）")
                .addBtn(LngStringUtil.getLngStr(R.string.finish_live))
                .addBtn(LngStringUtil.getLngStr(R.string.try_again))
                .setCanceledOnTouchOutside(false)
                .create((ActivityManager.instance.getTopActivity() as AppCompatActivity).supportFragmentManager)
                .setOnBtnClickListener { selectIndex ->
                    if (selectIndex == 0) {
                        finishLive()
                    } else {
                        tipDialog = null
                        // The retry sets the count to 2, so the resulting query pre-increments it
                        // to 3 and gets exactly one attempt before the next call fails again.
                        tryGetStreamUrlCount = 2
                        tryTranscoding(-4)
                    }
                }
        }
    }

    private fun finishLive() {
        // Only the anchor with room info can finish the room. The room id is read before onDestroy
        // clears the room state, and the anchorFinish result is ignored.
        if (LiveRoomManager.instance.isAnchor() && LiveRoomManager.instance.getRoomInfo() != null) {
            val roomId = LiveRoomManager.instance.getRoomId()
            LiveEngine.instance.onDestroy()
            LiveRoomManager.instance.onDestroy()
            val activity = ActivityManager.instance.getTopActivity()!!
            MainActivity.start(activity)
            LiveApi.instance.anchorFinish(roomId)
                .subscribe(object : HttpObserver<Any>() {
                    override fun onSuccess(t: Any?) {}
                    override fun onError(e: HttpErrorException?) {}
                })
        }
    }

    /**
     * Each call applies the transcoding and checks 1500 ms later. Without success it calls itself
     * again, so up to three applications run roughly 1.5 s apart before failure -2.
     */
    private fun setLiveTranscodingCheckTry(liveTranscoding: LiveTranscoding?) {
        if (liveTranscoding != null && LiveRoomManager.instance.isLiveRoom()) {
            if (++transcodingTryCount >= 4) {
                transcodingTryFailure(-2)
                return
            }
            transcodingResult = false
            LiveEngine.instance.mRtcEngine?.setLiveTranscoding(liveTranscoding)
            Handler(Looper.getMainLooper()).postDelayed({
                if (!transcodingResult) {
                    LogUtil.live("setLiveTranscoding check result: false")
                    setLiveTranscodingCheckTry(liveTranscoding)
                } else {
                    LogUtil.live("setLiveTranscoding check result: true")
                }
            }, 1500)
        }
    }

    /**
     * Dismisses any failure dialog and marks the result, which stops the pending check loop on its
     * next tick.
     */
    fun onTranscodingSuccess() {
        tipDialog?.let {
            it.dismissAllowingStateLoss()
            tipDialog = null
        }
        transcodingTryCount = 0
        transcodingResult = true
    }

    /**
     * 停止推流
     */
    fun stopTranscoding() {
        // Only the anchor removes the URL from the engine.
        if (!rtmpPublishUrl.isNullOrEmpty() && LiveRoomManager.instance.isAnchor()) LiveEngine.instance.removePublishStreamUrl(
            rtmpPublishUrl
        )
        tipDialog?.let {
            it.dismissAllowingStateLoss()
            tipDialog = null
        }
        disposable?.let {
            it.dispose()
            disposable = null
        }
        // Cancels a queued 30-second retry so it cannot restart publishing after the stop.
        retryHandler.removeCallbacks(retryStreamRunnable)
        tryGetStreamUrlCount = 0
        voiceUserList.clear()
        rtmpPublishUrl = ""
        rtmpPublishUrlTime = 0
        transcodingTryCount = 0
        transcodingResult = false
    }

}
