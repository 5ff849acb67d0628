/*
 * Builds its children in code: a back image at the start, a vertical two-line title group centred
 * with equal dip2px(56f) margins, and a horizontal row for end icons, then applies the TitleBar
 * XML attributes through the same setters a caller uses. The click listeners and rightImgColor are
 * shared state, read at click time or when an icon is added, so they may be set before or after
 * the icons. Setting a non-empty title or adding an icon makes the whole bar visible; nothing here
 * hides it again.
 */
package com.privador.library.widget.titlebar;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.privador.library.R;
import com.privador.library.util.common.ViewUtil;

/**
 * Screen title bar: a back button at the start (leftImg), a centred title with an optional second
 * line, and a row of icon buttons at the end (rightLinearLayout). The back button finishes the
 * activity unless an OnClickLeftListener is set. XML attributes: titleBarTitle, titleBarTitleColor,
 * titleBarLeftSrc, titleBarRightSrc (with titleBarRightDescription, the words of that icon), titleBarShowLeft.
 */
public class TitleBar extends FrameLayout {

    private final ImageView leftImg;
    private final LinearLayout titleLayout;
    private final TextView titleTv;
    private final TextView title2Tv;
    private final LinearLayout rightLinearLayout;
    private OnClickLeftListener onClickLeftListener;
    private OnClickRightListener onClickRightListener;
    /**
     * Null until setRightImgColor; once set, every icon added afterwards gets this tint too.
     */
    private Integer rightImgColor;

    public TitleBar(Context context) {
        this(context, null);
    }

    public TitleBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TitleBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setMinimumHeight(ViewUtil.dip2px(context, 44f));
        int iconPadding = ViewUtil.dip2px(context, 10f);

        leftImg = new ImageView(context);
        leftImg.setId(R.id.leftImg);
        leftImg.setPadding(iconPadding, iconPadding, iconPadding, iconPadding);
        leftImg.setImageResource(R.drawable.h_title_bar_back);
        leftImg.setContentDescription(context.getString(R.string.title_bar_back));
        // With a listener, the click goes to it alone (isBack is always true here) and the
        // activity is left open; without one, the unwrapped activity gets onBackPressed, and
        // nothing happens when the context holds none.
        leftImg.setOnClickListener(v -> {
            if (onClickLeftListener != null) {
                onClickLeftListener.leftOnClick(v, true);
            } else {
                Activity activity = activity();
                if (activity != null) {
                    activity.onBackPressed();
                }
            }
        });
        addView(leftImg, new LayoutParams(ViewUtil.dip2px(context, 44f), ViewUtil.dip2px(context, 44f), Gravity.START | Gravity.CENTER_VERTICAL));

        titleLayout = new LinearLayout(context);
        titleLayout.setOrientation(LinearLayout.VERTICAL);
        titleLayout.setGravity(Gravity.CENTER);
        // An anonymous subclass so that fading the title, as a caller may through
        // getTitleView().setAlpha, fades the second line by the same amount.
        titleTv = new TextView(context) {
            @Override
            public void setAlpha(float alpha) {
                super.setAlpha(alpha);
                title2Tv.setAlpha(alpha);   // the second line fades with the title
            }
        };
        titleTv.setId(R.id.titleTv);
        titleTv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
        titleTv.setTextColor(Color.parseColor("#222222"));
        titleTv.setSingleLine(true);
        titleTv.setEllipsize(TextUtils.TruncateAt.END);
        title2Tv = new TextView(context);
        title2Tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        title2Tv.setTextColor(Color.parseColor("#999999"));
        title2Tv.setVisibility(GONE);
        titleLayout.addView(titleTv);
        titleLayout.addView(title2Tv);
        // Equal margins at both ends keep the title centred while leaving room for the back
        // button; a title too long for the space is cut with an ellipsis at its end.
        LayoutParams titleParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER);
        titleParams.setMarginStart(ViewUtil.dip2px(context, 56f));
        titleParams.setMarginEnd(ViewUtil.dip2px(context, 56f));
        addView(titleLayout, titleParams);

        rightLinearLayout = new LinearLayout(context);
        rightLinearLayout.setId(R.id.rightLinearLayout);
        rightLinearLayout.setOrientation(LinearLayout.HORIZONTAL);
        rightLinearLayout.setGravity(Gravity.CENTER_VERTICAL);
        addView(rightLinearLayout, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT, Gravity.END | Gravity.CENTER_VERTICAL));

        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.TitleBar);
            // Goes through setTitle, so a title given in XML also makes the bar visible; a missing
            // attribute gives null, which shows no text.
            setTitle(a.getString(R.styleable.TitleBar_titleBarTitle));
            if (a.hasValue(R.styleable.TitleBar_titleBarTitleColor)) {
                titleTv.setTextColor(a.getColor(R.styleable.TitleBar_titleBarTitleColor, Color.BLACK));
            }
            if (a.hasValue(R.styleable.TitleBar_titleBarLeftSrc)) {
                leftImg.setImageResource(a.getResourceId(R.styleable.TitleBar_titleBarLeftSrc, 0));
            }
            enableLeftImg(a.getBoolean(R.styleable.TitleBar_titleBarShowLeft, true));
            int right = a.getResourceId(R.styleable.TitleBar_titleBarRightSrc, 0);
            if (right != 0) {
                addRightSrc(right);
                if (a.hasValue(R.styleable.TitleBar_titleBarRightDescription)) {
                    // The description goes to the last child, which is the icon that addRightSrc
                    // just added, replacing any description it found by name.
                    rightLinearLayout.getChildAt(rightLinearLayout.getChildCount() - 1)
                            .setContentDescription(a.getString(R.styleable.TitleBar_titleBarRightDescription));
                }
            }
            a.recycle();
        }
    }

    /**
     * Walks the ContextWrapper chain, since a view's context may wrap the activity; returns null
     * when the chain ends without one, such as an application context.
     */
    private Activity activity() {
        Context context = getContext();
        while (context instanceof ContextWrapper && !(context instanceof Activity)) {
            context = ((ContextWrapper) context).getBaseContext();
        }
        return context instanceof Activity ? (Activity) context : null;
    }

    public void setTitle(String title) {
        titleTv.setText(title);
        // An empty or null title leaves the visibility as it is, so it never hides the bar.
        if (!TextUtils.isEmpty(title)) {
            setVisibility(VISIBLE);
        }
    }

    public void setTitle(String title, int color) {
        setTitle(title);
        // The colour is set after the text and overrides titleBarTitleColor or the default.
        titleTv.setTextColor(color);
    }

    public String getTitle() {
        return titleTv.getText().toString();
    }

    /** A smaller second line under the title; empty hides it. */
    public void setTitle2(String title2) {
        title2Tv.setText(title2);
        title2Tv.setVisibility(TextUtils.isEmpty(title2) ? GONE : VISIBLE);
    }

    public TextView getTitleView() {
        return titleTv;
    }

    /** Puts the title at the start, next to the back button, instead of in the centre. */
    public void setTitleShowLeft() {
        // Changes both the group's gravity inside the bar and the gravity of its lines, so each
        // line starts at the left; the start margin stays, so the title begins just past the back
        // button.
        LayoutParams params = (LayoutParams) titleLayout.getLayoutParams();
        params.gravity = Gravity.START | Gravity.CENTER_VERTICAL;
        titleLayout.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
        titleLayout.setLayoutParams(params);
    }

    /** Adds (true) or removes (false) top padding for a transparent status bar above the bar. */
    public void setTitleBarFitsSystemWindows(boolean fits) {
        // Replaces rather than adds to the top padding: any top padding set earlier is lost, while
        // the other three sides are kept.
        setPaddingRelative(getPaddingStart(), fits ? ViewUtil.getStatusBarHeight(getContext()) : 0, getPaddingEnd(), getPaddingBottom());
    }

    public void enableLeftImg(boolean enable) {
        leftImg.setVisibility(enable ? VISIBLE : GONE);
    }

    public void setLeftImgColor(int color) {
        leftImg.setImageTintList(ColorStateList.valueOf(color));
    }

    public void setRightImgColor(int color) {
        rightImgColor = color;
        // Tints the icons already in the row; the stored colour covers those added later.
        for (int i = 0; i < rightLinearLayout.getChildCount(); i++) {
            View child = rightLinearLayout.getChildAt(i);
            if (child instanceof ImageView) {
                ((ImageView) child).setImageTintList(ColorStateList.valueOf(color));
            }
        }
    }

    public void addRightSrc(int resId) {
        addRightSrc(resId, -1, 0f, 10f, 0f, 0f);
    }

    /**
     * Adds an icon button at the end; size is its width and height in px (-1 wraps the image), the
     * margins are in dp. Clicks reach the OnClickRightListener with the button's position.
     */
    public void addRightSrc(int resId, int size, float marginStart, float marginEnd, float marginTop, float marginBottom) {
        ImageView image = new ImageView(getContext());
        image.setImageResource(resId);
        if (rightImgColor != null) {
            image.setImageTintList(ColorStateList.valueOf(rightImgColor));
        }
        // the icon's word, for the icons that the code adds by their art alone: the string "title_icon_<art name>"
        int word = getResources().getIdentifier("title_icon_" + getResources().getResourceEntryName(resId), "string", getContext().getPackageName());
        // Example: an icon whose resource entry name is ic_share looks up a string named
        // title_icon_ic_share in the app's package; getIdentifier returns 0 when there is none,
        // and the icon stays without a description.
        if (word != 0) {
            image.setContentDescription(getResources().getString(word));
        }
        // The position is the child count before the add, fixed in the click lambda: the first
        // icon reports 0, the second 1; after removeAllRightView new icons count from 0 again.
        int position = rightLinearLayout.getChildCount();
        image.setOnClickListener(v -> {
            if (onClickRightListener != null) {
                onClickRightListener.rightOnClick(v, position);
            }
        });
        // Any size of 0 or below wraps the image, not only -1; the one value serves as width and
        // height, so a given size makes the button square.
        int side = size > 0 ? size : LinearLayout.LayoutParams.WRAP_CONTENT;
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(side, side);
        params.setMarginStart(ViewUtil.dip2px(getContext(), marginStart));
        params.setMarginEnd(ViewUtil.dip2px(getContext(), marginEnd));
        params.topMargin = ViewUtil.dip2px(getContext(), marginTop);
        params.bottomMargin = ViewUtil.dip2px(getContext(), marginBottom);
        rightLinearLayout.addView(image, params);
        setVisibility(VISIBLE);
    }

    public void removeAllRightView() {
        rightLinearLayout.removeAllViews();
    }

    public TitleBar setOnClickLeftListener(OnClickLeftListener listener) {
        onClickLeftListener = listener;
        return this;
    }

    public TitleBar setOnClickRightListener(OnClickRightListener listener) {
        onClickRightListener = listener;
        return this;
    }

    public interface OnClickLeftListener {
        void leftOnClick(View v, boolean isBack);
    }

    public interface OnClickRightListener {
        void rightOnClick(View v, int position);
    }
}
