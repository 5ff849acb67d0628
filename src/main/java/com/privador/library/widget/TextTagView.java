/*
 * Lays out one generated TextView per data item in wrapping rows, with fixed gaps between items
 * and rows, mirrored when RTL. setData copies the list and calls notifyDataSetChanged, which
 * rebuilds the children, lets OnViewObservers fill each one, and routes clicks to OnItemClick by
 * the index kept in the view tag. onMeasure stops counting rows past maxLines, while onLayout
 * repeats the same wrapping arithmetic for every child without that limit.
 */
package com.privador.library.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.privador.library.R;
import com.privador.library.util.common.RTLUtils;
import com.privador.library.util.common.ViewUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * desc：文字标签
 */
public class TextTagView<T> extends ViewGroup {
    /**
     * Gap between items in a row, converted from dp to pixels; VIEW_VERTI is the gap between rows.
     */
    private int VIEW_HORIZE = ViewUtil.dip2px(7);
    private int VIEW_VERTI = ViewUtil.dip2px(12);
    private OnViewObservers mOnViewObservers;
    private OnItemClick onItemClick;
    /**
     * Rows past this count add no height in onMeasure.
     */
    private int maxLines = 10;

    private List<T> dataList = new ArrayList<>();

    public TextTagView(Context context) {
        super(context);
    }

    public TextTagView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int childCount = getChildCount();
        int autoWidth = r - l;
        int width = 0, height = 0;
        // x starts at minus the gap so it ends as the current item's right edge; with a gap of 10
        // and widths 50 and 60, x goes to 50 and then to 120, so the second item spans 60 to 120.
        int x = -VIEW_HORIZE, y = 0;
        int row = 1;

        int viewWidth = getWidth();
        for (int i = 0; i < childCount; i++) {
            final View child = getChildAt(i);
            width = child.getMeasuredWidth();
            height = child.getMeasuredHeight();

            x += width + VIEW_HORIZE;

            // The first item never wraps, even if it is wider than the view; after a wrap x is the
            // new row's first item width.
            if (x > autoWidth && i > 0) {
                x = width;
                row += 1;
            }
            // y is the row's bottom, taken from this child's height, so rows assume equal heights;
            // with height 40 and gap 24, row 1 spans 24 to 64.
            y = row * (height + VIEW_VERTI);
            if (i == 0) {
                // For the first child x equals its width, so these bounds match the general branch
                // below.
                if (RTLUtils.INSTANCE.isRTL()){
                    child.layout(viewWidth - x, y - height, viewWidth, y);
                }
                else{
                    child.layout(0, y - height, x, y);
                }
            }
            else {
                if (RTLUtils.INSTANCE.isRTL()){
                    // Mirrors the left-to-right span, so the left edge is viewWidth minus x.
                    child.layout(viewWidth - x, y - height, viewWidth - x + width, y);
                }
                else {
                    child.layout(x - width, y - height, x, y);
                }
            }
        }
    }
    public void setMaxLines(int maxLines){
        this.maxLines = maxLines;
    }


    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int autoWidth = MeasureSpec.getSize(widthMeasureSpec);// 宽度

        int childCount = getChildCount();
        int width = 0, height = 0;
        int x = -VIEW_HORIZE, y = 0;
        int row = 1;
        for (int index = 0; index < childCount; index++) {
            final View child = getChildAt(index);
            // Zero specs are UNSPECIFIED, so each tag takes its natural size whatever the
            // available width.
            child.measure(0, 0);
            width = child.getMeasuredWidth();
            height = child.getMeasuredHeight();

            x += width + VIEW_HORIZE;

            if (x > autoWidth && index > 0) {
                x = width;
                row += 1;
            }
            // Breaking before y is updated keeps y at the bottom of the last allowed row.
            if (row > maxLines){
                break;
            }
            y = row * (height + VIEW_VERTI);
        }
        // With no children y stays 0, and the height spec is never consulted.
        int realHeight = y;

        setMeasuredDimension(autoWidth, realHeight);
    }

    public void setData(List list) {
        dataList.clear();
        if (null != list) {
            dataList.addAll(list);
        }
        notifyDataSetChanged();
    }

    public void notifyDataSetChanged() {
        // Every change drops and recreates all children, so per-view state is lost.
        removeAllViews();

        for (int i = 0; i < dataList.size(); i++) {
            final TextView textView = new TextView(getContext());
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams
                    (ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            textView.setLayoutParams(layoutParams);
            textView.setPaddingRelative(ViewUtil.dip2px(12), ViewUtil.dip2px(8),ViewUtil.dip2px(12), ViewUtil.dip2px(8));
            textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            textView.setGravity(Gravity.CENTER);
            textView.setBackgroundResource(R.color.white);
            // The index is parsed back from the tag on click; if parsing fails, the click is
            // dropped.
            textView.setTag(i);
            textView.setOnClickListener(v -> {
                if (null != onItemClick){
                    int position;
                    try {
                        position = Integer.parseInt(v.getTag().toString());
                    }catch (Exception e){
                        e.printStackTrace();
                        return;
                    }
                    onItemClick.onItemClick(position);
                }
            });
            // Runs before addView, so the observer sets the text and style of a view that is not
            // yet attached.
            if (null != mOnViewObservers){
                mOnViewObservers.setTagView(textView, dataList.get(i), i);
            }
            addView(textView);
        }
    }

    public void setOnViewObservers(OnViewObservers onViewObservers) {
        this.mOnViewObservers = onViewObservers;
    }

    public void setOnItemClick(OnItemClick onItemClick) {
        this.onItemClick = onItemClick;
    }

    public interface OnItemClick {
        void onItemClick(int position);
    }

    public interface OnViewObservers<T>{
        void setTagView(TextView textView, T item, int position);
    }
}
