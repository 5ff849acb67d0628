package com.live.voice_room.bussness.chat.listener;

/**
 * Result of an IM call (login, logout, send, group exit, mark read). Declared in Java so that
 * Kotlin implementations may take the data and the message as nullable or not.
 */
public interface ImCallBack {
    void onSuccess(Object data);

    void onError(int errCode, String errMsg);
}
