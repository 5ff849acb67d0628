// Stand-in for the GSYVideoPlayer library (not served): the player's callback; every method has an
// empty default, and the stand-in player calls those listed here.
package com.shuyu.gsyvideoplayer.listener;

public interface VideoAllCallBack {
    default void onStartPrepared(String url, Object... objects) {}

    default void onPrepared(String url, Object... objects) {}

    default void onClickStartIcon(String url, Object... objects) {}

    default void onClickStop(String url, Object... objects) {}

    default void onClickResume(String url, Object... objects) {}

    default void onAutoComplete(String url, Object... objects) {}

    default void onComplete(String url, Object... objects) {}

    default void onEnterFullscreen(String url, Object... objects) {}

    default void onQuitFullscreen(String url, Object... objects) {}

    default void onEnterSmallWidget(String url, Object... objects) {}

    default void onPlayError(String url, Object... objects) {}
}
