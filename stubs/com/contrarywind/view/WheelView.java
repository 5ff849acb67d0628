// Stand-in for the Android-PickerView library (WheelView): a working replacement with only the members this app calls.
package com.contrarywind.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.OverScroller;

import com.contrarywind.adapter.WheelAdapter;
import com.contrarywind.listener.OnItemSelectedListener;

/**
 * A vertical wheel of the adapter's items: the selected item in the middle between two divider
 * lines, the neighbours above and below. Dragging or flinging scrolls it and it settles on the
 * nearest item; tapping an item scrolls to it. Settling (driven frame by frame, whether or not the
 * wheel is drawn) reports the index to the listener.
 */
public class WheelView extends View {
    private WheelAdapter adapter;
    private int currentItem;
    private boolean cyclic = true;
    private float lineSpacingMultiplier = 1.6f;
    private int dividerColor = 0xFFD5D5D5;
    private int textColorCenter = 0xFF2A2A2A;
    private int textColorOut = 0xFFA8A8A8;
    private int gravity = Gravity.CENTER;
    private int itemsVisible = 7;
    private String label;
    private boolean centerLabel = true;
    private OnItemSelectedListener onItemSelectedListener;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final OverScroller scroller;
    private VelocityTracker velocityTracker;
    private final int touchSlop;
    private final int minFling;
    /** Scroll position in pixels: currentItem * itemHeight when settled. */
    private float pos;
    private float downY;
    private float lastY;
    private boolean dragging;
    private boolean settling;

    public WheelView(Context context) {
        this(context, null);
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 20, getResources().getDisplayMetrics()));
        scroller = new OverScroller(context);
        ViewConfiguration vc = ViewConfiguration.get(context);
        touchSlop = vc.getScaledTouchSlop();
        minFling = vc.getScaledMinimumFlingVelocity();
    }

    public final WheelAdapter getAdapter() {
        return adapter;
    }

    public final void setAdapter(WheelAdapter adapter) {
        this.adapter = adapter;
        scroller.forceFinished(true);
        currentItem = clamp(currentItem);
        pos = currentItem * itemHeight();
        requestLayout();
        invalidate();
    }

    public final int getCurrentItem() {
        return clamp(currentItem);
    }

    public final void setCurrentItem(int currentItem) {
        scroller.forceFinished(true);
        settling = false;
        this.currentItem = count() == 0 ? currentItem : clamp(currentItem);
        pos = this.currentItem * itemHeight();
        invalidate();
    }

    public final void setCyclic(boolean cyclic) {
        this.cyclic = cyclic;
        invalidate();
    }

    public void setLineSpacingMultiplier(float lineSpacingMultiplier) {
        // Raised to at least 1 but never capped; the library's wheel skips a value of 0 and also
        // caps the multiplier at 4.
        this.lineSpacingMultiplier = Math.max(1f, lineSpacingMultiplier);
        pos = currentItem * itemHeight();
        requestLayout();
        invalidate();
    }

    public void setDividerColor(int dividerColor) {
        this.dividerColor = dividerColor;
        invalidate();
    }

    public void setTextColorCenter(int textColorCenter) {
        this.textColorCenter = textColorCenter;
        invalidate();
    }

    public void setTextColorOut(int textColorOut) {
        this.textColorOut = textColorOut;
        invalidate();
    }

    public void setGravity(int gravity) {
        this.gravity = gravity;
        invalidate();
    }

    /** Text size in sp. */
    public final void setTextSize(float size) {
        // The library's wheel multiplies the size by the screen density (dp) and skips sizes that
        // are not positive; this stub converts it as sp and applies any value.
        paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, size, getResources().getDisplayMetrics()));
        pos = currentItem * itemHeight();
        requestLayout();
        invalidate();
    }

    /** How many items show at once (made odd so one sits in the middle). */
    public void setItemsVisible(int visibleCount) {
        itemsVisible = Math.max(1, visibleCount % 2 == 0 ? visibleCount + 1 : visibleCount);
        requestLayout();
        invalidate();
    }

    public void setLabel(String label) {
        this.label = label;
        invalidate();
    }

    /** true: the label shows after the middle item only; false: after every item. */
    public void isCenterLabel(boolean isCenterLabel) {
        centerLabel = isCenterLabel;
        invalidate();
    }

    public final void setOnItemSelectedListener(OnItemSelectedListener listener) {
        onItemSelectedListener = listener;
    }

    private int count() {
        return adapter == null ? 0 : adapter.getItemsCount();
    }

    private int clamp(int index) {
        int n = count();
        return n == 0 ? 0 : Math.max(0, Math.min(index, n - 1));
    }

    private float itemHeight() {
        Paint.FontMetrics fm = paint.getFontMetrics();
        // a text layer that measures no font (a host without one) still gets rows of the text size
        float line = fm.descent - fm.ascent > 0 ? fm.descent - fm.ascent : paint.getTextSize();
        return line * lineSpacingMultiplier;
    }

    private String textAt(int index) {
        Object item = adapter.getItem(index);
        return item == null ? "" : item.toString();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float maxText = 0;
        for (int i = 0; i < count(); i++) maxText = Math.max(maxText, paint.measureText(textAt(i)));
        if (label != null) maxText += paint.measureText(label);
        int w = (int) maxText + getPaddingLeft() + getPaddingRight() + (int) (paint.getTextSize());
        int h = (int) (itemHeight() * itemsVisible) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(w, widthMeasureSpec), resolveSize(h, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float ih = itemHeight();
        float centerY = getHeight() / 2f;
        paint.setColor(dividerColor);
        canvas.drawLine(0, centerY - ih / 2, getWidth(), centerY - ih / 2, paint);
        canvas.drawLine(0, centerY + ih / 2, getWidth(), centerY + ih / 2, paint);
        int n = count();
        if (n == 0 || ih <= 0) return;
        Paint.FontMetrics fm = paint.getFontMetrics();
        float baselineShift = -(fm.ascent + fm.descent) / 2;
        int first = (int) Math.floor(pos / ih) - itemsVisible / 2 - 1;
        int last = (int) Math.ceil(pos / ih) + itemsVisible / 2 + 1;
        float x;
        if ((gravity & Gravity.HORIZONTAL_GRAVITY_MASK) == Gravity.LEFT || (gravity & Gravity.HORIZONTAL_GRAVITY_MASK) == Gravity.START) {
            paint.setTextAlign(Paint.Align.LEFT);
            x = getPaddingLeft();
        } else if ((gravity & Gravity.HORIZONTAL_GRAVITY_MASK) == Gravity.RIGHT || (gravity & Gravity.HORIZONTAL_GRAVITY_MASK) == Gravity.END) {
            paint.setTextAlign(Paint.Align.RIGHT);
            x = getWidth() - getPaddingRight();
        } else {
            paint.setTextAlign(Paint.Align.CENTER);
            x = getWidth() / 2f;
        }
        for (int row = first; row <= last; row++) {
            int index = row;
            if (cyclic) {
                index = ((row % n) + n) % n;
            } else if (row < 0 || row >= n) {
                continue;
            }
            float y = centerY + row * ih - pos;
            boolean center = Math.abs(y - centerY) < ih / 2;
            String text = textAt(index);
            if (label != null && !label.isEmpty() && (!centerLabel || center)) text += label;
            paint.setColor(center ? textColorCenter : textColorOut);
            canvas.drawText(text, x, y + baselineShift, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (count() == 0) return true;
        if (velocityTracker == null) velocityTracker = VelocityTracker.obtain();
        velocityTracker.addMovement(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                scroller.forceFinished(true);
                settling = false;
                downY = lastY = event.getY();
                dragging = false;
                if (getParent() != null) getParent().requestDisallowInterceptTouchEvent(true);
                return true;
            case MotionEvent.ACTION_MOVE:
                if (!dragging && Math.abs(event.getY() - downY) > touchSlop) dragging = true;
                if (dragging) {
                    pos = bound(pos - (event.getY() - lastY));
                    lastY = event.getY();
                    invalidate();
                }
                return true;
            case MotionEvent.ACTION_UP:
                if (dragging) {
                    velocityTracker.computeCurrentVelocity(1000);
                    float vy = velocityTracker.getYVelocity();
                    if (Math.abs(vy) > minFling) {
                        int min = cyclic ? Integer.MIN_VALUE / 2 : 0;
                        int max = cyclic ? Integer.MAX_VALUE / 2 : (int) ((count() - 1) * itemHeight());
                        scroller.fling(0, (int) pos, 0, (int) -vy, 0, 0, min, max);
                        settling = true;
                        postInvalidateOnAnimation();
                        postOnAnimation(settleStep);
                    } else {
                        settleTo(Math.round(pos / itemHeight()));
                    }
                } else {
                    int offsetRows = Math.round((event.getY() - getHeight() / 2f) / itemHeight());
                    settleTo(Math.round(pos / itemHeight()) + offsetRows);
                }
                recycleTracker();
                return true;
            case MotionEvent.ACTION_CANCEL:
                settleTo(Math.round(pos / itemHeight()));
                recycleTracker();
                return true;
            default:
                return true;
        }
    }

    private void recycleTracker() {
        if (velocityTracker != null) {
            velocityTracker.recycle();
            velocityTracker = null;
        }
        dragging = false;
    }

    private float bound(float p) {
        if (cyclic) return p;
        return Math.max(0, Math.min(p, (count() - 1) * itemHeight()));
    }

    private void settleTo(int row) {
        if (!cyclic) row = clamp(row);
        int target = (int) (row * itemHeight());
        scroller.forceFinished(true);
        scroller.startScroll(0, (int) pos, 0, target - (int) pos, 200);
        settling = true;
        postInvalidateOnAnimation();
        postOnAnimation(settleStep);
    }

    /** Moves the settling on frame by frame, also while nothing draws the wheel. */
    private final Runnable settleStep = new Runnable() {
        @Override
        public void run() {
            removeCallbacks(this);
            computeScroll();
            if (settling) postOnAnimation(this);
        }
    };

    @Override
    public void computeScroll() {
        if (!settling) return;
        if (scroller.computeScrollOffset()) {
            pos = scroller.getCurrY();
            invalidate();
            return;
        }
        float ih = itemHeight();
        int row = Math.round(pos / ih);
        if (Math.abs(row * ih - pos) > 1) {
            settleTo(row);
            return;
        }
        settling = false;
        int n = count();
        int index = cyclic ? ((row % n) + n) % n : clamp(row);
        currentItem = index;
        pos = index * ih;
        invalidate();
        if (onItemSelectedListener != null) {
            final int selected = index;
            post(new Runnable() {
                @Override
                public void run() {
                    onItemSelectedListener.onItemSelected(selected);
                }
            });
        }
    }
}
