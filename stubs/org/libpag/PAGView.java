// Stand-in for the libpag animation view (native rendering, not usable here): a plain stand-in
// that draws nothing but reports to its listeners on the main thread as the real one does:
// play -> onAnimationStart and onAnimationUpdate, then after repeatCount x duration
// onAnimationUpdate (progress 1) and onAnimationEnd; repeatCount 0 (or a huge count) loops
// forever, so no end is reported; stop while playing -> onAnimationCancel.
package org.libpag;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class PAGView extends View {
    public interface PAGViewListener {
        void onAnimationStart(PAGView view);

        void onAnimationEnd(PAGView view);

        void onAnimationCancel(PAGView view);

        void onAnimationRepeat(PAGView view);

        void onAnimationUpdate(PAGView view);
    }

    private static final int MAX_REPORTED_REPEATS = 1000;
    private final Handler main = new Handler(Looper.getMainLooper());
    private final List<PAGViewListener> listeners = new ArrayList<>();
    private PAGComposition composition;
    private int repeatCount = 1;
    private double progress;
    private boolean playing;
    private int generation;

    public PAGView(Context context) {
        super(context);
    }

    public PAGView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void addListener(PAGViewListener listener) {
        if (listener != null && !listeners.contains(listener)) listeners.add(listener);
    }

    public void removeListener(PAGViewListener listener) {
        listeners.remove(listener);
    }

    public PAGComposition getComposition() {
        return composition;
    }

    public void setComposition(PAGComposition composition) {
        this.composition = composition;
        progress = 0;
    }

    public int getRepeatCount() {
        return repeatCount;
    }

    public void setRepeatCount(int repeatCount) {
        this.repeatCount = repeatCount;
    }

    public double getProgress() {
        return progress;
    }

    public void setProgress(double progress) {
        this.progress = Math.max(0, Math.min(1, progress));
    }

    /**
     * Nothing is drawn here; the stub only reports whether a composition is set, whereas libpag's
     * flush renders the current frame.
     */
    public boolean flush() {
        return composition != null;
    }

    public boolean isPlaying() {
        return playing;
    }

    public void play() {
        if (composition == null || playing) return;
        playing = true;
        final int gen = ++generation;
        main.post(() -> {
            if (gen != generation) return;
            for (PAGViewListener l : new ArrayList<>(listeners)) l.onAnimationStart(this);
            for (PAGViewListener l : new ArrayList<>(listeners)) l.onAnimationUpdate(this);
        });
        if (repeatCount <= 0 || repeatCount > MAX_REPORTED_REPEATS) return;
        // Progress is not advanced while playing, and onAnimationRepeat is never called between
        // loops, unlike libpag, which moves progress on every frame and reports each repeat.
        long durationMs = Math.max(1, composition.duration() / 1000) * repeatCount;
        main.postDelayed(() -> {
            if (gen != generation) return;
            playing = false;
            progress = 1;
            for (PAGViewListener l : new ArrayList<>(listeners)) l.onAnimationUpdate(this);
            for (PAGViewListener l : new ArrayList<>(listeners)) l.onAnimationEnd(this);
        }, durationMs);
    }

    public void stop() {
        if (!playing) return;
        playing = false;
        ++generation;
        for (PAGViewListener l : new ArrayList<>(listeners)) l.onAnimationCancel(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (playing) {
            playing = false;
            ++generation;
        }
    }
}
