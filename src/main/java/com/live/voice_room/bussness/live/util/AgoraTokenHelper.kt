/*
 * Caches Agora tokens in memory under keys built from room id and user id. setAgoraToken writes
 * entries for the current user, putPkUserIdToken writes them for two rooms, and removeAgoraToken
 * drops them. A private lookup serves a cached token while its expiry stays at least five minutes
 * ahead of the clock; otherwise it requests a new one through LiveApi.getSwToken and stores
 * whatever arrives.
 */
package com.live.voice_room.bussness.live.util

import com.privador.library.util.common.LogUtil
import com.privador.library.util.http.HttpErrorException
import com.privador.library.util.http.HttpObserver
import com.live.voice_room.bussness.live.data.LiveApi
import com.live.voice_room.bussness.live.data.bean.AgoraToken
import com.live.voice_room.util.UserUtil

/**
 *@description: Agora声网Token存储及处理
 */
object AgoraTokenHelper {

    private val cacheMapToken = mutableMapOf<String, AgoraToken?>()

    /**
     * 设置直播间token
     */
    fun setAgoraToken(roomId: String, agoraToken: AgoraToken?) {
        // Keyed on the current user id, so removeAgoraToken must receive that same id as a string
        // to clear this entry.
        cacheMapToken[getKey(roomId, UserUtil.userId.toString())] = agoraToken
    }

    /**
     * 删除缓存的token
     */
    fun removeAgoraToken(roomId: String, uid: String) {
        cacheMapToken.remove(getKey(roomId, uid))
    }

    /**
     * 获取token（当前直接返回空token）
     */
    fun getAgoraToken(roomId: String, uid: String? = null, listener: (agoraToken: AgoraToken?, errorMsg: String?) -> Unit) {
        var agoraToken: AgoraToken? = AgoraToken()
        agoraToken?.swToken = null
        listener.invoke(agoraToken, "")
    }

    /**
     * 获取指定token
     */
    private fun getTargetUserIdToken(roomId: String, userId: String? = null, listener: (agoraToken: AgoraToken?, errorMsg: String?) -> Unit) {
        val targetUserId = userId ?: UserUtil.userId.toString()
        val cacheToken = cacheMapToken[getKey(roomId, targetUserId)]
        // 本地缓存中查询可用token
        if (null != cacheToken && cacheToken.exPentTime - 1000 * 60 * 5 >= System.currentTimeMillis()) {
            // Example: with exPentTime 1,000,000 ms, the token is served until the clock reaches
            // 700,000, since five minutes is 300,000 ms; a null entry always falls through to a
            // request.
            LogUtil.live("Tag AgoraToken: 缓存期内token")
            listener.invoke(cacheToken, "")
            return
        }
        // 缓存不可用时请求新的token
        LiveApi.instance.getSwToken(roomId, targetUserId)?.subscribe(object : HttpObserver<AgoraToken?>() {
            override fun onError(e: HttpErrorException) {
                listener.invoke(null, e.message)
            }

            override fun onSuccess(t: AgoraToken?) {
                LogUtil.live("Tag AgoraToken: 添加新缓存[key=${getKey(roomId, targetUserId)}]")
                // A null result is cached too, and the null check above sends the next lookup back
                // to the network.
                cacheMapToken[getKey(roomId, targetUserId)] = t
                listener.invoke(t, "")
            }
        })
    }

    /**
     * 获取本用户及目标用户Token
     */
    fun getPkUserIdToken(
            srcRoomId: String,
            srcUId: String? = null,
            descRoomId: String,
            descUId: String? = null,
            listener: (success: Boolean, errorMessage: String?) -> Unit
    ) {
        listener.invoke(true, "")
        return
        getTargetUserIdToken(srcRoomId, srcUId) { it, error ->
            if (it != null) {
                getTargetUserIdToken(descRoomId, descUId) { descToken, error ->
                    listener.invoke(descToken != null, error)
                }
            } else {
                listener.invoke(false, error)
            }
        }
    }

    /**
     * 连麦时设置rtcToken
     */
    fun putPkUserIdToken(
            srcRoomId: String,
            srcToken: AgoraToken? = null,
            descRoomId: String,
            descToken: AgoraToken? = null
    ) {
        // The source-room token is stored under user id "0", so only a lookup passing "0" for that
        // room finds it.
        cacheMapToken[getKey(srcRoomId, "0")] = srcToken
        cacheMapToken[getKey(descRoomId, UserUtil.userId.toString())] = descToken
    }


    /**
     * Example: room "12" and user "34" give "12-34".
     */
    private fun getKey(roomId: String, userId: String): String {
        return roomId + "-" + userId
    }
}
