/*
 * Draws a row of vertical rounded bars, one per value pushed through setWaveData, with the newest
 * bar at the right edge and older ones shifting left. Each setWaveData call reduces a byte buffer
 * to its average and keeps at most the last 20 averages. While the view is attached, a background
 * thread requests a redraw about every 100 ms, so the caller never has to invalidate; detaching
 * clears the flag that ends that loop.
 */
package com.live.voice_room.bussness.square.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;

import com.privador.library.util.common.ViewUtil;

import java.util.ArrayList;

@Deprecated
public class AudioWaveView extends View {

    /**
     * 最多需要展示多少条
     */
    private static final int waveMax = 20;

    /**
     * 最大高度
     */
    private static final int lineMaxHeight = ViewUtil.dip2px(100);

    /**
     * 横线的宽
     */
    private static final int lineW = ViewUtil.dip2px(4);

    /**
     * 横线之间的间距
     */
    private static final int lineSpace = ViewUtil.dip2px(5);

    /**
     * 当前需要展示的波浪高度
     */
    private final ArrayList<Integer> waveHeightData = new ArrayList<>();

    /**
     * 画笔
     */
    private final Paint lumpUpPaint = new Paint();
    /**
     * Volatile because it is written on the UI thread and read by the redraw thread's loop
     * condition.
     */
    private volatile boolean isAnim = true;


    public AudioWaveView(Context context) {
        super(context);
    }

    public AudioWaveView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AudioWaveView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }


    /**
     * Starts a new thread on each call; it loops until isAnim is false, using postInvalidate,
     * which may be called off the UI thread.
     */
    private void init() {
        new Thread(() -> {
            while (isAnim) {
                postInvalidate();
                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        isAnim = true;
        init();
    }

    @Override
    public void onDetachedFromWindow() {
        isAnim = false;
        super.onDetachedFromWindow();
    }

    /**
     * Example: data {2, 4, 6} sums to 12 and appends 12 / 3 = 4; null or empty input appends 0.
     */
    public void setWaveData(byte[] data) {
        isAnim = true;

        if (data != null && data.length > 0) {
            int sum = 0;
            for (byte datum : data) {
                sum += datum;
            }
            waveHeightData.add(sum / data.length);
        } else {
            waveHeightData.add(0);
        }
        // Removes the oldest values from the front so at most waveMax remain.
        while (waveHeightData.size() > waveMax) {
            waveHeightData.remove(0);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {

        // 记录宽高
        int width = getWidth();
        int height = getHeight();

        // 最新的数据在最后面
        for (int i = waveHeightData.size() - 1; i >= 0 && width >= 0; width -= lineSpace, i--) {
            // Scales the value by lineMaxHeight / 20, so a value of 10 gives half of
            // lineMaxHeight.
            int h = waveHeightData.get(i) * lineMaxHeight / 20;

            width -= lineW;

            // Each bar is centred vertically, with its top at (height - h) / 2, and the gradient
            // spans the same box.
            LinearGradient linearGradientLumpTop = new LinearGradient(width, (height - h) / 2, width + lineW, (height - h) / 2 + h,
                    new int[]{Color.parseColor("#7B4DFF"), Color.parseColor("#CA6BFD")}, null, Shader.TileMode.CLAMP);
            lumpUpPaint.setShader(linearGradientLumpTop);
            canvas.drawRoundRect(
                    width, (height - h) / 2, width + lineW, (height - h) / 2 + h, lineW / 2, lineW / 2, lumpUpPaint);
        }
    }
}
