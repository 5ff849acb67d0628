package com.live.voice_room.common.widget.mypicker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;

/**
 * A wheel picker: a vertical list of texts with the selected one in the middle, scrolled by drag
 * and fling and always coming to rest on an item.
 * <p>
 * The scroll state is position (the item in the middle when totalScrollY is 0) plus totalScrollY
 * in pixels; an item is lineSpacingMultiplier * textHeight pixels tall. The timer tasks of this package move totalScrollY and
 * post to handler: 1000 redraws, 2000 ends a fling or a programmed scroll (then the wheel snaps,
 * onScrollEnd), 3000 ends the snap (onSnapEnd: the item is selected and reported to the listener).
 */
public class LoopView extends View {

    private static final int VISIBLE_ITEMS = 5;

    final Handler handler;
    int totalScrollY;
    boolean isLoop = true;
    /** Line height as a multiple of the text height. */
    float lineSpacingMultiplier = 2.0f;
    /** Text height in pixels. */
    int textHeight;
    int position;
    List<String> arrayList = new ArrayList<>();

    private final Paint selectedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint otherPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final GestureDetector gestureDetector;
    private Timer timer;
    private LoopListener listener;

    public LoopView(Context context) {
        this(context, null);
    }

    public LoopView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LoopView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        handler = new MessageHandler(this);
        selectedPaint.setColor(Color.parseColor("#333333"));
        selectedPaint.setTextAlign(Paint.Align.CENTER);
        otherPaint.setColor(Color.parseColor("#AFAFAF"));
        otherPaint.setTextAlign(Paint.Align.CENTER);
        linePaint.setColor(Color.parseColor("#E5E5E5"));
        linePaint.setStrokeWidth(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1f,
                getResources().getDisplayMetrics()));
        setTextSize(16f);
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                cancelTimer();
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                totalScrollY += (int) distanceY;
                clampScroll();
                invalidate();
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                startTask(new LoopTimerTask(LoopView.this, velocityY, newTimer()));
                return true;
            }
        });
    }

    /** Text size in sp. */
    public void setTextSize(float sp) {
        float px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, getResources().getDisplayMetrics());
        selectedPaint.setTextSize(px);
        otherPaint.setTextSize(px * 0.9f);
        Paint.FontMetrics metrics = selectedPaint.getFontMetrics();
        textHeight = (int) Math.ceil(metrics.descent - metrics.ascent);
        requestLayout();
        invalidate();
    }

    public void setLoop(boolean loop) {
        isLoop = loop;
    }

    public void setNotLoop() {
        isLoop = false;
    }

    public void setListener(LoopListener listener) {
        this.listener = listener;
    }

    /**
     * Replaces the items; the item at position (clamped into the list) is selected without
     * animation and without calling the listener.
     */
    public void setArrayList(List<String> list, int position) {
        cancelTimer();
        arrayList = list == null ? new ArrayList<>() : new ArrayList<>(list);
        totalScrollY = 0;
        this.position = arrayList.isEmpty() ? 0 : Math.max(0, Math.min(position, arrayList.size() - 1));
        invalidate();
    }

    public int getSelectedItem() {
        return getSelectItem(this);
    }

    public String getSelectedText() {
        return arrayList.isEmpty() ? "" : arrayList.get(getSelectItem(this));
    }

    /** The index of the item nearest to the middle. */
    static int getSelectItem(LoopView loopView) {
        int size = loopView.arrayList.size();
        if (size == 0) {
            return 0;
        }
        float itemHeight = loopView.itemHeight();
        int index = loopView.position + Math.round(loopView.totalScrollY / itemHeight);
        if (loopView.isLoop) {
            return ((index % size) + size) % size;
        }
        return Math.max(0, Math.min(index, size - 1));
    }

    /** The end of a fling or a programmed scroll: the wheel snaps onto the nearest item. */
    static void onScrollEnd(LoopView loopView) {
        loopView.smoothScroll();
    }

    /** The end of the snap: the scroll state is reset onto the selected item, which is reported. */
    void onSnapEnd() {
        cancelTimer();
        int selected = getSelectItem(this);
        position = selected;
        totalScrollY = 0;
        invalidate();
        if (listener != null && !arrayList.isEmpty()) {
            listener.onItemSelect(selected);
        }
    }

    private float itemHeight() {
        return Math.max(1f, lineSpacingMultiplier * textHeight);
    }

    private void clampScroll() {
        if (isLoop || arrayList.isEmpty()) {
            return;
        }
        float itemHeight = itemHeight();
        int min = (int) (-position * itemHeight);
        int max = (int) ((arrayList.size() - 1 - position) * itemHeight);
        totalScrollY = Math.max(min, Math.min(totalScrollY, max));
    }

    private void smoothScroll() {
        int offset = (int) (totalScrollY % itemHeight());
        startTask(new MTimer(this, offset, newTimer()));
    }

    private Timer newTimer() {
        cancelTimer();
        timer = new Timer();
        return timer;
    }

    private void startTask(java.util.TimerTask task) {
        timer.schedule(task, 0L, 10L);
    }

    private void cancelTimer() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int height = (int) (itemHeight() * VISIBLE_ITEMS) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int size = arrayList.size();
        if (size == 0) {
            return;
        }
        float itemHeight = itemHeight();
        float centerY = getHeight() / 2f;
        float centerX = getWidth() / 2f;
        int scrolledItems = (int) (totalScrollY / itemHeight);
        float offset = totalScrollY - scrolledItems * itemHeight;
        int half = VISIBLE_ITEMS / 2 + 1;
        for (int i = -half; i <= half; i++) {
            int index = position + scrolledItems + i;
            if (isLoop) {
                index = ((index % size) + size) % size;
            } else if (index < 0 || index >= size) {
                continue;
            }
            float itemCenter = centerY + i * itemHeight - offset;
            boolean selected = Math.abs(itemCenter - centerY) < itemHeight / 2f;
            Paint paint = selected ? selectedPaint : otherPaint;
            Paint.FontMetrics metrics = paint.getFontMetrics();
            float baseline = itemCenter - (metrics.ascent + metrics.descent) / 2f;
            canvas.drawText(arrayList.get(index), centerX, baseline, paint);
        }
        canvas.drawLine(0, centerY - itemHeight / 2f, getWidth(), centerY - itemHeight / 2f, linePaint);
        canvas.drawLine(0, centerY + itemHeight / 2f, getWidth(), centerY + itemHeight / 2f, linePaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean handled = gestureDetector.onTouchEvent(event);
        int action = event.getActionMasked();
        if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) && timer == null) {
            // A drag that ended without a fling snaps at once.
            smoothScroll();
        }
        return handled || super.onTouchEvent(event);
    }

    @Override
    protected void onDetachedFromWindow() {
        cancelTimer();
        super.onDetachedFromWindow();
    }
}
