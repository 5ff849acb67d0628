/*
 * Converts integer codes, as returned by the player's numeric callbacks or calls, into the enum
 * constants for errors, events, metadata types, preload events and player states. Each conversion
 * is a stateless switch over fixed code values. Codes outside the listed cases are not rejected:
 * each method returns a fixed fallback constant instead. The methods share no state and need no
 * call order.
 */
package io.agora.mediaplayer.utils;

import io.agora.mediaplayer.Constants.MediaPlayerError;
import io.agora.mediaplayer.Constants.MediaPlayerEvent;
import io.agora.mediaplayer.Constants.MediaPlayerMetadataType;
import io.agora.mediaplayer.Constants.MediaPlayerPreloadEvent;
import io.agora.mediaplayer.Constants.MediaPlayerState;

/**
 * All members are static and there are no fields, so callers use it without an instance.
 */
public class ToolUtil {

    /**
     * Recognises 0 and -1 through -12. Any other value, including positive numbers, returns
     * PLAYER_ERROR_NONE, the same result as code 0, so -13 and 0 both come back as no error.
     */
    public static MediaPlayerError getMediaPlayerErrorFromInt(int error) {
        switch (error) {
            case 0:
                return MediaPlayerError.PLAYER_ERROR_NONE;
            case -1:
                return MediaPlayerError.PLAYER_ERROR_INVALID_ARGUMENTS;
            case -2:
                return MediaPlayerError.PLAYER_ERROR_INTERNAL;
            case -3:
                return MediaPlayerError.PLAYER_ERROR_NO_RESOURCE;
            case -4:
                return MediaPlayerError.PLAYER_ERROR_INVALID_MEDIA_SOURCE;
            case -5:
                return MediaPlayerError.PLAYER_ERROR_UNKNOWN_STREAM_TYPE;
            case -6:
                return MediaPlayerError.PLAYER_ERROR_OBJ_NOT_INITIALIZED;
            case -7:
                return MediaPlayerError.PLAYER_ERROR_CODEC_NOT_SUPPORTED;
            case -8:
                return MediaPlayerError.PLAYER_ERROR_VIDEO_RENDER_FAILED;
            case -9:
                return MediaPlayerError.PLAYER_ERROR_INVALID_STATE;
            case -10:
                return MediaPlayerError.PLAYER_ERROR_URL_NOT_FOUND;
            case -11:
                return MediaPlayerError.PLAYER_ERROR_INVALID_CONNECTION_STATE;
            case -12:
                // Code -12 maps to the constant spelled PLAY_ERROR_SRC_BUFFER_UNDERFLOW, without
                // the PLAYER_ prefix the other constants use.
                return MediaPlayerError.PLAY_ERROR_SRC_BUFFER_UNDERFLOW;
            default:
                return MediaPlayerError.PLAYER_ERROR_NONE;
        }
    }

    /**
     * Covers codes 0 through 10 in order. Unmatched codes fall back to PLAYER_EVENT_SEEK_BEGIN, so
     * 11 or -1 cannot be told apart from a genuine code 0.
     */
    public static MediaPlayerEvent getMediaPlayerEventFromInt(int event) {
        switch (event) {
            case 0:
                return MediaPlayerEvent.PLAYER_EVENT_SEEK_BEGIN;
            case 1:
                return MediaPlayerEvent.PLAYER_EVENT_SEEK_COMPLETE;
            case 2:
                return MediaPlayerEvent.PLAYER_EVENT_SEEK_ERROR;
            case 3:
                return MediaPlayerEvent.PLAYER_EVENT_VIDEO_PUBLISHED;
            case 4:
                return MediaPlayerEvent.PLAYER_EVENT_AUDIO_PUBLISHED;
            case 5:
                return MediaPlayerEvent.PLAYER_EVENT_AUDIO_TRACK_CHANGED;
            case 6:
                return MediaPlayerEvent.PLAYER_EVENT_BUFFER_LOW;
            case 7:
                return MediaPlayerEvent.PLAYER_EVENT_BUFFER_RECOVER;
            case 8:
                return MediaPlayerEvent.PLAYER_EVENT_SWITCH_BEGIN;
            case 9:
                return MediaPlayerEvent.PLAYER_EVENT_SWITCH_COMPLETE;
            case 10:
                return MediaPlayerEvent.PLAYER_EVENT_SWITCH_ERROR;
            default:
                return MediaPlayerEvent.PLAYER_EVENT_SEEK_BEGIN;
        }
    }

    /**
     * Only code 1 is recognised, as SEI. Code 0 and every other value give
     * PLAYER_METADATA_TYPE_UNKNOWN.
     */
    public static MediaPlayerMetadataType getMediaPlayerMetadataTypeFromInt(int type) {
        switch (type) {
            case 1:
                return MediaPlayerMetadataType.PLAYER_METADATA_TYPE_SEI;
            default:
                return MediaPlayerMetadataType.PLAYER_METADATA_TYPE_UNKNOWN;
        }
    }

    /**
     * Only 0 and 1 are named codes. Every other value, for example 2 or -1, is reported as
     * PLAYER_PRELOAD_EVENT_ERROR.
     */
    public static MediaPlayerPreloadEvent getMediaPlayerPreloadEventFromInt(int event) {
        switch (event) {
            case 0:
                return MediaPlayerPreloadEvent.PLAYER_PRELOAD_EVENT_BEGIN;
            case 1:
                return MediaPlayerPreloadEvent.PLAYER_PRELOAD_EVENT_COMPLETE;
            default:
                return MediaPlayerPreloadEvent.PLAYER_PRELOAD_EVENT_ERROR;
        }
    }

    /**
     * Codes 1 to 6 and 100 are matched. The range between them has no case, so 7 or 99 falls to
     * the default. Code 0, negatives and any unmatched value return PLAYER_STATE_IDLE.
     */
    public static MediaPlayerState getMediaPlayerStateFromInt(int state) {
        switch (state) {
            case 1:
                return MediaPlayerState.PLAYER_STATE_OPENING;
            case 2:
                return MediaPlayerState.PLAYER_STATE_OPEN_COMPLETED;
            case 3:
                return MediaPlayerState.PLAYER_STATE_PLAYING;
            case 4:
                return MediaPlayerState.PLAYER_STATE_PAUSED;
            case 5:
                return MediaPlayerState.PLAYER_STATE_PLAYBACK_COMPLETED;
            case 6:
                return MediaPlayerState.PLAYER_STATE_PLAYBACK_ALL_LOOPS_COMPLETED;
            case 100:
                return MediaPlayerState.PLAYER_STATE_FAILED;
            default:
                return MediaPlayerState.PLAYER_STATE_IDLE;
        }
    }
}
