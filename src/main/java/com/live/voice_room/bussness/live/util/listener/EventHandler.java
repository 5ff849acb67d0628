/*
 * Declares UI-side callbacks that mirror Agora RTC engine events: channel join, rejoin and leave,
 * remote users, connection and network quality, local and remote media state, token expiry, media
 * relay, RTMP streaming and audio volume. None has a default body, so every implementer must
 * supply all of them. onLeaveChannel and onAudioVolumeIndication receive the engine's own RtcStats
 * and AudioVolumeInfo types directly.
 */
package com.live.voice_room.bussness.live.util.listener;

import io.agora.rtc.IRtcEngineEventHandler;

/**
 * 界面事件响应
 */
public interface EventHandler {
    void onChannelMediaRelayEvent(int code);
    void onChannelMediaRelayStateChanged(int state, int code);
    void onRequestToken();
    void onTranscodingUpdated();
    void onNetworkQuality(int uid, int txQuality, int rxQuality);
    void onLocalVideoStateChanged(int state, int error);
    void onRemoteVideoStateChanged(int uid, int state, int reason, int elapsed);
    void onTokenPrivilegeWillExpire(String token);
    void onLeaveChannel(IRtcEngineEventHandler.RtcStats stats);
    void onJoinChannelSuccess(String channel, int uid, int elapsed);
    void onRejoinChannelSuccess(String channel, int uid, int elapsed);
    void onConnectionStateChanged(int state, int reason);
    void onUserJoined(int uid, int elapsed);
    void onUserOffline(int uid, int reason);
    void onRtmpStreamingStateChanged(String url, int state, int errCode);

    void onRemoteAudioStateChanged(int uid, int state, int reason, int elapsed);
    void onAudioVolumeIndication(IRtcEngineEventHandler.AudioVolumeInfo[] speakers, int totalVolume);

}
