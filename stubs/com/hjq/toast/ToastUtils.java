// Stand-in for the Toaster library (com.hjq.toast): a working replacement with only the members this app calls.
package com.hjq.toast;

import android.app.Application;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.hjq.toast.style.BlackToastStyle;

/**
 * Shows text as an android Toast with the style's colours, in the layout set by setView (its
 * TextView with id android:id/message, else its first TextView) and at the set gravity. Texts of
 * more than 20 characters stay longer. Callable from any thread.
 */
public final class ToastUtils {
    private static Application application;
    private static BlackToastStyle style = new BlackToastStyle();
    private static int layoutId;
    private static int gravity = -1;
    private static int xOffset;
    private static int yOffset;
    private static Toast current;
    private static final Handler HANDLER = new Handler(Looper.getMainLooper());

    private ToastUtils() {
    }

    public static void init(Application app) {
        application = app;
    }

    public static void setView(int id) {
        layoutId = id;
    }

    /**
     * Accepts only a BlackToastStyle or a subclass of it, where Toaster's setStyle takes any
     * IToastStyle; a null style falls back to a new black style.
     */
    public static void setStyle(BlackToastStyle toastStyle) {
        style = toastStyle == null ? new BlackToastStyle() : toastStyle;
    }

    public static void setGravity(int g) {
        setGravity(g, 0, 0);
    }

    public static void setGravity(int g, int x, int y) {
        gravity = g;
        xOffset = x;
        yOffset = y;
    }

    public static void show(final CharSequence text) {
        if (text == null || text.length() == 0) return;
        if (Looper.myLooper() != Looper.getMainLooper()) {
            HANDLER.post(new Runnable() {
                @Override
                public void run() {
                    show(text);
                }
            });
            return;
        }
        if (application == null) throw new IllegalStateException("ToastUtils.init(application) was not called");
        Context context = application;
        View view;
        TextView tv;
        if (layoutId != 0) {
            view = LayoutInflater.from(context).inflate(layoutId, null);
            tv = view.findViewById(android.R.id.message);
            if (tv == null) tv = firstTextView(view);
        } else {
            tv = style.createView(context);
            view = tv;
        }
        if (tv != null) {
            tv.setText(text);
            tv.setTextColor(style.getTextColor(context));
            tv.setBackground(style.getBackgroundDrawable(context));
        }
        if (current != null) current.cancel();
        Toast toast = new Toast(context);
        toast.setView(view);
        toast.setDuration(text.length() > 20 ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT);
        if (gravity != -1) toast.setGravity(gravity, xOffset, yOffset);
        current = toast;
        toast.show();
    }

    private static TextView firstTextView(View v) {
        if (v instanceof TextView) return (TextView) v;
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                TextView tv = firstTextView(g.getChildAt(i));
                if (tv != null) return tv;
            }
        }
        return null;
    }
}
