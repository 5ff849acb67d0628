/*
 * Wraps the friend ("buddy") endpoints as RxJava Observables. Each method builds a
 * String-to-String parameter map and passes it to one shared ApiRealCall, along with a relative
 * path from ChatApiConstance and the class to parse the reply into. Actions that change friendship
 * use reqPost with Any as the result type, so callers only learn whether the call succeeded.
 * Lookups use reqGet, or reqGetList for the unpaged friend list. The singleton and the shared
 * ApiRealCall live in HolderInstance, which the JVM initializes on its first access.
 */
package com.live.voice_room.bussness.chat.data

import com.privador.library.util.http.ApiRealCall
import com.live.voice_room.bussness.chat.data.bean.CheckChatEnableResult
import com.live.voice_room.bussness.chat.data.bean.FriendBean
import com.live.voice_room.bussness.chat.data.bean.FriendListResult
import com.live.voice_room.bussness.chat.data.bean.SearchUserBean
import io.reactivex.Observable

class ChatApi {

    /**
     * getInstance() and instance return the same object; without the JvmName, the property getter
     * would compile to a second getInstance() and clash with the function.
     */
    companion object {
        fun getInstance() = instance
        @get:JvmName("instanceValue")
        val instance: ChatApi
            get() = HolderInstance.instance
    }

    /**
     * Every ChatApi, even one constructed directly, sends through this single apiRealCall.
     */
    object HolderInstance {
        val instance = ChatApi()
        val apiRealCall = ApiRealCall()
    }

    //删除好友
    fun friendDel(buddyUserId: Long): Observable<Any> {
        // Ids are sent as decimal strings because the map only holds String values.
        val map = mutableMapOf<String, String>()
        map["buddyUserId"] = buddyUserId.toString()
        return HolderInstance.apiRealCall.reqPost(
            ChatApiConstance.friendDel,
            map,
            Any::class.java
        )
    }

    //添加好友
    fun friendAdd(buddyUserId: Long, info: String): Observable<Any> {
        // Entries keep insertion order, so buddyUserId comes before addWording. An empty info
        // leaves addWording out: friendAdd(42, "") sends only buddyUserId=42.
        val map = LinkedHashMap<String, String>()
        map["buddyUserId"] = buddyUserId.toString()
        if (info.isNotEmpty()) {
            map["addWording"] = info
        }
        return HolderInstance.apiRealCall.reqPost(
            ChatApiConstance.friendAdd,
            map,
            Any::class.java
        )
    }

    //拒绝添加
    fun friendRefuse(buddyUserId: Long): Observable<Any> {
        val map = mutableMapOf<String, String>()
        map["buddyUserId"] = buddyUserId.toString()
        return HolderInstance.apiRealCall.reqPost(
            ChatApiConstance.friendRefuse,
            map,
            Any::class.java
        )
    }

    //同意添加
    fun friendAccept(buddyUserId: Long): Observable<Any> {
        val map = mutableMapOf<String, String>()
        map["buddyUserId"] = buddyUserId.toString()
        return HolderInstance.apiRealCall.reqPost(
            ChatApiConstance.friendAccept,
            map,
            Any::class.java
        )
    }

    //搜索用户
    fun friendSearch(query: String, page: Int, size: Int): Observable<SearchUserBean> {
        // This endpoint pages with "page" and "size", while the paged friend list uses "pageNo"
        // and "pageSize".
        val map = mutableMapOf<String, String>()
        map["query"] = query
        map["page"] = page.toString()
        map["size"] = size.toString()
        return HolderInstance.apiRealCall.reqGet(
            ChatApiConstance.friendSearch,
            map,
            SearchUserBean::class.java
        )
    }

    //申请列表
    fun friendApplyList(page: Int, size: Int): Observable<SearchUserBean> {
        val map = mutableMapOf<String, String>()
        map["page"] = page.toString()
        map["size"] = size.toString()
        // The apply list is parsed into the same SearchUserBean shape as search results.
        return HolderInstance.apiRealCall.reqGet(
            ChatApiConstance.friendApplyList,
            map,
            SearchUserBean::class.java
        )
    }

    /**
     * 获取好友列表
     */
    fun friendList(): Observable<List<FriendBean>> {
        // Sends no parameters and parses the reply as a list of FriendBean rather than a wrapper
        // object.
        return HolderInstance.apiRealCall.reqGetList(
            ChatApiConstance.friendList,
            mutableMapOf(),
            FriendBean::class.java
        )
    }

    //分页获取好友列表
    fun friendList(searchFuzzy: String, pageNo: Int, pageSize: Int): Observable<FriendListResult> {
        val map = mutableMapOf<String, String>()
        // With an empty filter only paging is sent: friendList("", 1, 20) sends pageNo=1 and
        // pageSize=20.
        if (searchFuzzy.isNotEmpty()) {
            map["searchFuzzy"] = searchFuzzy
        }
        map["pageNo"] = pageNo.toString()
        map["pageSize"] = pageSize.toString()
        return HolderInstance.apiRealCall.reqGet(
            ChatApiConstance.friendListPage,
            map,
            FriendListResult::class.java
        )
    }

    // 检测用户是否可以发起私聊
    fun checkChatEnable(buddyUserId: Long): Observable<CheckChatEnableResult> {
        val map = mutableMapOf<String, String>()
        map["buddyUserId"] = buddyUserId.toString()
        // The answer comes back as CheckChatEnableResult for the given buddyUserId.
        return HolderInstance.apiRealCall.reqGet(
            ChatApiConstance.checkChatEnable,
            map,
            CheckChatEnableResult::class.java
        )
    }
}
