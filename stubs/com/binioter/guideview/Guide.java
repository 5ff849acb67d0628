// Stand-in for the GuideView library (com.binioter.guideview): a working replacement with only the members this app calls.
package com.binioter.guideview;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * A dimming mask over the whole activity with a clear rounded hole around the target view and
 * the components placed around the hole. A tap on the mask (or back) dismisses it.
 */
public class Guide {
    private final GuideBuilder builder;
    private MaskView mask;

    Guide(GuideBuilder builder) {
        this.builder = builder;
    }

    public void show(Activity activity) {
        if (activity == null || activity.isFinishing() || mask != null) return;
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        mask = new MaskView(activity);
        if (builder.targetView != null) {
            int[] loc = new int[2];
            builder.targetView.getLocationInWindow(loc);
            mask.target.set(loc[0] - builder.paddingLeft, loc[1] - builder.paddingTop,
                    loc[0] + builder.targetView.getWidth() + builder.paddingRight,
                    loc[1] + builder.targetView.getHeight() + builder.paddingBottom);
        }
        LayoutInflater inflater = LayoutInflater.from(activity);
        for (Component c : builder.components) {
            View v = c.getView(inflater);
            if (v == null) continue;
            if (v.getParent() != null) ((ViewGroup) v.getParent()).removeView(v);
            mask.addView(v);
            mask.components.add(c);
        }
        decor.addView(mask, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        mask.requestFocus();
        if (builder.listener != null) builder.listener.onShown();
    }

    public void dismiss() {
        if (mask == null) return;
        if (mask.getParent() != null) ((ViewGroup) mask.getParent()).removeView(mask);
        mask = null;
        if (builder.listener != null) builder.listener.onDismiss();
    }

    private class MaskView extends ViewGroup {
        final RectF target = new RectF();
        final List<Component> components = new ArrayList<>();
        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final Path path = new Path();

        MaskView(Context context) {
            super(context);
            setWillNotDraw(false);
            setClickable(true);
            setFocusableInTouchMode(true);
            // The opacity is clamped to 0..255 here when the mask is built; the library's
            // GuideBuilder.setAlpha instead replaces any value outside 0..255 with 0.
            paint.setColor(Math.max(0, Math.min(255, builder.alpha)) << 24);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            int w = MeasureSpec.getSize(widthMeasureSpec);
            int h = MeasureSpec.getSize(heightMeasureSpec);
            for (int i = 0; i < getChildCount(); i++) {
                getChildAt(i).measure(MeasureSpec.makeMeasureSpec(w, MeasureSpec.AT_MOST),
                        MeasureSpec.makeMeasureSpec(h, MeasureSpec.AT_MOST));
            }
            setMeasuredDimension(w, h);
        }

        @Override
        protected void onLayout(boolean changed, int l, int t, int r, int b) {
            float density = getResources().getDisplayMetrics().density;
            for (int i = 0; i < getChildCount(); i++) {
                View v = getChildAt(i);
                Component c = components.get(i);
                int w = v.getMeasuredWidth();
                int h = v.getMeasuredHeight();
                float x;
                float y;
                int anchor = c.getAnchor();
                int fit = c.getFitPosition();
                if (anchor == 1 || anchor == 3) {
                    x = anchor == 1 ? target.left - w : target.right;
                    y = fit == 16 ? target.top : fit == 32 ? target.bottom - h : target.centerY() - h / 2f;
                } else {
                    y = anchor == 2 ? target.top - h : anchor == 4 ? target.bottom : target.centerY() - h / 2f;
                    x = fit == 16 ? target.left : fit == 32 ? target.right - w : target.centerX() - w / 2f;
                }
                x += c.getXOffset() * density;
                y += c.getYOffset() * density;
                v.layout((int) x, (int) y, (int) x + w, (int) y + h);
            }
        }

        @Override
        protected void onDraw(Canvas canvas) {
            path.reset();
            path.setFillType(Path.FillType.EVEN_ODD);
            path.addRect(0, 0, getWidth(), getHeight(), Path.Direction.CW);
            if (!target.isEmpty()) {
                path.addRoundRect(target, builder.corner, builder.corner, Path.Direction.CW);
            }
            canvas.drawPath(path, paint);
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            if (event.getActionMasked() == MotionEvent.ACTION_UP) dismiss();
            return true;
        }

        @Override
        public boolean dispatchKeyEvent(KeyEvent event) {
            if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
                if (event.getAction() == KeyEvent.ACTION_UP) dismiss();
                return true;
            }
            return super.dispatchKeyEvent(event);
        }
    }
}
