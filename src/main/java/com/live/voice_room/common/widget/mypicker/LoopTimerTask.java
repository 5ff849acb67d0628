/*
 * Runs one frame of a slowing fling on a LoopView each time its Timer fires. Every run shifts
 * totalScrollY by velocity*10/1000 pixels, cuts the speed by 20 and posts message 1000 so the
 * handler redraws. Once the speed is 20 or less, it cancels its own Timer and posts 2000. When the
 * view does not loop, the scroll is held between the first and last items.
 */
package com.live.voice_room.common.widget.mypicker;

import java.util.Timer;
import java.util.TimerTask;

final class LoopTimerTask extends TimerTask {
    final float initialVelocity;
    final Timer timer;
    final LoopView loopView;

    LoopTimerTask(LoopView loopView, float velocity, Timer timer) {
        this.loopView = loopView;
        this.initialVelocity = velocity;
        this.timer = timer;
        this.currentVelocity = 2.147484E9f;
    }

    // 2.147484E9f 表示速度尚未初始化
    float currentVelocity;

    @Override
    public final void run() {
        // On the first run only, the speed is clamped to ±2000, so -3500 becomes -2000 while 1200
        // is kept.
        if (this.currentVelocity == 2.147484E9f) {
            if (Math.abs(this.initialVelocity) > 2000.0f) {
                if (this.initialVelocity > 0.0f) {
                    this.currentVelocity = 2000.0f;
                } else {
                    this.currentVelocity = -2000.0f;
                }
            } else {
                this.currentVelocity = this.initialVelocity;
            }
        }
        if (Math.abs(this.currentVelocity) >= 0.0f && Math.abs(this.currentVelocity) <= 20.0f) {
            this.timer.cancel();
            this.loopView.handler.sendEmptyMessage(2000);
            return;
        }
        // A speed of 2000 moves 20 pixels. With a decay of 20 per run, a 2000 fling ends on its
        // 100th run.
        int step = (int) ((this.currentVelocity * 10.0f) / 1000.0f);
        this.loopView.totalScrollY -= step;
        if (!this.loopView.isLoop) {
            float itemHeight = this.loopView.lineSpacingMultiplier * this.loopView.textHeight;
            if (this.loopView.totalScrollY <= ((int) ((-this.loopView.position) * itemHeight))) {
                // Hitting either end sets the speed to ±40. The decay below cuts that to ±20, so
                // the next run ends the fling.
                this.currentVelocity = 40.0f;
                this.loopView.totalScrollY = (int) ((-this.loopView.position) * itemHeight);
            } else if (this.loopView.totalScrollY >= ((int) ((this.loopView.arrayList.size() - 1 - this.loopView.position) * itemHeight))) {
                this.loopView.totalScrollY = (int) ((this.loopView.arrayList.size() - 1 - this.loopView.position) * itemHeight);
                this.currentVelocity = -40.0f;
            }
        }
        if (this.currentVelocity < 0.0f) {
            this.currentVelocity += 20.0f;
        } else {
            this.currentVelocity -= 20.0f;
        }
        this.loopView.handler.sendEmptyMessage(1000);
    }
}
