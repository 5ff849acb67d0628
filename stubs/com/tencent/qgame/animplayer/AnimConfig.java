// Stand-in for the VAP alpha-video player (not served): the video's configuration as reported
// to the listener.
package com.tencent.qgame.animplayer;

public class AnimConfig {
    private int width;
    private int height;
    private int fps;
    private int totalFrames;

    public AnimConfig(int width, int height, int fps, int totalFrames) {
        this.width = width;
        this.height = height;
        this.fps = fps;
        this.totalFrames = totalFrames;
    }

    public int getWidth() { return width; }
    public int getHeight() { return height; }
    public int getFps() { return fps; }
    public int getTotalFrames() { return totalFrames; }
}
