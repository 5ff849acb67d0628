/*
 * Singleton wrapper that requests a room's share link through LiveApi's shared call object.
 */
package com.live.voice_room.bussness.share.api

import com.live.voice_room.bussness.live.data.LiveApi
import io.reactivex.Observable

class ShareApi {
    companion object {
        fun getInstance() = instance
        @get:JvmName("instanceValue")
        val instance: ShareApi
            get() = HolderInstance.instance

        /**
         * This is a relative path sent through LiveApi's apiRealCall.
         */
        const val shareMakeHTML = "share/makeHTML"
    }

    object HolderInstance {
        val instance = ShareApi()
    }

    /**
     * Sends a GET to share/makeHTML with roomId as the only parameter and parses the response body
     * as a String.
     */
    fun getShareURL(roomId: String): Observable<String> {
        return LiveApi.HolderInstance.apiRealCall.reqGet(
            shareMakeHTML,
            mutableMapOf("roomId" to roomId),
            String::class.java
        )
    }


}
