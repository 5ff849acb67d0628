/*
 * Extra media data kept as strings, with defaults of an empty audioBgColor and "0" width and
 * height. The two-argument constructor sets only the size and the one-argument one only the
 * colour.
 */
package com.live.voice_room.bussness.square.data.bean;

public class VideoExt {
    public String audioBgColor = "";
    public String videoWidth = "0";
    public String videoHeight = "0";

    public VideoExt() {
    }

    public VideoExt(String videoWidth, String videoHeight) {
        this.videoWidth = videoWidth;
        this.videoHeight = videoHeight;
    }

    public VideoExt(String audioBgColor) {
        this.audioBgColor = audioBgColor;
    }
}
