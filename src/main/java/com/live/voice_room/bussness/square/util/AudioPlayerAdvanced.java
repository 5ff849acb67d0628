/*
 * Plays one audio file at a time through a single shared MediaPlayer and reports prepare, info,
 * completion and progress through a Callback. startPlay releases any earlier player and timer,
 * builds a new player, prepares it synchronously and starts it. Once prepared or resumed, an
 * RxJava interval polls the position each second. Natural end, stop and load failure all report
 * through onPlayCompleted, and only a natural end passes true. All state lives in the one
 * instance, so a new startPlay replaces the earlier callback.
 */
package com.live.voice_room.bussness.square.util;

import android.media.MediaPlayer;

import com.privador.library.util.common.LogUtil;
import com.privador.library.util.common.ToastUtil;
import com.privador.library.util.rx.RxUtil;
import com.live.voice_room.R;

import io.reactivex.Observable;
import io.reactivex.disposables.Disposable;

import java.util.concurrent.TimeUnit;

/**
 * 带有进度功能的 媒体播放工具类
 */
public class AudioPlayerAdvanced {

    /**
     * Created eagerly; getInstance always returns this same object.
     */
    private static AudioPlayerAdvanced sInstance = new AudioPlayerAdvanced();

    public interface Callback {

        boolean onInfo(MediaPlayer mediaPlayer, int what, int extra);

        void onPrepared(MediaPlayer mediaPlayer);

        /**
         * Receives true when the track ends on its own, and false after stopPlay or when loading
         * fails.
         */
        void onCompletion(Boolean success);

        /**
         * Receives position and duration in milliseconds, as MediaPlayer reports them, about once
         * per second.
         */
        void process(int currTime, int countTime);
    }

    private MediaPlayer mPlayer;
    private String filePath;
    private Callback mPlayCallback;
    private Disposable timeDisposable;

    private AudioPlayerAdvanced() {
    }

    public static AudioPlayerAdvanced getInstance() {
        return sInstance;
    }

    public void startPlay(String filePath, final Callback callback) {
        LogUtil.e("media", "start play voice");
        this.filePath = filePath;
        mPlayCallback = callback;
        // Stops the old interval before releasing the old player, so the ticker cannot poll a
        // released player.
        stopCountTime();
        stopInternalPlay();
        try {
            mPlayer = new MediaPlayer();
            mPlayer.setDataSource(filePath);
            mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

                @Override
                public void onCompletion(MediaPlayer mp) {
                    stopInternalPlay();
                    onPlayCompleted(true);
                    stopCountTime();
                }
            });
            mPlayer.setOnInfoListener(new MediaPlayer.OnInfoListener() {
                @Override
                public boolean onInfo(MediaPlayer mediaPlayer, int what, int extra) {
                    return callback.onInfo(mediaPlayer, what, extra);
                }
            });
            mPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mediaPlayer) {
                    callback.onPrepared(mediaPlayer);
                    startCountTime();
                }
            });
            mPlayer.prepare();
            mPlayer.seekTo(0);
            mPlayer.start();
        } catch (Exception e) {
            ToastUtil.showMsg(R.string.audio_not_exists);
            stopInternalPlay();
            onPlayCompleted(false);
        }
    }

    public void pausePlay() {
        // Does nothing when there is no player or it is already paused; the progress interval
        // keeps running and reports the unchanged position.
        if (!isPlaying()) {
            return;
        }
        LogUtil.e("media", "pause play");
        mPlayer.pause();
    }

    public void resumePlay() {
        if (mPlayer == null) {
            return;
        }
        LogUtil.e("media", "resume play");
        // Seeks to the current position and starts again; startCountTime then replaces any running
        // interval.
        int length = mPlayer.getCurrentPosition();
        mPlayer.seekTo(length);
        mPlayer.start();
        startCountTime();
    }

    public void stopPlay(boolean isPrint) {
        // Acts only while the player is playing, so this method does not release a paused player.
        if (!isPlaying()) {
            return;
        }
        stopInternalPlay();
        onPlayCompleted(false);
        stopCountTime();
        // Cleared after onPlayCompleted, so the caller still gets onCompletion(false) but no later
        // progress.
        mPlayCallback = null;
        if (isPrint) {
            LogUtil.e("media", "stop play");
        }
    }

    private void stopInternalPlay() {
        if (mPlayer == null) {
            return;
        }
        mPlayer.release();
        mPlayer = null;
    }

    public boolean isPlaying() {
        return mPlayer != null && mPlayer.isPlaying();
    }

    /**
     * @param exception 播放完成就是 true 反之 false ： 停止、播出现异常
     */
    private void onPlayCompleted(boolean exception) {
        if (mPlayCallback != null) {
            mPlayCallback.onCompletion(exception);
        }
        // Drops the reference; the callers here have already released the player via
        // stopInternalPlay.
        mPlayer = null;
    }

    public String getPath() {
        return filePath;
    }

    private void startCountTime() {
        // Disposes any existing interval so only one ticker polls the player.
        if (timeDisposable != null) {
            timeDisposable.dispose();
        }
        timeDisposable = Observable.interval(1, TimeUnit.SECONDS)
                .compose(RxUtil.scheduler())
                .subscribe((time) -> {

                    int currPosition = mPlayer.getCurrentPosition();
                    int duration = mPlayer.getDuration();
                    // Within the last second it reports the duration for both values, e.g.
                    // position 9400 of 10000 gives (10000, 10000), so progress reads as complete.
                    if (duration - currPosition < 1000) {
                        mPlayCallback.process(duration, duration);
                    } else {
                        mPlayCallback.process(currPosition, duration);
                    }
                });
    }

    private void stopCountTime() {
        if (timeDisposable != null) {
            timeDisposable.dispose();
        }
    }
}
