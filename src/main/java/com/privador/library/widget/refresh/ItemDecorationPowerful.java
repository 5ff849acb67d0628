/*
 * Reserves room after each list item in getItemOffsets and paints that room with one Paint in
 * onDraw, so the reserved space and the drawn bar are the same size. The type constant picks the
 * bottom bar, the right bar, or both. Any other type value leaves the offsets at zero and draws
 * nothing.
 */
package com.privador.library.widget.refresh;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Divider lines of a colour and size (px) between list items: HORIZONTAL_DIV draws a line under each
 * item of a vertical list, VERTICAL_DIV a line after each item of a horizontal list, GRID_DIV both.
 * The last item gets none.
 */
public class ItemDecorationPowerful extends RecyclerView.ItemDecoration {

    public static final int HORIZONTAL_DIV = 0;
    public static final int VERTICAL_DIV = 1;
    public static final int GRID_DIV = 2;

    private final int type;
    private final int size;
    private final Paint paint = new Paint();

    public ItemDecorationPowerful(int type, int color, int size) {
        this.type = type;
        this.size = size;
        paint.setColor(color);
        paint.setStyle(Paint.Style.FILL);
    }

    private boolean isLast(View view, RecyclerView parent) {
        RecyclerView.Adapter<?> adapter = parent.getAdapter();
        // Compares the view's adapter position with the last index; when there is no adapter,
        // nothing counts as last, so every item gets a divider.
        return adapter != null && parent.getChildAdapterPosition(view) == adapter.getItemCount() - 1;
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        if (isLast(view, parent)) {
            return;
        }
        if (type == HORIZONTAL_DIV || type == GRID_DIV) {
            // The gap under the item, which onDraw fills from the item's bottom edge down by size.
            outRect.bottom = size;
        }
        if (type == VERTICAL_DIV || type == GRID_DIV) {
            outRect.right = size;
        }
    }

    @Override
    public void onDraw(@NonNull Canvas c, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            if (isLast(child, parent)) {
                continue;
            }
            if (type == HORIZONTAL_DIV || type == GRID_DIV) {
                // Spans the item's width; with GRID_DIV the two bars leave the size-by-size square
                // at the item's bottom-right corner unpainted.
                c.drawRect(child.getLeft(), child.getBottom(), child.getRight(), child.getBottom() + size, paint);
            }
            if (type == VERTICAL_DIV || type == GRID_DIV) {
                c.drawRect(child.getRight(), child.getTop(), child.getRight() + size, child.getBottom(), paint);
            }
        }
    }
}
