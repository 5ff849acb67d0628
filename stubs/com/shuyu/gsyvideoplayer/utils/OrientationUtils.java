// Stand-in for the GSYVideoPlayer library (not served): screen-rotation helper; the stand-in
// player never rotates, so players keep none.
package com.shuyu.gsyvideoplayer.utils;

public class OrientationUtils {
    private boolean enable = true;

    /** Returns the delay in ms before the portrait layout is back. */
    public int backToProtVideo() {
        return 0;
    }

    public void setEnable(boolean enable) {
        this.enable = enable;
    }

    public void releaseListener() {
    }
}
