// Stand-in for the VAP alpha-video player view (not served; it decodes with MediaCodec and draws
// with GL): a plain stand-in that draws nothing but reports to its listener as the real one does,
// on the main thread: for an existing file onVideoConfigReady, onVideoStart, the last frame's
// onVideoRender, then onVideoComplete after the clip's length (loops x 1 s); for a missing file
// onFailed, then onVideoComplete.
package com.tencent.qgame.animplayer;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.tencent.qgame.animplayer.inter.IAnimListener;
import com.tencent.qgame.animplayer.util.ScaleType;

import java.io.File;

public class AnimView extends FrameLayout {
    private static final int FPS = 20;
    private static final int FRAMES = 20;

    private final Handler main = new Handler(Looper.getMainLooper());
    private IAnimListener listener;
    private ScaleType scaleType = ScaleType.FIT_XY;
    private int loop = 1;
    private volatile boolean running;
    private int generation;

    public AnimView(Context context) {
        this(context, null);
    }

    public AnimView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AnimView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setAnimListener(IAnimListener listener) {
        this.listener = listener;
    }

    public void setScaleType(ScaleType scaleType) {
        this.scaleType = scaleType;
    }

    public void setLoop(int loop) {
        this.loop = Math.max(1, loop);
    }

    public boolean isRunning() {
        return running;
    }

    public void startPlay(final File file) {
        running = true;
        main.post(() -> {
            final int gen = ++generation;
            IAnimListener l = listener;
            if (file == null || !file.isFile()) {
                running = false;
                if (l != null) {
                    l.onFailed(10007, "file not found: " + file);
                    l.onVideoComplete();
                }
                return;
            }
            final AnimConfig config = new AnimConfig(0, 0, FPS, FRAMES);
            if (l != null) {
                l.onVideoConfigReady(config);
                l.onVideoStart();
            }
            main.postDelayed(() -> {
                if (gen != generation) return;
                running = false;
                IAnimListener l2 = listener;
                if (l2 != null) {
                    l2.onVideoRender(FRAMES, config);
                    l2.onVideoComplete();
                }
            }, 1000L * FRAMES / FPS * loop);
        });
    }

    public void stopPlay() {
        main.post(() -> {
            if (!running) return;
            ++generation;
            running = false;
            IAnimListener l = listener;
            if (l != null) l.onVideoComplete();
        });
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (running) {
            ++generation;
            running = false;
        }
        IAnimListener l = listener;
        if (l != null) l.onVideoDestroy();
    }
}
