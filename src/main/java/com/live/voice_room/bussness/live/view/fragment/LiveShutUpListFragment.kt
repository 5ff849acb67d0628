package com.live.voice_room.bussness.live.view.fragment

import com.live.voice_room.bussness.live.data.LiveApi
import com.live.voice_room.bussness.live.data.bean.BlackListList
import com.live.voice_room.bussness.live.manager.LiveRoomManager
import io.reactivex.Observable

/**
 * The room's muted users ('room/mute/list'); each row can be unmuted
 * ('room/remove/mute'). The host hears the number of entries through onResult.
 */
class LiveShutUpListFragment : LiveBlackListFragment() {

    override fun load(page: Int, size: Int): Observable<BlackListList> =
        LiveApi.instance.getShutUpList(LiveRoomManager.instance.roomId, "", page, size).map { it }

    override fun remove(userId: Long) = LiveApi.instance.shutUpRemove(LiveRoomManager.instance.roomId, userId)
}
