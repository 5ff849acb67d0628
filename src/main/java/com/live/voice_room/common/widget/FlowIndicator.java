package com.live.voice_room.common.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.privador.library.util.common.ViewUtil;

/**
 * A row of page dots, centred: count dots, the selected one drawn white and the others grey.
 */
public class FlowIndicator extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float radius;
    private final float space;
    private int count;
    private int selection;

    public FlowIndicator(Context context) {
        this(context, null);
    }

    public FlowIndicator(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FlowIndicator(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        radius = ViewUtil.dip2px(context, 3f);
        space = ViewUtil.dip2px(context, 6f);
    }

    public int getCount() {
        return count;
    }

    /** Sets the number of dots; the selection goes back to the first dot when it no longer fits. */
    public void setCount(int count) {
        this.count = Math.max(0, count);
        if (selection >= this.count) selection = 0;
        requestLayout();
        invalidate();
    }

    /** Marks dot position as the current one; positions outside 0..count-1 are ignored. */
    public void setSeletion(int position) {
        if (position < 0 || position >= count) return;
        selection = position;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int wanted = (int) (count * radius * 2 + Math.max(0, count - 1) * space) + getPaddingLeft() + getPaddingRight();
        int height = (int) (radius * 2) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(wanted, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (count <= 0) return;
        float total = count * radius * 2 + (count - 1) * space;
        float x = (getWidth() - total) / 2f + radius;
        float y = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        for (int i = 0; i < count; i++) {
            paint.setColor(i == selection ? Color.WHITE : Color.parseColor("#66FFFFFF"));
            canvas.drawCircle(x, y, radius, paint);
            x += radius * 2 + space;
        }
    }
}
