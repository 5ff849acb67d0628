// Stand-in for the XPopup library: a working replacement with only the members this app calls.
package com.lxj.xpopup.core;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.lxj.xpopup.interfaces.OnImageViewerLongPressListener;
import com.lxj.xpopup.interfaces.OnSrcViewUpdateListener;
import com.lxj.xpopup.interfaces.XPopupImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * Full-screen image viewer: the pictures in a pager over the background colour, an "n/total"
 * line at the bottom; a tap closes it, paging reports the position to the src-view listener.
 */
public class ImageViewerPopupView extends BasePopupView {
    private final List<Object> urls = new ArrayList<>();
    private ImageView srcView;
    private int position;
    private int bgColor = 0xFF000000;
    private boolean showPlaceholder = true;
    /**
     * Stored but never read here: this stub draws no save button, unlike XPopup's viewer, which
     * shows one when this is on.
     */
    private boolean showSaveButton = true;
    private OnSrcViewUpdateListener srcViewUpdateListener;
    private XPopupImageLoader imageLoader;
    private OnImageViewerLongPressListener longPressListener;

    public ImageViewerPopupView(Context context) {
        super(context);
    }

    /** Called by XPopup.Builder.asImageViewer. */
    public void bind(ImageView srcView, int position, List<Object> urls, int bgColor,
                     OnSrcViewUpdateListener srcViewUpdateListener, XPopupImageLoader imageLoader,
                     OnImageViewerLongPressListener longPressListener) {
        this.srcView = srcView;
        this.position = position;
        this.urls.clear();
        if (urls != null) this.urls.addAll(urls);
        this.bgColor = bgColor;
        this.srcViewUpdateListener = srcViewUpdateListener;
        this.imageLoader = imageLoader;
        this.longPressListener = longPressListener;
    }

    public ImageViewerPopupView isShowPlaceholder(boolean show) {
        showPlaceholder = show;
        return this;
    }

    public ImageViewerPopupView isShowSaveButton(boolean show) {
        showSaveButton = show;
        return this;
    }

    /** The view the current picture came from (kept for the closing transition's target). */
    public void updateSrcView(ImageView srcView) {
        this.srcView = srcView;
    }

    @Override
    protected void onCreate() {
        super.onCreate();
        body.setBackgroundColor(bgColor);
        final TextView indexTv = new TextView(getContext());
        indexTv.setTextColor(0xFFFFFFFF);
        indexTv.setTextSize(16);
        ViewPager2 pager = new ViewPager2(getContext());
        pager.setAdapter(new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                // Pages are plain ImageViews, so there is no pinch zoom. There is also no opening
                // or closing transition from srcView. XPopup's viewer has both.
                ImageView iv = new ImageView(parent.getContext());
                iv.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                iv.setScaleType(ImageView.ScaleType.FIT_CENTER);
                if (showPlaceholder) iv.setBackgroundColor(0x11FFFFFF);
                return new RecyclerView.ViewHolder(iv) {
                };
            }

            @Override
            public void onBindViewHolder(final RecyclerView.ViewHolder holder, int pos) {
                ImageView iv = (ImageView) holder.itemView;
                if (imageLoader != null) imageLoader.loadImage(pos, urls.get(pos), iv);
                iv.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dismiss();
                    }
                });
                iv.setOnLongClickListener(new OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        if (longPressListener == null) return false;
                        longPressListener.onLongPressed(ImageViewerPopupView.this, holder.getBindingAdapterPosition());
                        return true;
                    }
                });
            }

            @Override
            public int getItemCount() {
                return urls.size();
            }
        });
        pager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageSelected(int pos) {
                position = pos;
                indexTv.setText((pos + 1) + "/" + urls.size());
                if (srcViewUpdateListener != null) srcViewUpdateListener.onSrcViewUpdate(ImageViewerPopupView.this, pos);
            }
        });
        body.addView(pager, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        lp.bottomMargin = (int) (40 * getResources().getDisplayMetrics().density);
        body.addView(indexTv, lp);
        if (urls.size() <= 1) indexTv.setVisibility(GONE);
        indexTv.setText((position + 1) + "/" + urls.size());
        if (position > 0 && position < urls.size()) pager.setCurrentItem(position, false);
    }
}
