// Stand-in for the Agora RTC SDK 3.x (native engine, not usable here): the engine's event
// handler, with the callbacks the app's EventHandler mirrors (all empty by default).
package io.agora.rtc;

public abstract class IRtcEngineEventHandler {
    /**
     * Only two statistics fields are kept; the real SDK's RtcStats also carries byte counts,
     * bitrates, CPU use and more.
     */
    public static class RtcStats {
        public int totalDuration;
        public int users;
    }

    public static class AudioVolumeInfo {
        public int uid;
        public int volume;
        public int vad;
        public String channelId;
    }

    public void onError(int err) {}
    public void onWarning(int warn) {}
    public void onJoinChannelSuccess(String channel, int uid, int elapsed) {}
    public void onRejoinChannelSuccess(String channel, int uid, int elapsed) {}
    public void onLeaveChannel(RtcStats stats) {}
    public void onUserJoined(int uid, int elapsed) {}
    public void onUserOffline(int uid, int reason) {}
    public void onConnectionStateChanged(int state, int reason) {}
    public void onRequestToken() {}
    public void onTokenPrivilegeWillExpire(String token) {}
    public void onNetworkQuality(int uid, int txQuality, int rxQuality) {}
    public void onLocalVideoStateChanged(int localVideoState, int error) {}
    public void onRemoteVideoStateChanged(int uid, int state, int reason, int elapsed) {}
    public void onRemoteAudioStateChanged(int uid, int state, int reason, int elapsed) {}
    public void onAudioVolumeIndication(AudioVolumeInfo[] speakers, int totalVolume) {}
    public void onRtmpStreamingStateChanged(String url, int state, int errCode) {}
    public void onTranscodingUpdated() {}
    public void onChannelMediaRelayStateChanged(int state, int code) {}
    public void onChannelMediaRelayEvent(int code) {}
}
