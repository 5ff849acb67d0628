// Stand-in for the Agora RTC SDK 3.x (native engine, not usable here): an image placed on a CDN
// transcoding layout.
package io.agora.rtc.video;

public class AgoraImage {
    public String url;
    public int x;
    public int y;
    public int width;
    public int height;
}
