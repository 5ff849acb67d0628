package com.live.voice_room.common.widget.gsy_video;

import com.shuyu.gsyvideoplayer.listener.VideoAllCallBack;

/**
 * A player callback that does nothing by itself, so callers override only the events they need
 * (prepared, play error, quit full screen).
 */
public class VideoAllCallBackGsyNew implements VideoAllCallBack {

    @Override
    public void onPrepared(String url, Object... objects) {
    }

    @Override
    public void onPlayError(String url, Object... objects) {
    }

    @Override
    public void onQuitFullscreen(String url, Object... objects) {
    }
}
