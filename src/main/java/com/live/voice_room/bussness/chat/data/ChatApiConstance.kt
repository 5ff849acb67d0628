/*
 * Relative paths of the buddy endpoints, each passed by ChatApi to ApiRealCall; friendList serves
 * the unpaged list and friendListPage the paged one.
 */
package com.live.voice_room.bussness.chat.data

object ChatApiConstance {
    const val friendDel = "buddy/delete"
    const val friendAdd = "buddy/add"
    const val friendRefuse = "buddy/refuse"
    const val friendAccept = "buddy/accept"
    const val friendSearch = "buddy/user/search"
    const val friendApplyList = "buddy/apply/list"
    const val friendList = "buddy/my/list" //列表
    const val friendListPage = "buddy/my/list/page" //列表分页
    const val checkChatEnable = "buddy/privateChatVerification" // 检测用户是否可以发起私聊
}
