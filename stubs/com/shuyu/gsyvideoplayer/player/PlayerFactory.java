// Stand-in for the GSYVideoPlayer library (not served): chooses the player engine; the stand-in
// player has none, so the choice is only kept.
package com.shuyu.gsyvideoplayer.player;

public class PlayerFactory {
    private static Class<?> playManager;

    public static void setPlayManager(Class<?> manager) {
        playManager = manager;
    }
}
