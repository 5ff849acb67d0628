// Stand-in for the Agora media-player kit (not served): the event message its native player
// posts to AgoraMediaPlayer.postEvent.
package io.agora.mediaplayer.internal;

public class CallbackMessage {
    private int what;
    private int state;
    private int error;
    private int value;
    private byte[] info;
    private Object nativePlayer;

    public int getWhat() { return what; }
    public int getState() { return state; }
    public int getError() { return error; }
    public int getValue() { return value; }
    public byte[] getInfo() { return info; }
    public Object getNativePlayer() { return nativePlayer; }
}
