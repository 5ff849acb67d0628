/*
 * Scrolls a LoopView to targetPosition at a constant speed of ten pixels per run, posting 1000
 * after each step to redraw. Once less than one pixel is left, it cancels its Timer and posts
 * 2000.
 */
package com.live.voice_room.common.widget.mypicker;

import java.util.Timer;
import java.util.TimerTask;

final class MyTimerTask extends TimerTask {
    final Timer timer;

    final int targetPosition;
    float velocity;
    final LoopView loopView;
    float remainingOffset;

    MyTimerTask(LoopView loopView, int position, Timer timer) {
        this.loopView = loopView;
        this.targetPosition = position;
        this.timer = timer;
        this.remainingOffset = 2.147484E9f;
        this.velocity = 0.0f;
    }

    @Override
    public final void run() {
        // The float sentinel marks that distance and direction are still unset. A higher target
        // gives velocity -1000, which raises totalScrollY.
        if (this.remainingOffset == 2.147484E9f) {
            // Distance 3 with lineSpacingMultiplier*textHeight = 50 gives remainingOffset 150, covered in 15 runs. A target
            // equal to the current item stops at once.
            int distance = this.targetPosition - LoopView.getSelectItem(this.loopView);

            this.remainingOffset = ((float) distance) * this.loopView.lineSpacingMultiplier * this.loopView.textHeight;
            if (this.targetPosition > LoopView.getSelectItem(this.loopView)) {
                this.velocity = -1000.0f;
            } else {
                this.velocity = 1000.0f;
            }
        }
        if (Math.abs(this.remainingOffset) < 1.0f) {
            this.timer.cancel();
            this.loopView.handler.sendEmptyMessage(2000);
            return;
        }
        int step = (int) ((this.velocity * 10.0f) / 1000.0f);
        // The last step is trimmed to what is left, so a remainder of 5 gives a step of -5 instead
        // of -10.
        if (Math.abs(this.remainingOffset) < ((float) Math.abs(step))) {
            step = (int) (-this.remainingOffset);
        }
        this.loopView.totalScrollY -= step;

        // Step and remainingOffset always have opposite signs, so adding them moves the remainder
        // toward zero.
        this.remainingOffset += (float) step;

        this.loopView.handler.sendEmptyMessage(1000);
    }
}
