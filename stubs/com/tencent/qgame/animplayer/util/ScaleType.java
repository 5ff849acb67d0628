// Stand-in for the VAP alpha-video player (not served): how the video is fitted into the view.
package com.tencent.qgame.animplayer.util;

public enum ScaleType {
    FIT_XY, FIT_CENTER, CENTER_CROP
}
