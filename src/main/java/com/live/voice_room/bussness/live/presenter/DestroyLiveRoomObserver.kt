/*
 * Subscribes to a room-destroy HTTP request and ignores both its success and its error outcome.
 */
package com.live.voice_room.bussness.live.presenter

import com.privador.library.util.http.HttpErrorException
import com.privador.library.util.http.HttpObserver

class DestroyLiveRoomObserver : HttpObserver<Any?>() {
    override fun onSuccess(t: Any?) {
    }

    override fun onError(e: HttpErrorException?) {
    }
}
