/*
 * Base fragment for live room screens that makes itself the only event handler on the LiveEngine
 * singleton and turns RTC engine callbacks into room actions. Most callbacks only log. The ones
 * that act are reconnects, which retry CDN transcoding for the anchor; relay failures during a PK,
 * which leave, rejoin and restart the relay; RTMP publish state, which is routed to
 * CdnTranscodingManager; network quality; audio volume, which is forwarded to listeners and
 * broadcast by the anchor; and token renewal. Token renewal runs through requestToken, updateToken
 * and UpdateTokenCallback, which retries on failure.
 */
package com.live.voice_room.bussness.live.view.fragment

import android.os.Handler
import android.os.Looper
import android.view.View
import com.privador.library.ui.base.HFragment
import com.privador.library.ui.base.mvp.HMvpPresenter
import com.privador.library.util.common.LogUtil
import com.live.voice_room.R
import com.live.voice_room.bussness.chat.data.bean.LiveVolumeChatMessage
import com.live.voice_room.bussness.live.LiveEngine
import com.live.voice_room.bussness.live.features.beauty.video.RtcVideoConsumer
import com.live.voice_room.bussness.live.manager.CdnTranscodingManager
import com.live.voice_room.bussness.live.manager.LiveAnchorPkManager
import com.live.voice_room.bussness.live.manager.LiveRoomManager
import com.live.voice_room.bussness.live.manager.LiveVoiceLinkerManager
import com.live.voice_room.bussness.live.util.LiveSendMessageHelper
import com.live.voice_room.bussness.live.util.listener.EventHandler
import com.live.voice_room.bussness.live.view.widget.LiveNetworkStateView
import com.live.voice_room.util.UserUtil
import io.agora.rtc.Constants
import io.agora.rtc.IRtcEngineEventHandler

/**
 * desc:Live base fragment
 */
open class LiveBaseFragment<T : HMvpPresenter<*>> : HFragment<T>(), EventHandler {

    /**
     * Set to true by onRequestToken and reset to false by onTokenPrivilegeWillExpire, then passed
     * to getAgoraToken on the next updateToken call, including retries from UpdateTokenCallback.
     */
    private var requestToken: Boolean = false

    /**
     * Returns 0 instead of a real layout, so a subclass that shows a screen must override this.
     */
    override fun getLayoutId(): Int {
        return 0
    }

    override fun initView(views: View?) {
        // Clearing every registered handler first leaves this fragment as the sole receiver, so a
        // previous fragment's handler no longer gets engine events.
        LiveEngine.getInstance().removeAllEventHandler()
        LiveEngine.getInstance().registerEventHandler(this)
    }

    override fun lazyData() {

    }

    /**
     * 离开频道
     * @param stats
     */
    override fun onLeaveChannel(stats: IRtcEngineEventHandler.RtcStats?) {
        LogUtil.live("onLeaveChannel{stats=$stats}")
    }

    /**
     * 用户成功加入了频道
     *
     * @param channel       Channel name.
     * @param uid           User ID
     * @param elapsed       Time elapsed (ms) from the user calling joinChannel until the occurrence of this event.
     */
    override fun onJoinChannelSuccess(channel: String?, uid: Int, elapsed: Int) {
        LogUtil.live("onJoinChannelSuccess{channel=$channel ，uid=$uid, elapsed=$elapsed}")
    }

    /**
     * 用户因网络问题断开与 agora 边缘服务器的连接后重新加入了频道.
     *
     * @param channel 频道名，即 joinChannel 方法的 channelName 参数.
     * @param uid 用户 ID，即加入频道的用户 ID.
     * @param elapsed 从用户加入频道到触发 onRejoinChannelSuccess 回调的持续时间，单位为毫秒.
     */
    override fun onRejoinChannelSuccess(channel: String?, uid: Int, elapsed: Int) {
        LogUtil.live("onRejoinChannelSuccess{channel=$channel ，uid=$uid}")
        // Only an anchor inside a live room restarts transcoding after a reconnect, passing -3 as
        // the code; audience members just log.
        if (LiveRoomManager.getInstance().isAnchor && LiveRoomManager.getInstance().isLiveRoom) {
            CdnTranscodingManager.getInstance().tryTranscoding(-3)
        }
    }

    /**
     * 其他用户已离开频道.
     * Other user of the client already left or drop offline.
     *
     * @param uid Other user id.
     * @param reason Reason why the user went offline.
     */
    override fun onUserOffline(uid: Int, reason: Int) {
        LogUtil.live("onUserOffline{uid=$uid，reason=$reason}")
    }

    /**
     * 远程用户加入频道.
     *
     * @param uid Other user id.
     * @param elapsed
     */
    override fun onUserJoined(uid: Int, elapsed: Int) {
        LogUtil.live("onUserJoined{uid=$uid，elapsed=$elapsed}")
    }

    /**
     * 远端用户（通信模式）或主播（直播模式）已关闭/重新打开发送本地音频流
     * Occurs when a remote audio stream state has changed.
     *
     * @param uid 远端用户的 ID.
     * @param state 表示远端音频状态.
     * @param reason 表示远端音频的变更原因.
     * @param elapsed 事件触发距加入频道的时间，单位是毫秒（ms).
     */
    override fun onRemoteAudioStateChanged(uid: Int, state: Int, reason: Int, elapsed: Int) {
        LogUtil.live("onRemoteAudioStateChanged{uid=$uid，state=$state}，reason=$reason}，elapsed=$elapsed}")
    }

    /**
     * 远端用户（通信模式）或主播（直播模式）已关闭/重新打开发送本地视频流.
     * Occurs when a remote video stream state has changed.
     *
     * @param uid 远端用户的 ID.
     * @param state 表示远端视频状态.
     * @param reason 表示远端视频的变更原因.
     * @param elapsed 事件触发距加入频道的时间，单位是毫秒（ms).
     */
    override fun onRemoteVideoStateChanged(uid: Int, state: Int, reason: Int, elapsed: Int) {
        LogUtil.live("onRemoteVideoStateChanged{uid=$uid，state=$state}，reason=$reason}，elapsed=$elapsed}")
    }

    /**
     * 跨聊天室媒体流转态改变
     * @param state
     * @param code
     */
    override fun onChannelMediaRelayStateChanged(state: Int, code: Int) {
        LogUtil.live("onChannelMediaRelayStateChanged{state=$state，code=$code}")

        // Relay recovery only applies to an anchor in a live room with an active PK and a positive
        // target room id; every other case only logs.
        if (!LiveRoomManager.getInstance().isLiveRoom || !LiveRoomManager.getInstance().isAnchor ||
                LiveAnchorPkManager.getInstance().isPkNone || LiveAnchorPkManager.getInstance().targetRoomId <= 0) {
            return
        }
        if (state == Constants.RELAY_STATE_FAILURE) {
            // Codes 2 and 8 trigger a full leave and rejoin; any other failure code only restarts
            // the relay to the target room, and non-failure states do nothing.
            if (code == 2 || code == 8) {
                // 离开频道后延时重新加入并恢复跨频道转发
                LiveAnchorPkManager.getInstance().stopChannelMedia()
                LiveEngine.getInstance().leaveChannel()

                Handler(Looper.getMainLooper()).postDelayed({
                    // Room info and target room are checked again because the room or the PK may
                    // have ended during the 1000 ms delay; if so, the rejoin is skipped.
                    if (LiveRoomManager.getInstance().roomInfo != null && LiveAnchorPkManager.getInstance().targetRoomId > 0) {
                        // A new RtcVideoConsumer is installed as the video source before joining.
                        // After that the relay and the PK transcoding are restarted in that order.
                        LiveEngine.getInstance().mRtcEngine?.setVideoSource(RtcVideoConsumer())
                        LiveEngine.getInstance().joinChannel(LiveRoomManager.getInstance().roomInfo?.roomId.toString(), UserUtil.getUserId().toInt())
                        LiveAnchorPkManager.getInstance().startChannelMedia(LiveAnchorPkManager.getInstance().targetRoomId.toString())

                        CdnTranscodingManager.getInstance().startPkTryTranscoding()
                    }
                }, 1000)
            } else {
                LiveAnchorPkManager.getInstance().startChannelMedia(LiveAnchorPkManager.getInstance().targetRoomId.toString())
            }
        }
    }

    /**
     * 报告当前主播的跨聊天室媒体流转事件。
     * @param code 事件码
     */
    override fun onChannelMediaRelayEvent(code: Int) {
        LogUtil.live("onChannelMediaRelayEvent{code=$code}")
    }

    /**
     * 旁路推流状态改变回调
     * @param url 输出流地址。
     * @param state 推送状态
     * RTMP_STREAM_PUBLISH_STATE_RUNNING = 2
     * RTMP_STREAM_PUBLISH_STATE_RECOVERING = 3
     * RTMP_STREAM_PUBLISH_STATE_FAILURE = 4
     * @param errCode errorCode
     * RTMP_STREAM_PUBLISH_ERROR_OK = 0  // 添加旁路推流成功，或已经添加成功且运行。
     * RTMP_STREAM_PUBLISH_ERROR_FAILED = 1  // 未开通旁路推流。
     * RTMP_STREAM_PUBLISH_ERROR_INVALID_ARGUMENT = 2  // 非法参数。
     * RTMP_STREAM_PUBLISH_ERROR_ENCRYPTED_STREAM_NOT_ALLOWED = 3  // 旁路视频流已被加密。
     * RTMP_STREAM_PUBLISH_ERROR_CONNECTION_TIMEOUT = 4  // 尝试与 CDN 建立链接但失败.
     * RTMP_STREAM_PUBLISH_ERROR_INTERNAL_SERVER_ERROR = 5  // CDN 返回错误
     * RTMP_STREAM_PUBLISH_ERROR_RTMP_SERVER_ERROR = 6  // CDN 返回错误。
     * RTMP_STREAM_PUBLISH_ERROR_TOO_OFTEN = 7  // 多次使用同一个参数频繁添加旁路推流任务。
     * RTMP_STREAM_PUBLISH_ERROR_REACH_LIMIT = 8  // 单个频道推流达到上限。
     * RTMP_STREAM_PUBLISH_ERROR_NOT_AUTHORIZED = 9  // 无权限推流。
     * RTMP_STREAM_PUBLISH_ERROR_STREAM_NOT_FOUND = 10  // URL 中 streamname 未找到
     * Otherwise: 表示其他错误
     */
    override fun onRtmpStreamingStateChanged(url: String?, state: Int, errCode: Int) {
        LogUtil.live("onStreamUrlPublished{url=$url，state=$state}，errCode=$errCode}")
        // Callbacks for any URL other than the current publish URL are ignored, and so is every
        // callback outside a live room.
        if (!LiveRoomManager.getInstance().isLiveRoom || url != CdnTranscodingManager.getInstance().rtmpPublishUrl) {
            return
        }
        // The work runs on the UI thread; if the fragment has no activity, nothing is done.
        activity?.runOnUiThread(java.lang.Runnable {
            if (state == Constants.RTMP_STREAM_PUBLISH_STATE_FAILURE) {
                // At failure state, the first group of errors is reported as a transcoding failure
                // and the second group is retried with the same code; unlisted codes fall through
                // with no action.
                when (errCode) {
                    Constants.RTMP_STREAM_PUBLISH_ERROR_FAILED,
                    Constants.RTMP_STREAM_PUBLISH_ERROR_INVALID_ARGUMENT,
                    Constants.RTMP_STREAM_PUBLISH_ERROR_TOO_OFTEN,
                    Constants.RTMP_STREAM_PUBLISH_ERROR_REACH_LIMIT,
                    Constants.RTMP_STREAM_PUBLISH_ERROR_STREAM_NOT_FOUND -> {
                        CdnTranscodingManager.getInstance().transcodingTryFailure(errCode)
                    }
                    Constants.RTMP_STREAM_PUBLISH_ERROR_ENCRYPTED_STREAM_NOT_ALLOWED,
                    Constants.RTMP_STREAM_PUBLISH_ERROR_CONNECTION_TIMEOUT,
                    Constants.RTMP_STREAM_PUBLISH_ERROR_INTERNAL_SERVER_ERROR,
                    Constants.RTMP_STREAM_PUBLISH_ERROR_RTMP_SERVER_ERROR,
                    Constants.RTMP_STREAM_PUBLISH_ERROR_NOT_AUTHORIZED -> {
                        CdnTranscodingManager.getInstance().tryTranscoding(errCode)
                    }
                }
            } else if (state == Constants.RTMP_STREAM_PUBLISH_STATE_RUNNING && errCode == 0) {
                CdnTranscodingManager.getInstance().transcodingSuccess()
            }
        })
    }

    private fun removeEventHandler() {
        LiveEngine.getInstance().removeEventHandler(this)
    }

    /**
     * 网络质量报告
     *
     * @param uid           用户 ID，为 0 表示本地用户
     * @param txQuality     该用户的上行网络质量
     * @param rxQuality     表示该用户的主观下行网络数值
     */
    override fun onNetworkQuality(uid: Int, txQuality: Int, rxQuality: Int) {

        // Only rxQuality is checked. Nothing happens unless a subclass returns a view from
        // getNetworkQualityView, and the update itself looks the view up by id in this fragment's
        // view. Good or unknown quality leaves the view as it is.
        getNetworkQualityView()?.post(java.lang.Runnable {
            when (rxQuality) {
                Constants.QUALITY_POOR, Constants.QUALITY_BAD -> {
                    this.view?.findViewById<LiveNetworkStateView>(R.id.liveNetworkStateView)?.showPoolNetwork()
                }
                Constants.QUALITY_VBAD, Constants.QUALITY_DOWN -> {
                    this.view?.findViewById<LiveNetworkStateView>(R.id.liveNetworkStateView)?.showVeryPoolNetwork()
                }
            }
        })

    }

    /**
     * A hook for subclasses; the base returns null, which turns off network quality updates.
     */
    open fun getNetworkQualityView(): LiveNetworkStateView? {
        return null
    }

    /**
     * 网络连接状态改变回调
     * @param state
     * @param reason
     */
    override fun onConnectionStateChanged(state: Int, reason: Int) {
        LogUtil.live("onConnectionStateChanged{state=$state，reason=$reason}")
    }

    /**
     * 转码配置更新
     */
    override fun onTranscodingUpdated() {
        // Outside a live room the update is ignored, so CdnTranscodingManager is not told.
        if (!LiveRoomManager.getInstance().isLiveRoom) {
            return
        }
        CdnTranscodingManager.getInstance().onTranscodingSuccess()
        LogUtil.live("onTranscodingUpdated Success")
    }

    /**
     * 本地视频状态改变回调
     */
    override fun onLocalVideoStateChanged(localVideoState: Int, error: Int) {

    }

    /**
     * 说话者音量在回调中
     * @param speakers
     * @param totalVolume
     */
    open override fun onAudioVolumeIndication(speakers: Array<IRtcEngineEventHandler.AudioVolumeInfo>?, totalVolume: Int) {
        // Volume handling applies only to audio live rooms; video live rooms and non-live states
        // return early. The code assumes speakers is not null.
        if (!LiveRoomManager.getInstance().isLiveRoom || LiveRoomManager.getInstance().isVideoLive) {
            return
        }
        // The engine reports the local user as uid 0, so the first such entry is rewritten to the
        // logged-in user id. For example, [{uid 0, vol 50}, {uid 123, vol 0}] becomes [{own id,
        // 50}, {123, 0}].
        for (info in speakers!!) {
            if (info.uid === 0) { //如果是本地用户,LocalUserID = 0
                info.uid = UserUtil.getUserId().toInt()
                break
            }
        }
        // The listener gets the same array after the uid rewrite, on the UI thread.
        activity?.runOnUiThread {
            LiveVoiceLinkerManager.getInstance().audioVolumeListener?.onAudioVolumeListener(speakers)
        }
        //发送音量检测
        if (LiveRoomManager.getInstance().isAnchor) {
            val volumeBeans = ArrayList<LiveVolumeChatMessage.VolumeBean>()
            for (info in speakers) {
                if (info.volume > 0) {
                    val bean = LiveVolumeChatMessage.VolumeBean()
                    bean.userId = info.uid.toLong()
                    bean.voiceVolume = info.volume
                    volumeBeans.add(bean)
                }
            }
            if (volumeBeans.size > 0) {
                LiveSendMessageHelper.sendLiveVolumeInfo(LiveRoomManager.getInstance().roomId, volumeBeans, null)
            }
        }
    }


    /**
     * The handler is removed for video live or outside a live room. In an audio live room it stays
     * registered, so the engine keeps calling this fragment after its view is destroyed.
     */
    override fun onDestroyView() {
        if (LiveRoomManager.getInstance().isVideoLive) {
            removeEventHandler()
        } else if (!LiveRoomManager.getInstance().isLiveRoom) {
            removeEventHandler()
        }
        super.onDestroyView()
    }

    /**
     * token 即将过期时更新 token.
     */
    open override fun onTokenPrivilegeWillExpire(token: String?) {
        LogUtil.live("onTokenPrivilegeWillExpire() $token")
        // The flag is cleared before fetching, so a renewal after expiry warning requests with
        // false.
        requestToken = false
        updateToken()
    }

    /**
     * This only sets the flag; no token is fetched here, and the flag takes effect on the next
     * updateToken call.
     */
    open override fun onRequestToken() {
        requestToken = true
        LogUtil.live("onRequestToken()")
    }

    /**
     * Public so that UpdateTokenCallback can call it again on retry; the fragment's lifecycle is
     * passed to the request.
     */
    fun updateToken() {
        ApiPresenter.getAgoraToken(lifecycle, requestToken, UpdateTokenCallback(this))
    }

}
