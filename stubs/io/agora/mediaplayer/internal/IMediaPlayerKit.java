// Stand-in for the Agora media-player kit (not served): the player interface that the project's
// AgoraMediaPlayer implements.
package io.agora.mediaplayer.internal;

import android.view.View;

import io.agora.mediaplayer.AudioFrameObserver;
import io.agora.mediaplayer.Constants;
import io.agora.mediaplayer.MediaPlayerObserver;
import io.agora.mediaplayer.VideoFrameObserver;
import io.agora.mediaplayer.data.MediaStreamInfo;

public interface IMediaPlayerKit {
    int setView(View view);
    int setRenderMode(int mode);
    int open(String src, long startPos);
    int play();
    int pause();
    int stop();
    long getDuration();
    long getPlayPosition();
    int seek(long newPos);
    int getState();
    int mute(boolean muted);
    boolean isMuted();
    int selectAudioTrack(int index);
    int setPlayerOption(String key, int value);
    int setPlayerOptionString(String key, String value);
    int registerPlayerObserver(MediaPlayerObserver observer);
    int unRegisterPlayerObserver(MediaPlayerObserver observer);
    int destroy();
    int registerAudioFrameObserver(AudioFrameObserver observer);
    void unRegisterAudioFrameObserver(AudioFrameObserver observer);
    int registerVideoFrameObserver(VideoFrameObserver observer);
    void unRegisterVideoFrameObserver(VideoFrameObserver observer);
    int setLogFile(String path);
    int setLogFilter(int filter);
    String getPlayerSdkVersion();
    int adjustPlayoutVolume(int volume);
    int getPlayoutVolume();
    int getStreamCount();
    MediaStreamInfo getStreamInfo(int index);
    int setLoopCount(int loopCount);
    int setExternalSubtitle(String url);
    int changePlaybackSpeed(Constants.MediaPlayerPlaybackSpeed speed);
    int switchSrc(String src, boolean syncPts);
}
