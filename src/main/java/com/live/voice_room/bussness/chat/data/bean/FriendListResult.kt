/*
 * One page of friends with paging totals; result may be null.
 */
package com.live.voice_room.bussness.chat.data.bean

class FriendListResult {
    var totalPage = 0
    var totalCount = 0
    var result: List<FriendBean>? = null
}
