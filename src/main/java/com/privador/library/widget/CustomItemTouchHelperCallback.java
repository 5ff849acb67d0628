package com.privador.library.widget;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import java.util.Collections;
import java.util.List;

/**
 * Long-press drag to reorder a vertical list: each step swaps the items in the list, moves them in
 * the adapter and reports onDrag(from, to); dropping the item reports unstuck().
 */
public class CustomItemTouchHelperCallback<T> extends ItemTouchHelper.Callback {

    private final List<T> list;
    private final RecyclerView.Adapter<?> adapter;
    private final OnDragCallback callback;
    private boolean dragEnabled = true;

    public CustomItemTouchHelperCallback(Context context, List<T> list, RecyclerView.Adapter<?> adapter, OnDragCallback callback) {
        this.list = list;
        this.adapter = adapter;
        this.callback = callback;
    }

    public void setDragEnabled(boolean enabled) {
        dragEnabled = enabled;
    }

    @Override
    public boolean isLongPressDragEnabled() {
        return dragEnabled;
    }

    @Override
    public boolean isItemViewSwipeEnabled() {
        return false;
    }

    @Override
    public int getMovementFlags(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder) {
        return makeMovementFlags(ItemTouchHelper.UP | ItemTouchHelper.DOWN, 0);
    }

    @Override
    public boolean onMove(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder from, @NonNull RecyclerView.ViewHolder to) {
        int fromPosition = from.getAdapterPosition();
        int toPosition = to.getAdapterPosition();
        if (fromPosition < 0 || toPosition < 0 || fromPosition >= list.size() || toPosition >= list.size()) {
            return false;
        }
        if (fromPosition < toPosition) {
            for (int i = fromPosition; i < toPosition; i++) Collections.swap(list, i, i + 1);
        } else {
            for (int i = fromPosition; i > toPosition; i--) Collections.swap(list, i, i - 1);
        }
        adapter.notifyItemMoved(fromPosition, toPosition);
        if (callback != null) {
            callback.onDrag(fromPosition, toPosition);
        }
        return true;
    }

    @Override
    public void onSwiped(@NonNull RecyclerView.ViewHolder viewHolder, int direction) {
    }

    @Override
    public void clearView(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder) {
        super.clearView(recyclerView, viewHolder);
        if (callback != null) {
            callback.unstuck();
        }
    }

    public interface OnDragCallback {
        void onDrag(int fromPosition, int toPosition);

        void unstuck();
    }
}
