// Stand-in for the Agora media-player kit (not served; its engine is native): a plain stand-in
// that renders and plays nothing but reports through its observers as the real one does, on the
// main thread: open -> OPENING, OPEN_COMPLETED; play -> PLAYING; a local file then reports
// PLAYBACK_COMPLETED, a network stream keeps playing until stop (IDLE); an empty source FAILED.
package io.agora.mediaplayer;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class AgoraMediaPlayerKit {
    private final Handler main = new Handler(Looper.getMainLooper());
    private final List<MediaPlayerObserver> observers = new ArrayList<>();
    private Constants.MediaPlayerState state = Constants.MediaPlayerState.PLAYER_STATE_IDLE;
    private String src;
    private boolean muted;
    private int volume = 100;
    private int generation;

    public AgoraMediaPlayerKit(Context context) {
    }

    /**
     * startPos is ignored, so every source is treated as opened from its beginning; the real kit
     * starts playback at that position.
     */
    public int open(String url, long startPos) {
        final int gen = ++generation;
        src = url;
        if (url == null || url.isEmpty()) {
            report(gen, Constants.MediaPlayerState.PLAYER_STATE_FAILED, Constants.MediaPlayerError.PLAYER_ERROR_INVALID_ARGUMENTS);
            return -1;
        }
        report(gen, Constants.MediaPlayerState.PLAYER_STATE_OPENING, Constants.MediaPlayerError.PLAYER_ERROR_NONE);
        report(gen, Constants.MediaPlayerState.PLAYER_STATE_OPEN_COMPLETED, Constants.MediaPlayerError.PLAYER_ERROR_NONE);
        return 0;
    }

    public int play() {
        final int gen = generation;
        report(gen, Constants.MediaPlayerState.PLAYER_STATE_PLAYING, Constants.MediaPlayerError.PLAYER_ERROR_NONE);
        if (src != null && (!src.contains("://") || src.startsWith("file://"))) {
            report(gen, Constants.MediaPlayerState.PLAYER_STATE_PLAYBACK_COMPLETED, Constants.MediaPlayerError.PLAYER_ERROR_NONE);
        }
        return 0;
    }

    public int stop() {
        final int gen = ++generation;
        report(gen, Constants.MediaPlayerState.PLAYER_STATE_IDLE, Constants.MediaPlayerError.PLAYER_ERROR_NONE);
        return 0;
    }

    public int destroy() {
        ++generation;
        state = Constants.MediaPlayerState.PLAYER_STATE_IDLE;
        src = null;
        return 0;
    }

    public int mute(boolean muted) {
        this.muted = muted;
        return 0;
    }

    public int adjustPlayoutVolume(int volume) {
        this.volume = volume;
        return 0;
    }

    /**
     * The option is dropped and 0 returned, whereas the real kit hands it to its native player.
     */
    public int setPlayerOption(String key, int value) {
        return 0;
    }

    /**
     * The filter is dropped here, whereas the real kit applies it to its own log output.
     */
    public int setLogFilter(int filter) {
        return 0;
    }

    public int registerPlayerObserver(MediaPlayerObserver observer) {
        if (observer != null && !observers.contains(observer)) observers.add(observer);
        return 0;
    }

    public int unregisterPlayerObserver(MediaPlayerObserver observer) {
        observers.remove(observer);
        return 0;
    }

    public int getState() {
        return Constants.MediaPlayerState.getValue(state);
    }

    private void report(final int gen, final Constants.MediaPlayerState newState, final Constants.MediaPlayerError error) {
        main.post(() -> {
            if (gen != generation) return;
            state = newState;
            for (MediaPlayerObserver o : new ArrayList<>(observers)) {
                o.onPlayerStateChanged(newState, error);
            }
        });
    }
}
