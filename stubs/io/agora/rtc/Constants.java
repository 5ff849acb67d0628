// Stand-in for the Agora RTC SDK 3.x (native engine, not usable here): the constants the app and
// its engine wrapper use.
package io.agora.rtc;

public class Constants {
    public static final int CHANNEL_PROFILE_COMMUNICATION = 0;
    public static final int CHANNEL_PROFILE_LIVE_BROADCASTING = 1;
    public static final int CLIENT_ROLE_BROADCASTER = 1;
    public static final int CLIENT_ROLE_AUDIENCE = 2;
    public static final int VIDEO_MIRROR_MODE_DISABLED = 2;

    public static final int AUDIO_PROFILE_DEFAULT = 0;
    public static final int AUDIO_PROFILE_SPEECH_STANDARD = 1;
    public static final int AUDIO_PROFILE_MUSIC_STANDARD = 2;
    public static final int AUDIO_PROFILE_MUSIC_STANDARD_STEREO = 3;
    public static final int AUDIO_PROFILE_MUSIC_HIGH_QUALITY = 4;
    public static final int AUDIO_PROFILE_MUSIC_HIGH_QUALITY_STEREO = 5;
    public static final int AUDIO_SCENARIO_DEFAULT = 0;
    public static final int AUDIO_SCENARIO_CHATROOM_ENTERTAINMENT = 1;
    public static final int AUDIO_SCENARIO_GAME_STREAMING = 3;

    public static final int QUALITY_UNKNOWN = 0;
    public static final int QUALITY_EXCELLENT = 1;
    public static final int QUALITY_GOOD = 2;
    public static final int QUALITY_POOR = 3;
    public static final int QUALITY_BAD = 4;
    public static final int QUALITY_VBAD = 5;
    public static final int QUALITY_DOWN = 6;

    public static final int CONNECTION_STATE_DISCONNECTED = 1;
    public static final int CONNECTION_STATE_CONNECTING = 2;
    public static final int CONNECTION_STATE_CONNECTED = 3;
    public static final int CONNECTION_STATE_RECONNECTING = 4;
    public static final int CONNECTION_STATE_FAILED = 5;

    public static final int RTMP_STREAM_PUBLISH_STATE_IDLE = 0;
    public static final int RTMP_STREAM_PUBLISH_STATE_CONNECTING = 1;
    public static final int RTMP_STREAM_PUBLISH_STATE_RUNNING = 2;
    public static final int RTMP_STREAM_PUBLISH_STATE_RECOVERING = 3;
    public static final int RTMP_STREAM_PUBLISH_STATE_FAILURE = 4;

    public static final int RTMP_STREAM_PUBLISH_ERROR_OK = 0;
    public static final int RTMP_STREAM_PUBLISH_ERROR_INVALID_ARGUMENT = 1;
    public static final int RTMP_STREAM_PUBLISH_ERROR_ENCRYPTED_STREAM_NOT_ALLOWED = 2;
    public static final int RTMP_STREAM_PUBLISH_ERROR_CONNECTION_TIMEOUT = 3;
    public static final int RTMP_STREAM_PUBLISH_ERROR_INTERNAL_SERVER_ERROR = 4;
    public static final int RTMP_STREAM_PUBLISH_ERROR_RTMP_SERVER_ERROR = 5;
    public static final int RTMP_STREAM_PUBLISH_ERROR_TOO_OFTEN = 6;
    public static final int RTMP_STREAM_PUBLISH_ERROR_REACH_LIMIT = 7;
    public static final int RTMP_STREAM_PUBLISH_ERROR_NOT_AUTHORIZED = 8;
    public static final int RTMP_STREAM_PUBLISH_ERROR_STREAM_NOT_FOUND = 9;
    public static final int RTMP_STREAM_PUBLISH_ERROR_FAILED = 10;

    public static final int RELAY_STATE_IDLE = 0;
    public static final int RELAY_STATE_CONNECTING = 1;
    public static final int RELAY_STATE_RUNNING = 2;
    public static final int RELAY_STATE_FAILURE = 3;
}
