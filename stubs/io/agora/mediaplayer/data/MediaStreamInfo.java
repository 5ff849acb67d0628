// Stand-in for the Agora media-player kit (not served): the description of one media stream.
package io.agora.mediaplayer.data;

public class MediaStreamInfo {
    public int streamIndex;
    public int mediaStreamType;
    public String codecName;
    public String language;
    public long duration;
}
