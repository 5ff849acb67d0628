/*
 * Gives each RecyclerView cell offsets so that grid columns are separated by horizontalSpacing and
 * rows by verticalSpacing, with no space at the outer edges. The Builder collects both values, and
 * build passes them to the private constructor. A layout manager other than GridLayoutManager is
 * treated as a single column.
 */
package com.privador.library.widget.refresh;

import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Even gaps between the cells of a grid (none at the outer edges): horizontalSpacing between
 * columns, verticalSpacing between rows, both in px.
 */
public class GridSpacingItemDecoration extends RecyclerView.ItemDecoration {

    private final int horizontalSpacing;
    private final int verticalSpacing;

    private GridSpacingItemDecoration(Builder builder) {
        horizontalSpacing = builder.horizontalSpacing;
        verticalSpacing = builder.verticalSpacing;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        // Skipped for a view that has no adapter position, such as one being removed.
        if (position == RecyclerView.NO_POSITION) {
            return;
        }
        int spanCount = parent.getLayoutManager() instanceof GridLayoutManager
                ? ((GridLayoutManager) parent.getLayoutManager()).getSpanCount() : 1;
        // The column is the position modulo the span count, with every item counted as one span.
        int column = position % spanCount;
        // each cell gives up the same total width, so columns stay equal
        outRect.left = column * horizontalSpacing / spanCount;
        // With 3 columns and 30 px spacing, left and right come out as 0/20, 10/10 and 20/0: each
        // cell gives up 20 px, and each gap between neighbours is 30.
        outRect.right = horizontalSpacing - (column + 1) * horizontalSpacing / spanCount;
        // Only cells below the first row get a top gap, so the top edge has none.
        outRect.top = position >= spanCount ? verticalSpacing : 0;
    }

    public static class Builder {
        private int horizontalSpacing;
        private int verticalSpacing;

        public Builder horizontalSpacing(int spacing) {
            horizontalSpacing = spacing;
            return this;
        }

        public Builder verticalSpacing(int spacing) {
            verticalSpacing = spacing;
            return this;
        }

        public GridSpacingItemDecoration build() {
            return new GridSpacingItemDecoration(this);
        }
    }
}
