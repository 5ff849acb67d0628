/*
 * Holds the anchor-change notice received over IM until updateAnchorInfo copies it into the guild
 * room info and the room info held by LiveRoomManager. It then posts a new mic-list entry on
 * EventBus, clears the notice and calls the listener. Callers set imUpdateAnchorListNotice first
 * and then call updateAnchorInfo.
 */
package com.live.voice_room.bussness.live.manager

import com.live.voice_room.bussness.chat.data.bean.video_wheat.UpdateAnchorListNotice
import com.live.voice_room.bussness.live.data.bean.AnchorWheatListResult
import com.live.voice_room.bussness.live.data.bean.LiveAnchorInfo
import com.live.voice_room.bussness.live.data.bean.VideoGuildRoomInfo
import org.greenrobot.eventbus.EventBus

/**
 * <p>Title: LiveVideoGuildRoomManager</p>
 * <p>Description: 视频公会房管理器</p>
 */
class LiveVideoGuildRoomManager private constructor() {
    object HolderInstance {
        /**
         * Declared var, so the held instance can be replaced.
         */
        var instance = LiveVideoGuildRoomManager()
    }

    interface OnGuildRoomListener {
        fun updateAnchorInfo()
    }

    companion object {
        val instance: LiveVideoGuildRoomManager
            get() = HolderInstance.instance
    }
    /**
     * 要更新的主播信息
     */
    var imUpdateAnchorListNotice: UpdateAnchorListNotice? = null

    /**
     * 获取IM接收的主播ID长整型
     */
    fun getImAnchorId(): Long {
        // Returns 0 when no notice is pending.
        return imUpdateAnchorListNotice?.userId ?: 0
    }

    var onGuildRoomListener : OnGuildRoomListener?=null

    /**
     * 更新主播信息
     */
    fun updateAnchorInfo() {
        // A notice whose userId is 0 or less is neither applied nor cleared, so it stays pending.
        imUpdateAnchorListNotice?.let { notice ->
            if (notice.userId > 0) {
                val roomInfo = LiveRoomManager.getInstance().guildRoomInfo
                // The existing anchor object is updated in place when there is one; otherwise a
                // new one is filled in.
                val userInfo = roomInfo?.paimaiAnchorUserInfo ?: VideoGuildRoomInfo.PaimaiAnchorUserInfo()
                userInfo.userId = notice.userId
                userInfo.numId = notice.numId
                userInfo.nickname = notice.nickname
                userInfo.headimgUrl = notice.headimgUrl
                roomInfo?.paimaiAnchorUserInfo = userInfo
                
                //重置控制麦权限为0
                LiveRoomManager.getInstance().guildRoomInfo?.controlPaimai = 0
                
                //更新直播间主播信息，一些地方用的到主播信息
                val anchorInfo = LiveRoomManager.getInstance().roomInfo?.liveUserInfo ?: LiveAnchorInfo()
                // The same four fields are copied into the room's anchor info, so code that reads
                // liveUserInfo sees the new anchor.
                anchorInfo.userId = notice.userId
                anchorInfo.numId = notice.numId
                anchorInfo.nickname = notice.nickname
                anchorInfo.headimgUrl = notice.headimgUrl
                LiveRoomManager.getInstance().roomInfo?.liveUserInfo = anchorInfo

                //设置拍卖时长
                LiveRoomManager.getInstance().guildRoomInfo?.durationOver = notice.paimaiDuration
                
                //更新接麦列表
                val anchorWheat = AnchorWheatListResult.AnchorWheatBean()
                // Only the id, name and avatar are set on the posted entry; its other fields keep
                // their defaults.
                anchorWheat.userId = notice.userId
                anchorWheat.nickname = notice.nickname
                anchorWheat.headimgUrl = notice.headimgUrl
                EventBus.getDefault().post(anchorWheat)
                //更新信息后清除IM信息
                imUpdateAnchorListNotice=null
                //通知主播信息已更新
                onGuildRoomListener?.updateAnchorInfo()

            }
        }
    }

    /**
     * 销毁管理器相关信息
     */
    fun onDestroyManager() {
        // Clearing the listener stops later updates from reaching a closed screen.
        imUpdateAnchorListNotice=null
        onGuildRoomListener=null
    }
}
