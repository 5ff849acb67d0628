// Stand-in for the Agora RTC SDK 3.x engine (native, not usable here): a plain stand-in that
// sends and renders nothing but reports to its event handler as the real engine does, on the
// main thread: joining a channel reports onJoinChannelSuccess, leaving reports onLeaveChannel,
// CDN publishing and transcoding report running/updated, a media relay reports running.
package io.agora.rtc;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.SurfaceView;

import io.agora.rtc.live.LiveTranscoding;
import io.agora.rtc.mediaio.IVideoSource;
import io.agora.rtc.video.ChannelMediaRelayConfiguration;
import io.agora.rtc.video.VideoCanvas;
import io.agora.rtc.video.VideoEncoderConfiguration;

import java.util.Random;

public class RtcEngine {
    private static RtcEngine sInstance;

    private IRtcEngineEventHandler handler;
    private final IAudioEffectManager effectManager = new EffectManager();
    private String channel;
    private int localUid;
    private long joinedAt;
    private int clientRole = Constants.CLIENT_ROLE_AUDIENCE;
    private IVideoSource videoSource;
    private final java.util.Set<String> published = new java.util.LinkedHashSet<>();

    private RtcEngine(IRtcEngineEventHandler handler) {
        this.handler = handler;
    }

    /**
     * Context and appId are ignored and a single instance is kept, a later create only replacing
     * the handler; the real SDK initializes the engine with the app ID.
     */
    public static synchronized RtcEngine create(Context context, String appId, IRtcEngineEventHandler handler) {
        if (sInstance == null) sInstance = new RtcEngine(handler);
        else sInstance.handler = handler;
        return sInstance;
    }

    public static synchronized void destroy() {
        if (sInstance != null && sInstance.videoSource != null) sInstance.videoSource.onDispose();
        sInstance = null;
    }

    /** A view for the renderer; nothing is drawn into it. */
    public static SurfaceView CreateRendererView(Context context) {
        return new SurfaceView(context);
    }

    /**
     * The token is ignored and only a null or empty channel name fails; the real engine
     * authenticates with the token and can report join errors.
     */
    public int joinChannel(String token, final String channelName, String optionalInfo, int uid) {
        if (channelName == null || channelName.isEmpty()) return -2;
        channel = channelName;
        localUid = uid != 0 ? uid : 1 + new Random().nextInt(Integer.MAX_VALUE - 1);
        joinedAt = SystemClock.elapsedRealtime();
        final int joinedUid = localUid;
        post(h -> {
            h.onConnectionStateChanged(Constants.CONNECTION_STATE_CONNECTED, 1);
            h.onJoinChannelSuccess(channelName, joinedUid, 0);
        });
        if (videoSource != null) {
            videoSource.onInitialize();
            videoSource.onStart();
        }
        return 0;
    }

    public int leaveChannel() {
        if (channel == null) return 0;
        final IRtcEngineEventHandler.RtcStats stats = new IRtcEngineEventHandler.RtcStats();
        stats.totalDuration = (int) ((SystemClock.elapsedRealtime() - joinedAt) / 1000);
        stats.users = 1;
        channel = null;
        published.clear();
        if (videoSource != null) videoSource.onStop();
        post(h -> {
            h.onLeaveChannel(stats);
            h.onConnectionStateChanged(Constants.CONNECTION_STATE_DISCONNECTED, 5);
        });
        return 0;
    }

    /**
     * Each of these only returns 0 except setClientRole, which stores the role; the real engine
     * applies each setting.
     */
    public int renewToken(String token) { return 0; }
    public int setChannelProfile(int profile) { return 0; }
    public int setClientRole(int role) { clientRole = role; return 0; }
    public int setAudioProfile(int profile, int scenario) { return 0; }
    public int enableAudio() { return 0; }
    public int disableAudio() { return 0; }
    public int enableVideo() { return 0; }
    public int disableVideo() { return 0; }
    public int enableLocalVideo(boolean enabled) { return 0; }
    public int enableLocalAudio(boolean enabled) { return 0; }
    public int muteLocalAudioStream(boolean muted) { return 0; }
    public int muteLocalVideoStream(boolean muted) { return 0; }
    public int muteAllRemoteAudioStreams(boolean muted) { return 0; }
    public int muteRemoteAudioStream(int uid, boolean muted) { return 0; }
    public int adjustRecordingSignalVolume(int volume) { return 0; }
    public int adjustPlaybackSignalVolume(int volume) { return 0; }
    public int enableAudioVolumeIndication(int interval, int smooth, boolean reportVad) { return 0; }
    public int setDefaultAudioRoutetoSpeakerphone(boolean defaultToSpeaker) { return 0; }
    public int setEnableSpeakerphone(boolean enabled) { return 0; }
    public int setParameters(String parameters) { return 0; }
    public int setVideoEncoderConfiguration(VideoEncoderConfiguration config) { return 0; }
    public int setupLocalVideo(VideoCanvas local) { return 0; }
    public int setupRemoteVideo(VideoCanvas remote) { return 0; }
    public int setLocalRenderMode(int renderMode, int mirrorMode) { return 0; }
    public int startPreview() { return 0; }
    public int stopPreview() { return 0; }
    public int switchCamera() { return 0; }

    public boolean setVideoSource(IVideoSource source) {
        videoSource = source;
        return true;
    }

    public IAudioEffectManager getAudioEffectManager() {
        return effectManager;
    }

    /**
     * Any non-empty URL reports connecting then running with nothing sent; the real engine can
     * report failure.
     */
    public int addPublishStreamUrl(final String url, boolean transcodingEnabled) {
        if (url == null || url.isEmpty()) return -2;
        published.add(url);
        post(h -> {
            h.onRtmpStreamingStateChanged(url, Constants.RTMP_STREAM_PUBLISH_STATE_CONNECTING, 0);
            h.onRtmpStreamingStateChanged(url, Constants.RTMP_STREAM_PUBLISH_STATE_RUNNING, 0);
        });
        return 0;
    }

    public int removePublishStreamUrl(final String url) {
        published.remove(url);
        post(h -> h.onRtmpStreamingStateChanged(url, Constants.RTMP_STREAM_PUBLISH_STATE_IDLE, 0));
        return 0;
    }

    public int setLiveTranscoding(LiveTranscoding transcoding) {
        post(IRtcEngineEventHandler::onTranscodingUpdated);
        return 0;
    }

    public int startChannelMediaRelay(ChannelMediaRelayConfiguration config) {
        post(h -> {
            h.onChannelMediaRelayStateChanged(Constants.RELAY_STATE_CONNECTING, 0);
            h.onChannelMediaRelayStateChanged(Constants.RELAY_STATE_RUNNING, 0);
        });
        return 0;
    }

    public int updateChannelMediaRelay(ChannelMediaRelayConfiguration config) { return 0; }

    public int stopChannelMediaRelay() {
        post(h -> h.onChannelMediaRelayStateChanged(Constants.RELAY_STATE_IDLE, 0));
        return 0;
    }

    private interface Event {
        void fire(IRtcEngineEventHandler h);
    }

    /**
     * Events reach the handler on the main thread; the real SDK calls its handler on a thread of
     * its own.
     */
    private void post(final Event e) {
        mainPost(() -> {
            IRtcEngineEventHandler h = handler;
            if (h != null) e.fire(h);
        });
    }

    /** Keeps the preloaded effects and the ones playing; playing one sends nothing. */
    private static class EffectManager implements IAudioEffectManager {
        private final java.util.Map<Integer, String> effects = new java.util.HashMap<>();
        private final java.util.Map<Integer, String> playing = new java.util.LinkedHashMap<>();

        @Override public int preloadEffect(int soundId, String filePath) { effects.put(soundId, filePath); return 0; }
        @Override public int playEffect(int soundId, String filePath, int loopCount, double pitch, double pan, double gain, boolean publish) { playing.put(soundId, filePath); return 0; }
        @Override public int stopAllEffects() { playing.clear(); return 0; }
        @Override public int unloadEffect(int soundId) { effects.remove(soundId); return 0; }
    }

    private static void mainPost(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }
}
