// Stand-in for the Agora media-player kit (not served): decoded audio frame observer.
package io.agora.mediaplayer;

import io.agora.mediaplayer.data.AudioFrame;

public interface AudioFrameObserver {
    void onFrame(AudioFrame frame);
}
