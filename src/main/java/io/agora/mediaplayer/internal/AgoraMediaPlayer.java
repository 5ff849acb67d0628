/*
 * Wraps a native media player behind the IMediaPlayerKit calls, with nearly every public method
 * forwarding to a matching native method. The native side reports back through the static methods
 * onAudioFrame, onVideoFrame and postEvent, each holding a WeakReference to the player. Frame data
 * arrives through direct ByteBuffers shared with native code, which are copied and handed to the
 * registered frame observers. State, position, metadata and preload events are queued on an
 * InternalEventHandler, which fans them out to the player observers on its looper thread. A shared
 * lock keeps destroy from removing the handler while events or view-size refreshes are being
 * posted.
 */
package io.agora.mediaplayer.internal;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.ContextWrapper;
import android.media.AudioManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.TextureView;
import android.view.View;

import io.agora.mediaplayer.AudioFrameObserver;
import io.agora.mediaplayer.Constants;
import io.agora.mediaplayer.MediaPlayerObserver;
import io.agora.mediaplayer.VideoFrameObserver;
import io.agora.mediaplayer.data.AudioFrame;
import io.agora.mediaplayer.data.MediaStreamInfo;
import io.agora.mediaplayer.data.VideoFrame;
import io.agora.mediaplayer.utils.ToolUtil;
import io.agora.rtc2.internal.Logging;

import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class AgoraMediaPlayer implements IMediaPlayerKit, SurfaceHolder.Callback, View.OnLayoutChangeListener {
    private static final String TAG = AgoraMediaPlayer.class.getSimpleName() + "[player]";
    private static String LIB_NAME = "AgoraMediaPlayer";
    private static String LIB_FFMPEG_NAME = "agora-player-ffmpeg";
    private static volatile boolean mIsLibLoaded = false;
    /**
     * Guards mEventHandler, so that destroy can clear it while postEvent and notifyViewSizeChanged
     * are using it from other threads.
     */
    private Lock lock = new ReentrantLock();
    /**
     * Message codes carried in CallbackMessage.getWhat(), which postEvent uses as Message.what;
     * handleMessage dispatches on them and logs any other value as unknown.
     */
    private static final int PLAYER_STATE_CHANGED = 0;
    private static final int POSITION_CHANGED = 1;
    private static final int PLAYER_EVENT = 2;
    private static final int META_DATA = 3;
    private static final int BUFFER_UPDATE = 4;
    private static final int PRELOAD_EVENT = 5;
    /**
     * Capacity of the direct buffer that native code fills with one video frame. onVideoFrame
     * reads stride*height*3/2 bytes from it, so a 1920-stride, 1080-high frame needs 3110400 bytes
     * and fits.
     */
    private static final int VIDEO_DEFAULT_BUFFER_SIZE = 13271040;
    /**
     * Capacity of the shared audio buffer. onAudioFrame reads samples*channels*bits/8 bytes, so
     * 1024 samples of 16-bit stereo use 4096 of these 8192 bytes.
     */
    private static final int AUDIO_DEFAULT_BUFFER_SIZE = 8192;

    public long mNativetestrId;
    private static boolean isLoadNative = false;
    private static boolean enableAudioCommunicateMode = false;

    /**
     * Loads both native libraries once per process. It is synchronized and sets a flag, so players
     * built later skip the load; every constructor calls this before it calls any native method.
     */
    public static synchronized void loadLibraries() {
        if(isLoadNative == false) {
            isLoadNative = true;
            System.loadLibrary(LIB_NAME);
            System.loadLibrary(LIB_FFMPEG_NAME);
            Logging.i(TAG, "loadLibrary");
        }
    }

    public long mNativeMediaPlayerId;
    private InternalEventHandler mEventHandler;
    // for JNI
    private int mListenerContext;
    private long mNativeAndroidIO;
    private long mNativeMediaDataSource;
    /**
     * The view last passed to setView. The player is registered as its layout listener and, for a
     * SurfaceView, as its holder callback, so both registrations have to be undone when the view
     * is replaced or destroyed.
     */
    private View renderView = null;
    /**
     * Direct buffers written by native code and read in onAudioFrame and onVideoFrame. They are
     * non-null only while at least one observer of that kind is registered, and they are accessed
     * under the matching observer list's monitor.
     */
    public ByteBuffer audioBuffer = null;
    public ByteBuffer videoBuffer = null;
    private Context mContext = null;

    /**
     * Creates the native player, passing it a weak reference to this object; the native callbacks
     * use that reference, so the player can still be garbage-collected. The observer lists are
     * created after the native setup and before the event handler is bound to a looper.
     */
    public AgoraMediaPlayer(Context context) {
        loadLibraries();

        Logging.i(TAG, "fild id:" + mNativeMediaPlayerId + " " + mNativetestrId + " " + this);
        nativeSetupPlayer(new WeakReference<>(this), context);
        mVideoFrameOsbservers = new ArrayList<>();
        mAudioFrameObservers = new ArrayList<>();
        mPlayerObservers = new ArrayList<>();
        mContext = context;
        setLooper(null);
    }

    @Override
    public int setView(View view) {
        Logging.i(TAG, "[player_java] setView id:" + mNativeMediaPlayerId + " " + mNativetestrId);
        // Passing the same view again returns 0 at once, without re-registering listeners or
        // calling the native side.
        if(renderView != null && renderView == view) {
            return 0;
        } else if(renderView != null) {
            if(renderView instanceof SurfaceView) {
                ((SurfaceView) renderView).getHolder().removeCallback(this);
            }
            renderView.removeOnLayoutChangeListener(this);
        }
        renderView = view;
        if(view instanceof SurfaceView) {
            ((SurfaceView) renderView).getHolder().addCallback(this);
        }
        renderView.addOnLayoutChangeListener(this);
        return nativeSetview(view);
    }

    private native int nativeSetview(Object view);

    /**
     * Binds event delivery to the calling thread's looper when it has one, and otherwise to the
     * main looper. Player callbacks therefore run on the thread that built the player only when
     * that thread has a looper. The argument is looked at only in the last branch.
     */
    private int setLooper(Looper looper) {
        mEventHandler = null;
        if(Looper.myLooper() != null) {
            mEventHandler = new InternalEventHandler(this, Looper.myLooper());
        } else if(Looper.getMainLooper() != null) {
            mEventHandler = new InternalEventHandler(this, Looper.getMainLooper());
        } else {
            if(looper == null) {
                mEventHandler = new InternalEventHandler(this, Looper.getMainLooper());
            }
        }
        return 0;
    }

    @Override
    public int setRenderMode(int mode) {
        return nativeSetRenderMode(mode);
    }

    /**
     * Before opening, routes audio away from the loudspeaker when a wired headset or a connected
     * Bluetooth headset is present, and turns the speakerphone on otherwise. It then sets the
     * hosting activity's volume-key stream from the mode stored by setAudioMode.
     */
    @Override
    public int open(String src, long startPos) {
        AudioManager audioManager = null;
        if(mContext != null) {
            audioManager = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
        }

        if(audioManager != null) {
            BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
            if(audioManager.isWiredHeadsetOn() || (bluetoothAdapter != null && BluetoothAdapter.STATE_CONNECTED == bluetoothAdapter.getProfileConnectionState(BluetoothProfile.HEADSET))) {
                audioManager.setSpeakerphoneOn(false);
            } else {
                audioManager.setSpeakerphoneOn(true);
            }
        }

        // The volume stream is set only if the context unwraps to an Activity; for other contexts
        // this step is skipped.
        if(mContext != null) {
            Activity activity = getActivityByContext(mContext);
            if(activity != null) {
                activity.setVolumeControlStream(enableAudioCommunicateMode ? AudioManager.STREAM_VOICE_CALL : AudioManager.USE_DEFAULT_STREAM_TYPE);
            }
        }

        Logging.i(TAG, "startPos");
        Logging.i(TAG, "[player_java] open fild id:" + mNativeMediaPlayerId + " " + mNativetestrId);
        return nativeOpen(src, startPos);
    }

    private native int nativeOpen(String src, long startPos);

    @Override
    public int play() {
        Logging.i(TAG, "[player_java] play fild id:" + mNativeMediaPlayerId + " " + mNativetestrId);
        return nativePlay();
    }

    private native int nativePlay();

    @Override
    public int pause() {
        return nativePause();
    }

    private native int nativePause();

    @Override
    public int stop() {
        return nativeStop();
    }

    private native int nativeStop();

    /**
     * The native call returns an int, which widens to long here, so durations and positions are
     * limited to the int range.
     */
    @Override
    public long getDuration() {
        return nativeGetDuration();
    }

    private native int nativeGetDuration();

    @Override
    public long getPlayPosition() {
        return nativeGetPlayPosition();
    }

    private native int nativeGetPlayPosition();

    @Override
    public int seek(long newPos) {
        return nativeSeek(newPos);
    }

    private native int nativeSeek(long newPos);

    @Override
    public int getState() {
        return nativeGetState();
    }

    private native int nativeGetState();

    @Override
    public int mute(boolean muted) {
        return nativeMute(muted);
    }

    private native int nativeMute(boolean muted);

    @Override
    public boolean isMuted() {
        return nativeIsmuted();
    }

    private native boolean nativeIsmuted();

    @Override
    public int selectAudioTrack(int index) {
        return nativeSelectAudioTrack(index);
    }

    private native int nativeSelectAudioTrack(int index);

    @Override
    public int setPlayerOption(String key, int value) {
        return nativeSetPlayerOption(key, value);
    }

    private native int nativeSetPlayerOption(String key, int value);

    private native int nativeSetPlayerOptionString(String key, String value);

    @Override
    public int setPlayerOptionString(String key, String value) {
        return nativeSetPlayerOptionString(key, value);
    }

    private List<MediaPlayerObserver> mPlayerObservers;

    /**
     * 注册media播放回调监听器
     *
     * @param callback 回调监听器
     */
    @Override
    public int registerPlayerObserver(MediaPlayerObserver callback) {
        // Adding is guarded by contains, so registering the same observer twice still gives it one
        // callback per event.
        synchronized (mPlayerObservers) {
            if(!mPlayerObservers.contains(callback))
                mPlayerObservers.add(callback);
        }
        return 0;
    }

    @Override
    public int unRegisterPlayerObserver(MediaPlayerObserver callback) {
        synchronized (mPlayerObservers) {
            if(mPlayerObservers.contains(callback))
                mPlayerObservers.remove(callback);
        }
        return 0;
    }

    /**
     * Tears down in this order. First the handler is cleared under the lock, so pending messages
     * are dropped and postEvent cannot queue new ones. Next the view listeners and player
     * observers are removed. Only then is the native player destroyed and the frame buffers
     * released.
     */
    @Override
    public int destroy() {
        lock.lock();
        if(mEventHandler != null) {
            mEventHandler.removeCallbacksAndMessages(null);
        }
        mEventHandler = null;
        lock.unlock();
        if(renderView != null) {
            if(renderView instanceof SurfaceView) {
                ((SurfaceView) renderView).getHolder().removeCallback(this);
            }
            renderView.removeOnLayoutChangeListener(this);
        }
        renderView = null;
        synchronized (mPlayerObservers) {
            mPlayerObservers.clear();
        }
        // Native destruction comes before the frame buffers are released. Each buffer is nulled
        // under its observer list's monitor, so a frame callback that is running either finishes
        // first or finds the buffer null and returns.
        nativeDestory();
        synchronized (mAudioFrameObservers) {
            mAudioFrameObservers.clear();
            if(audioBuffer != null) {
                audioBuffer.clear();
                audioBuffer = null;
            }
        }
        synchronized (mVideoFrameOsbservers) {
            mVideoFrameOsbservers.clear();
            if(videoBuffer != null) {
                videoBuffer.clear();
                videoBuffer = null;
            }
        }
        // A zero id makes handleMessage discard any message that was already dequeued for this
        // player.
        mNativeMediaPlayerId = 0;
        return 0;
    }

    private native int nativeDestory();

    /**
     * enable音频帧数据回调
     */
    private native int nativeEnableAudioFrameCallback(boolean enable);

    public native void nativeSetAudioBuffer(ByteBuffer audioBuffer);

    private List<AudioFrameObserver> mAudioFrameObservers;

    /**
     * The first registration allocates the audio buffer and hands it to native code; later
     * registrations reuse it. Native audio callbacks are re-enabled after every registration,
     * because the list is never empty at that point.
     */
    @Override
    public int registerAudioFrameObserver(AudioFrameObserver observer) {
        synchronized (mAudioFrameObservers) {
            if(audioBuffer == null) {
                audioBuffer = ByteBuffer.allocateDirect(AUDIO_DEFAULT_BUFFER_SIZE);
                nativeSetAudioBuffer(audioBuffer);
            }
            if(!mAudioFrameObservers.contains(observer))
                mAudioFrameObservers.add(observer);
            if(mAudioFrameObservers.size() > 0) {
                nativeEnableAudioFrameCallback(true);
            }
        }
        return 0;
    }

    /**
     * Removing the last observer drops the buffer and disables native audio callbacks. A later
     * registerAudioFrameObserver allocates a fresh buffer and passes it to native code again.
     */
    @Override
    public void unRegisterAudioFrameObserver(AudioFrameObserver observer) {
        synchronized (mAudioFrameObservers) {
            if(mAudioFrameObservers.contains(observer)) {
                mAudioFrameObservers.remove(observer);
            }
            if(mAudioFrameObservers.size() == 0) {
                if(audioBuffer != null) {
                    audioBuffer.clear();
                    audioBuffer = null;
                }
                nativeEnableAudioFrameCallback(false);
            }
        }
    }

    /**
     * enable视频帧数据回调
     */
    private native int nativeEnableVideoFrameCallback(boolean enable);

    public native void nativeSetVideoBuffer(ByteBuffer buffer);

    private List<VideoFrameObserver> mVideoFrameOsbservers;

    /**
     * Same pattern as the audio path. The first registration allocates the large video buffer and
     * gives it to native code, and native video callbacks are enabled once the list is non-empty.
     */
    @Override
    public int registerVideoFrameObserver(VideoFrameObserver observer) {
        synchronized (mVideoFrameOsbservers) {
            if(videoBuffer == null) {
                videoBuffer = ByteBuffer.allocateDirect(VIDEO_DEFAULT_BUFFER_SIZE);
                nativeSetVideoBuffer(videoBuffer);
            }
            if(!mVideoFrameOsbservers.contains(observer))
                mVideoFrameOsbservers.add(observer);
            if(mVideoFrameOsbservers.size() > 0) {
                nativeEnableVideoFrameCallback(true);
            }
        }
        return 0;
    }

    /**
     * When the list becomes empty, the video buffer is released and native video callbacks are
     * turned off. The next registration repeats the allocation.
     */
    @Override
    public void unRegisterVideoFrameObserver(VideoFrameObserver observer) {
        synchronized (mVideoFrameOsbservers) {
            if(mVideoFrameOsbservers.contains(observer)) {
                mVideoFrameOsbservers.remove(observer);
            }
            if(mVideoFrameOsbservers.size() == 0) {
                if(videoBuffer != null) {
                    videoBuffer.clear();
                    videoBuffer = null;
                }
                nativeEnableVideoFrameCallback(false);
            }
        }
    }

    private native int nativeSetLogFile(String path);

    @Override
    public int setLogFile(String path) {
        return nativeSetLogFile(path);
    }

    private native int nativeSetLogFilter(int filter);

    /**
     * Keeps only the bits in mask 0x080F before passing the value to native code. For example,
     * 0xFFFF becomes 0x080F and 0x0010 becomes 0.
     */
    @Override
    public int setLogFilter(int filter) {
        filter = filter & (0x0001 | 0x0002 | 0x0004 | 0x0008 | 0x0800);
        return nativeSetLogFilter(filter);
    }

    public native String nativeGetPlayerSdkVersion();

    @Override
    public String getPlayerSdkVersion() {
        return nativeGetPlayerSdkVersion();
    }

    @Override
    public int adjustPlayoutVolume(int volume) {
        return nativeAdjustPlayoutVolume(volume);
    }

    private native int nativeAdjustPlayoutVolume(int volume);

    @Override
    public int getPlayoutVolume() {
        return nativeGetPlayoutVolume();
    }

    private native int nativeGetPlayoutVolume();

    @Override
    public int getStreamCount() {
        return nativeGetStreamCount();
    }

    private native int nativeGetStreamCount();

    @Override
    public MediaStreamInfo getStreamInfo(int index) {
        return nativeGetStreamInfo(index);
    }

    private native MediaStreamInfo nativeGetStreamInfo(int index);

    private native int nativeConnect(String uri, String token, String httpDNStext);

    @Override
    public int setLoopCount(int loopCount) {
        return nativeSetLoopCount(loopCount);
    }

    public native int nativeSetLoopCount(int loopCount);

    @Override
    public int setExternalSubtitle(String url) {
        return nativeSetExternalSubtitle(url);
    }

    public native int nativeSetExternalSubtitle(String url);

    /**
     * The enum is converted to its integer code through MediaPlayerPlaybackSpeed.getValue before
     * crossing into native code.
     */
    @Override
    public int changePlaybackSpeed(Constants.MediaPlayerPlaybackSpeed speed) {
        return nativeChangePlaybackSpeed(Constants.MediaPlayerPlaybackSpeed.getValue(speed));
    }

    private native int nativeChangePlaybackSpeed(int speed);

    @Override
    public int switchSrc(String src, boolean syncPts) {
        return nativeSwitchSrc(src, syncPts);
    }

    public native int nativeSwitchSrc(String src, boolean syncPts);

    public native int nativeAddPreloadSrc(String src, long count);

    /**
     * Forwards the URL and start position to native code; preloaded sources are later started with
     * playPreload, and the outcome is reported through PRELOAD_EVENT messages.
     */
    public int addPreloadSrc(String url, long startPos) {
        return nativeAddPreloadSrc(url, startPos);
    }

    public int playPreload(String url) {
        return nativePlayPreload(url);
    }

    public native int nativePlayPreload(String url);

    /**
     * Called from Native code.
     */
    @SuppressWarnings({"unused"})
    private static void onAudioFrame(Object mediaplayer_ref,
                                     int samples,
                                     int sample_rate,
                                     int channels,
                                     int bit_per_sample,
                                     long pts) {
        // The reference comes from nativeSetupPlayer. If the player has been collected, the frame
        // is dropped.
        final AgoraMediaPlayer mPlayer = (AgoraMediaPlayer) ((WeakReference) mediaplayer_ref).get();
        if(mPlayer == null) {
            return;
        }
        // The byte count is derived from the frame format. For example, 480 samples, 2 channels
        // and 16 bits give 480*2*16/8 = 1920 bytes, which must fit within the 8192-byte buffer.
        int length = (samples * channels * bit_per_sample / 8);
        byte[] bytes = new byte[length];
        synchronized (mPlayer.mAudioFrameObservers) {
            if(mPlayer.audioBuffer == null) {
                return;
            }
            // Limit, get, flip: the frame's bytes are copied out from position 0, and flip then
            // leaves position at 0 and limit at the frame length, ready for the next frame. The
            // observers receive the shared buffer together with the copied array.
            mPlayer.audioBuffer.limit(length);
            mPlayer.audioBuffer.get(bytes);
            mPlayer.audioBuffer.flip();
            AudioFrame mAudioFrame = new AudioFrame(mPlayer.audioBuffer,
                    bytes,
                    sample_rate,
                    bit_per_sample,
                    channels,
                    samples,
                    pts);
            // Iterates over a copy of the list, so an observer can unregister from inside onFrame
            // without changing the list being walked. The monitor is still held, so any such call
            // re-enters on the same thread.
            for(AudioFrameObserver callback : new ArrayList<>(mPlayer.mAudioFrameObservers)) {
                callback.onFrame(mAudioFrame);
            }
        }
    }

    @SuppressWarnings({"unused"})
    private static void onVideoFrame(Object mediaplayer_ref,
                                     int type,
                                     int stride,
                                     int height,
                                     int what,
                                     int size,
                                     long pts) {
        final AgoraMediaPlayer mPlayer = (AgoraMediaPlayer) ((WeakReference) mediaplayer_ref).get();
        if(mPlayer == null) {
            return;
        }
        // The copy size assumes a layout of 1.5 bytes per pixel from stride and height, for
        // example 640*480*3/2 = 460800 bytes. The size argument is passed on to the frame but does
        // not set the copy length.
        byte[] bytes = new byte[stride * height * 3 / 2];
        synchronized (mPlayer.mVideoFrameOsbservers) {
            if(mPlayer.videoBuffer == null) {
                return;
            }
            // Uses the same limit, get, flip sequence as the audio path, so each frame is read
            // from position 0 of the shared direct buffer.
            mPlayer.videoBuffer.limit(stride * height * 3 / 2);
            mPlayer.videoBuffer.get(bytes);
            mPlayer.videoBuffer.flip();
            VideoFrame mVideoFrame = new VideoFrame(type,
                    mPlayer.videoBuffer,
                    bytes,
                    stride,
                    height,
                    what,
                    size,
                    pts);
            for(VideoFrameObserver callback : new ArrayList<>(mPlayer.mVideoFrameOsbservers)) {
                callback.onFrame(mVideoFrame);
            }
        }
    }

    /**
     * Holds the player weakly, so queued messages do not keep a discarded player alive.
     */
    private static class InternalEventHandler extends Handler {
        private final WeakReference<AgoraMediaPlayer> mWeakPlayer;

        public InternalEventHandler(AgoraMediaPlayer mp, Looper looper) {
            super(looper);
            mWeakPlayer = new WeakReference<AgoraMediaPlayer>(mp);
        }

        @SuppressWarnings({"unchecked", "ConstantConditions"})
        @Override
        public void handleMessage(Message msg) {
            final AgoraMediaPlayer mtp = mWeakPlayer.get();
            // Drops messages once the player has been collected or destroy has zeroed its native
            // id.
            if(mtp == null || mtp.mNativeMediaPlayerId == 0) {
                Logging.w(TAG, "AgoraMediaPlayer went away with unhandled events");
                return;
            }
            // Copies the observer list under its monitor and then notifies outside it, so
            // observers can register or unregister during a callback without blocking or changing
            // the loop.
            List<MediaPlayerObserver> copyPlayerObservers = new ArrayList<>();
            synchronized (mtp.mPlayerObservers) {
                copyPlayerObservers.addAll(mtp.mPlayerObservers);
            }
            // Every message type carries a CallbackMessage; its integer fields are converted to
            // enums through ToolUtil before they reach observers.
            CallbackMessage metadata = (CallbackMessage) msg.obj;
            switch (msg.what) {
                case PLAYER_STATE_CHANGED: {
                    for(MediaPlayerObserver mClientPlayerObserver : copyPlayerObservers) {
                        mClientPlayerObserver.onPlayerStateChanged(ToolUtil.getMediaPlayerStateFromInt(metadata.getState()), ToolUtil.getMediaPlayerErrorFromInt(metadata.getError()));
                    }
                    return;
                }
                case POSITION_CHANGED: {
                    for(MediaPlayerObserver mClientPlayerObserver : copyPlayerObservers) {
                        mClientPlayerObserver.onPositionChanged(metadata.getValue());
                    }
                    return;
                }
                case PLAYER_EVENT: {
                    for(MediaPlayerObserver mClientPlayerObserver : copyPlayerObservers) {
                        mClientPlayerObserver.onPlayerEvent(ToolUtil.getMediaPlayerEventFromInt(metadata.getValue()));
                    }
                    return;
                }
                case META_DATA: {
                    for(MediaPlayerObserver mClientPlayerObserver : copyPlayerObservers) {
                        mClientPlayerObserver.onMetaData(ToolUtil.getMediaPlayerMetadataTypeFromInt(metadata.getValue()), metadata.getInfo());
                    }
                    return;
                }
                case BUFFER_UPDATE: {
                    for(MediaPlayerObserver mClientPlayerObserver : copyPlayerObservers) {
                        mClientPlayerObserver.onPlayBufferUpdated(metadata.getValue());
                    }
                    return;
                }
                // The info bytes are turned into a String with the platform default charset and
                // passed along as the preload source.
                case PRELOAD_EVENT: {
                    for(MediaPlayerObserver mClientPlayerObserver : copyPlayerObservers) {
                        mClientPlayerObserver.onPreloadEvent(new String(metadata.getInfo()),
                                ToolUtil.getMediaPlayerPreloadEventFromInt(metadata.getValue()));
                    }
                    return;
                }
                default:
                    Logging.e(TAG, "Unknown message type " + msg.what);
            }
        }
    }

    /*
     * Called from native code when an interesting event happens.  This method
     * just uses the EventHandler system to post the event back to the handler's thread.
     * We use a weak reference to the original MediaPlayer object so that the native
     * code is safe from the object disappearing from underneath it.  (This is
     * the cookie passed to nativeSetupPlayer().)
     */
    @SuppressWarnings({"unchecked", "unused", "ConstantConditions"})
    private static void postEvent(@SuppressWarnings("rawtypes") CallbackMessage metadata) {
        // Runs on a native thread. It only queues the message; observers are called later, on the
        // handler's looper thread.
        Logging.i(TAG, "post_event:" + metadata.getWhat() + " " + metadata.getState() + " " + metadata.getValue() + " " + metadata.getError());
        // Events whose weak reference is missing or already cleared are discarded without logging.
        if(metadata.getNativePlayer() == null)
            return;
        AgoraMediaPlayer mediaPlayer = (AgoraMediaPlayer) ((WeakReference) metadata.getNativePlayer()).get();
        if(mediaPlayer == null) {
            return;
        }
        // The lock keeps destroy from nulling mEventHandler between the null check and
        // sendMessage.
        mediaPlayer.lock.lock();
        if(mediaPlayer.mEventHandler != null) {
            Message m = mediaPlayer.mEventHandler.obtainMessage(metadata.getWhat(), metadata);
            mediaPlayer.mEventHandler.sendMessage(m);
        }
        mediaPlayer.lock.unlock();

    }

    private native void nativeSetupPlayer(Object mediaplayerThis,
                                          Object context);

    public static native int nativeSetupAvJniEnv();

    /**
     * Updates a static flag that affects every player, so it takes effect the next time any player
     * calls open. It also pushes the same value into the audio-track class through reflection.
     */
    public static void setAudioMode(Constants.MediaPlayerAudioMode mediaPlayerAudioMode) {
        boolean isInVocall = mediaPlayerAudioMode == Constants.MediaPlayerAudioMode.MEDIA_PLAYER_VOICE_COMMUNICATION ? true : false;
        reflectVoiceModeInCommunicate(isInVocall);
        enableAudioCommunicateMode = isInVocall;
    }

    /**
     * set audio-mode in call for WebRtcAudioTrack
     *
     * @hide
     */
    @SuppressWarnings("unchecked")
    public static void reflectVoiceModeInCommunicate(boolean v) {
        // Sets a private static boolean field by reflection. If the class or field is absent, or
        // access fails, the exception is printed and the call does nothing else.
        try {
            @SuppressWarnings("rawtypes")
            Class cls = Class.forName("io.agora.base.internal.voiceengine.WebRtcAudioTrack");
            Field field = cls.getDeclaredField("enableAudioCommunicateMode");
            field.setAccessible(true);
            field.setBoolean(null, v);

        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Unwraps nested ContextWrappers until an Activity is found. An Application context ends at a
     * base context that is not a wrapper, so null is returned.
     */
    private static Activity getActivityByContext(Context context) {
        while (context instanceof ContextWrapper) {
            if(context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }

    private native int nativeDisconnect();

    private native int nativePublishVideo();

    private native int nativeUnPublishVideo();

    private native int nativePublishAudio();

    private native int nativeUnPublishAudio();

    private native int nativeAdjustPublishSignalVolume(int newVolume);

    private native int nativeSetRenderMode(int renderMode);

    @Override
    public void surfaceCreated(SurfaceHolder surfaceHolder) {
    }

    @Override
    public void surfaceChanged(SurfaceHolder surfaceHolder, int format, int width, int height) {
        notifyViewSizeChanged(0);
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
    }

    /**
     * Each layout change queues a refresh after 200 ms. A TextureView also gets an immediate
     * refresh, so it receives two.
     */
    @Override
    public void onLayoutChange(View view, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
        if(renderView != null && renderView instanceof TextureView) {
            notifyViewSizeChanged(0);
        }
        notifyViewSizeChanged(200);
    }

    /**
     * The handler is read under the lock and the task is posted on the handler's thread. The task
     * re-checks mEventHandler, so a refresh queued before destroy does nothing once the handler
     * has been cleared.
     */
    private void notifyViewSizeChanged(int delayTime) {
        lock.lock();
        final InternalEventHandler eventHandler = mEventHandler;
        if(eventHandler != null) {
            eventHandler.postDelayed(new Runnable() {
                @Override
                public void run() {

                    // Takes the same lock on the handler's thread; setting this native option is
                    // how the player reacts to a size change of its view.
                    lock.lock();
                    if(mEventHandler != null) {
                        setPlayerOption("set_render_last_video_frame", 1);
                    }
                    lock.unlock();

                }
            }, delayTime);
        }
        lock.unlock();
    }
}
