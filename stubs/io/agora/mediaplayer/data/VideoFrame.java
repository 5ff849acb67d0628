// Stand-in for the Agora media-player kit (not served): one decoded video frame.
package io.agora.mediaplayer.data;

import java.nio.ByteBuffer;

public class VideoFrame {
    public int format;
    public ByteBuffer buffer;
    public byte[] bytes;
    public int stride;
    public int height;
    public int rotation;
    public int size;
    public long pts;

    public VideoFrame(int format, ByteBuffer buffer, byte[] bytes, int stride, int height, int rotation, int size, long pts) {
        this.format = format;
        this.buffer = buffer;
        this.bytes = bytes;
        this.stride = stride;
        this.height = height;
        this.rotation = rotation;
        this.size = size;
        this.pts = pts;
    }
}
