/*
 * Eases a LoopView onto an item boundary after scrolling stops. The first run turns the leftover
 * offset into a distance to travel. Every run then moves totalScrollY by a tenth of what remains,
 * at least one pixel, and posts 1000 to redraw. When nothing remains, it cancels its Timer and
 * posts 3000.
 */
package com.live.voice_room.common.widget.mypicker;

import java.util.Timer;
import java.util.TimerTask;

final class MTimer extends TimerTask {
    final Timer timer;
    int remaining;
    final LoopView loopView;
    int step;
    final int offset;

    MTimer(LoopView loopView, int offset, Timer timer) {
        this.loopView = loopView;
        this.offset = offset;
        this.timer = timer;
        this.remaining = Integer.MAX_VALUE;
        this.step = 0;
    }

    @Override // java.util.TimerTask, java.lang.Runnable
    public final void run() {
        // Integer.MAX_VALUE marks the distance as not yet computed. With an item height of 50,
        // offset 30 gives remaining 20 and offset 10 gives -10.
        if (this.remaining == Integer.MAX_VALUE) {
            int currentOffset = this.offset;
            float offsetValue = (float) currentOffset;
            float itemHeight = this.loopView.lineSpacingMultiplier * this.loopView.textHeight;
            // 超过半个条目高度时滚到下一个条目，否则回弹
            if (currentOffset < 0) {
                if (offsetValue < ((-itemHeight) / 2.0f)) {
                    this.remaining = (int) ((-itemHeight) - offsetValue);
                } else {
                    this.remaining = -this.offset;
                }
            } else if (offsetValue > itemHeight / 2.0f) {
                this.remaining = (int) (itemHeight - offsetValue);
            } else {
                this.remaining = -this.offset;
            }
        }
        int nextStep = (int) (((float) this.remaining) * 0.1f);
        this.step = nextStep;
        // Truncation yields 0 below 10 pixels, so a minimum step of one pixel keeps the animation
        // moving. The step never exceeds what remains, so the scroll never overshoots.
        if (nextStep == 0) {
            if (this.remaining < 0) {
                this.step = -1;
            } else {
                this.step = 1;
            }
        }
        if (Math.abs(this.remaining) <= 0) {
            this.timer.cancel();
            this.loopView.handler.sendEmptyMessage(3000);
            return;
        }
        this.loopView.totalScrollY += this.step;
        this.loopView.handler.sendEmptyMessage(1000);
        this.remaining -= this.step;
    }
}
