/*
 * Wraps one LiveVoiceLinkerView reference so it travels as a single object. The constructor stores
 * it as given and the setter can swap it; neither checks for null.
 */
package com.live.voice_room.event;

import com.live.voice_room.bussness.live.view.widget.voice.LiveVoiceLinkerView;

public class SendLiveVoiceLinkerView {
    LiveVoiceLinkerView liveVoiceLinkerView;

    public SendLiveVoiceLinkerView(LiveVoiceLinkerView liveVoiceLinkerView) {
        this.liveVoiceLinkerView = liveVoiceLinkerView;
    }

    public LiveVoiceLinkerView getLiveVoiceLinkerView() {
        return liveVoiceLinkerView;
    }

    public void setLiveVoiceLinkerView(LiveVoiceLinkerView liveVoiceLinkerView) {
        this.liveVoiceLinkerView = liveVoiceLinkerView;
    }
}
