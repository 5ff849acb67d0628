/*
 * Callback for an API call: onSuccess gets an untyped result, onError a code and reason.
 */
package com.live.voice_room.bussness.live.util.listener;

/**
 * 尽量对显示的数据做转化，不要将过多的 视图关系 依赖到接口调用中
 *
 */
public interface ApiCallBack {
    void onSuccess(Object object);

    void onError(int errCode, String reason);
}
