package com.live.voice_room.bussness.chat.listener

/**
 * Result of joining an IM group. onSuccess or onError comes first, then onFinish with the
 * outcome. Every member has a default, so callers override only what they need.
 */
interface ImGroupCallBack {
    fun onSuccess(data: Any?) {
        onSuccess()
    }

    fun onSuccess() {}

    fun onError(errCode: Int, errMsg: String?) {}

    fun onFinish(isSuccess: Boolean) {}
}
