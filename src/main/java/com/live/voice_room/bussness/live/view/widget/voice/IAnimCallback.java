package com.live.voice_room.bussness.live.view.widget.voice;

/**
 * 动画回调函数
 */
public interface IAnimCallback {

    /**
     * 回调函数
     */
    void callback();
}
