/*
 * Finishes entering a room once the IM group join reports back. Failure for a logged-in user
 * destroys the room. Otherwise it may rejoin the channel as audience, parses the room JSON from
 * the HTTP result, stores it with an entry timestamp, restarts the guardian timer and posts the
 * local entry message.
 */
package com.live.voice_room.bussness.live.presenter

import com.alibaba.fastjson.JSON
import com.privador.library.util.http.basebean.HttpResult
import com.live.voice_room.bussness.chat.listener.ImGroupCallBack
import com.live.voice_room.bussness.live.LiveEngine
import com.live.voice_room.bussness.live.data.bean.LiveRoomInfo
import com.live.voice_room.bussness.live.manager.LiveRoomManager
import com.live.voice_room.bussness.live.manager.LiveSdkOwnerManager
import com.live.voice_room.util.UserUtil
import io.agora.rtc.Constants

class UserEnterImCallback(
    private val presenter: LiveVoicePresenter,
    private val result: HttpResult<String>
) : ImGroupCallBack {
    override fun onSuccess(data: Any?) {

    }

    override fun onError(errCode: Int, errMsg: String?) {
    }

    override fun onFinish(isSuccess: Boolean) {
        // A user who isn't logged in goes on with entry even when the join failed.
        if (!isSuccess && UserUtil.isLogin) {
            presenter.destroyLiveRoom(true)
        } else {
            //未启用CDN时以听众身份加入频道
            if (!LiveSdkOwnerManager.getInstance().isLiveCdnEnable) {
                // The channel is left before the role is set and the channel is joined again;
                // toInt throws if the user id isn't numeric.
                LiveEngine.getInstance().leaveChannel()
                LiveEngine.getInstance().setClientRole(Constants.CLIENT_ROLE_AUDIENCE)
                LiveEngine.getInstance()
                    .joinChannel(
                        LiveRoomManager.getInstance().roomId.toString(),
                        UserUtil.userId.toInt()
                    )
            }

            val liveRoomInfo: LiveRoomInfo? = JSON.parseObject(result.obj, LiveRoomInfo::class.java)
            if (liveRoomInfo != null) {
                // LivePresenter.start reads this timestamp in its 5-second check.
                liveRoomInfo.firstEnterRoomTime = System.currentTimeMillis()
                LiveRoomManager.getInstance().roomInfo = liveRoomInfo

                // The timer is stopped, then started, so counting begins again for this room.
                LiveRoomManager.getInstance().endGuardianCountTime()
                LiveRoomManager.getInstance().startGuardianCountTime()

                if (UserUtil.isLogin) {
                    // The balance is updated only when the string is non-empty; toLong throws on
                    // text that isn't a number.
                    if (!LiveRoomManager.getInstance().roomInfo?.diamondAalance.isNullOrEmpty()) {
                        UserUtil.setUserMasonryBalance(
                            LiveRoomManager.getInstance().roomInfo?.diamondAalance?.toLong() ?: 0L
                        )
                    }
                }
            }
            // Runs even when parsing yields null.
            presenter.addLocalUserEnterMessage()
        }
    }
}
