/*
 * Builds a looping frame animation for an ImageView. getInstance keeps the array resource and the
 * rate. createProgressDialogAnim reads the resource IDs into an int array and passes them, with a
 * per-frame delay, to a FramesSequenceAnimation. That object posts one Runnable on a main-thread
 * Handler; the Runnable shows the next frame and posts itself again until stop clears the running
 * flag or the ImageView has been collected. A second start while already running does nothing.
 */
package com.privador.library.widget.frameanim;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import java.lang.ref.WeakReference;

/**
 * Frame animation from an array resource of drawables, shown one after another in an ImageView at
 * a fixed rate and looping until stopped. Frames are decoded one at a time, unlike an
 * AnimationDrawable that holds them all.
 */
public class AnimationsContainer {

    private final int arrayRes;
    private final int fps;

    private AnimationsContainer(int arrayRes, int fps) {
        this.arrayRes = arrayRes;
        this.fps = fps;
    }

    /** arrayRes lists the frames; fps is the number of frames a second. */
    public static AnimationsContainer getInstance(int arrayRes, int fps) {
        return new AnimationsContainer(arrayRes, fps);
    }

    public FramesSequenceAnimation createProgressDialogAnim(Context context, ImageView imageView) {
        TypedArray array = context.getResources().obtainTypedArray(arrayRes);
        int[] frames = new int[array.length()];
        for (int i = 0; i < frames.length; i++) {
            // An entry that is not a resource reference becomes 0.
            frames[i] = array.getResourceId(i, 0);
        }
        array.recycle();
        // The delay is 1000 / fps milliseconds, with fps and the result each kept at least 1 so
        // that a zero fps cannot divide by zero: fps 12 gives 83 ms, fps 0 gives 1000 ms, and fps
        // 2000 gives 1 ms rather than 0.
        return new FramesSequenceAnimation(imageView, frames, Math.max(1, 1000 / Math.max(1, fps)));
    }

    public static class FramesSequenceAnimation {
        /**
         * Held weakly so a pending callback does not hold the view strongly; run ends the loop
         * once this reads null.
         */
        private final WeakReference<ImageView> imageView;
        private final int[] frames;
        private final int delayMillis;
        private final Handler handler = new Handler(Looper.getMainLooper());
        /**
         * Starts at -1 so the first run shows frame 0; a start after stop carries on from the
         * frame after the last one shown.
         */
        private int index = -1;
        private boolean running;

        FramesSequenceAnimation(ImageView imageView, int[] frames, int delayMillis) {
            this.imageView = new WeakReference<>(imageView);
            this.frames = frames;
            this.delayMillis = delayMillis;
            if (frames.length > 0) {
                imageView.setImageResource(frames[0]);
            }
        }

        private final Runnable next = new Runnable() {
            @Override
            public void run() {
                ImageView view = imageView.get();
                // Clearing running here lets a later start post again after the loop ended because
                // the view was gone or there were no frames.
                if (!running || view == null || frames.length == 0) {
                    running = false;
                    return;
                }
                // Wraps to 0 after the last frame, so with 3 frames the order is 0, 1, 2, 0, and
                // so on.
                index = (index + 1) % frames.length;
                view.setImageResource(frames[index]);
                handler.postDelayed(this, delayMillis);
            }
        };

        public synchronized void start() {
            if (running) {
                return;
            }
            running = true;
            handler.post(next);
        }

        public synchronized void stop() {
            running = false;
            // Removing the pending callback ends the loop at once; setting running to false alone
            // would end it only at the next run.
            handler.removeCallbacks(next);
        }

        public boolean isRunning() {
            return running;
        }
    }
}
