// Stand-in for the GSYVideoPlayer library (not served): the single shared player. It keeps which
// player view is current (and its tag and list position), whether it plays, and the full-screen
// state; it decodes nothing.
package com.shuyu.gsyvideoplayer;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.shuyu.gsyvideoplayer.utils.CommonUtil;
import com.shuyu.gsyvideoplayer.video.base.GSYBaseVideoPlayer;

public class GSYVideoManager {
    private static final GSYVideoManager INSTANCE = new GSYVideoManager();

    private GSYBaseVideoPlayer listener;
    private GSYBaseVideoPlayer fullOwner;
    private String playTag = "";
    private int playPosition = -22;
    private boolean playing;
    private int generation;

    public static GSYVideoManager instance() {
        return INSTANCE;
    }

    public boolean isPlaying() {
        return playing;
    }

    public String getPlayTag() {
        return playTag;
    }

    public int getPlayPosition() {
        return playPosition;
    }

    /**
     * This only forwards to the current view's onVideoPause, which acts only from the PLAYING
     * state; the library's pause acts on its media player itself.
     */
    public void pause() {
        if (listener != null) listener.onVideoPause();
    }

    public GSYBaseVideoPlayer listener() {
        return listener;
    }

    public void setListener(GSYBaseVideoPlayer player) {
        listener = player;
    }

    public void setPlayTag(String tag) {
        playTag = tag == null ? "" : tag;
    }

    public void setPlayPosition(int position) {
        playPosition = position;
    }

    public void setPlaying(boolean playing) {
        this.playing = playing;
    }

    public GSYBaseVideoPlayer getFullOwner() {
        return fullOwner;
    }

    public void setFullOwner(GSYBaseVideoPlayer owner) {
        fullOwner = owner;
    }

    /** A new number for each playback; timed events of an older playback are dropped. */
    public int nextGeneration() {
        return ++generation;
    }

    public int generation() {
        return generation;
    }

    public static void onPause() {
        if (INSTANCE.listener != null) INSTANCE.listener.onVideoPause();
    }

    public static void onResume() {
        if (INSTANCE.listener != null) INSTANCE.listener.onVideoResume();
    }

    public static void releaseAllVideos() {
        GSYBaseVideoPlayer p = INSTANCE.listener;
        INSTANCE.listener = null;
        INSTANCE.playing = false;
        INSTANCE.playTag = "";
        INSTANCE.playPosition = -22;
        INSTANCE.generation++;
        if (p != null) p.onCompletion();
    }

    public static boolean isFullState(Activity activity) {
        return fullView(activity) != null;
    }

    /** Leaves full screen if a full-screen player is shown; answers whether it was. */
    public static boolean backFromWindowFull(Context context) {
        View full = fullView(CommonUtil.scanForActivity(context));
        if (full == null) return false;
        GSYBaseVideoPlayer owner = INSTANCE.fullOwner;
        if (owner != null) {
            owner.onBackFullscreen();
        } else if (full.getParent() instanceof View && ((View) full.getParent()).getParent() instanceof ViewGroup) {
            View frame = (View) full.getParent();
            ((ViewGroup) frame.getParent()).removeView(frame);
        }
        return true;
    }

    private static View fullView(Activity activity) {
        if (activity == null) return null;
        View content = activity.findViewById(android.R.id.content);
        return content == null ? null : content.findViewById(GSYBaseVideoPlayer.FULLSCREEN_ID);
    }
}
