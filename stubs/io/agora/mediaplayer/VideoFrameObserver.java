// Stand-in for the Agora media-player kit (not served): decoded video frame observer.
package io.agora.mediaplayer;

import io.agora.mediaplayer.data.VideoFrame;

public interface VideoFrameObserver {
    void onFrame(VideoFrame frame);
}
