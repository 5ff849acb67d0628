/*
 * Relays the codes sent by the timer tasks to the LoopView on this handler's Looper thread: 1000
 * redraws, 2000 calls onScrollEnd and 3000 calls onSnapEnd. Any other code does nothing here.
 */
package com.live.voice_room.common.widget.mypicker;

import android.os.Handler;
import android.os.Message;

final class MessageHandler extends Handler {
    final LoopView loopView;

    MessageHandler(LoopView loopView) {
        this.loopView = loopView;
    }

    @Override
    public final void handleMessage(Message message) {
        if (message.what == 1000) {
            this.loopView.invalidate();
        }
        if (message.what == 2000) {
            LoopView.onScrollEnd(this.loopView);
        } else if (message.what == 3000) {
            this.loopView.onSnapEnd();
        }
        super.handleMessage(message);
    }
}
