// Stand-in for the Agora media-player kit (not served): one decoded audio frame.
package io.agora.mediaplayer.data;

import java.nio.ByteBuffer;

public class AudioFrame {
    public ByteBuffer buffer;
    public byte[] bytes;
    public int sampleRate;
    public int bytesPerSample;
    public int channels;
    public int samples;
    public long pts;

    public AudioFrame(ByteBuffer buffer, byte[] bytes, int sampleRate, int bytesPerSample, int channels, int samples, long pts) {
        this.buffer = buffer;
        this.bytes = bytes;
        this.sampleRate = sampleRate;
        this.bytesPerSample = bytesPerSample;
        this.channels = channels;
        this.samples = samples;
        this.pts = pts;
    }
}
