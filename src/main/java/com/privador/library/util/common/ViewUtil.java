package com.privador.library.util.common;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Point;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;

import com.privador.library.LibraryConfig;

import java.lang.reflect.Field;

/**
 * Unit conversion and screen sizes. The forms without a context use the application's resources.
 */
public class ViewUtil {

    private static Resources resources() {
        Context context = LibraryConfig.getContext();
        return context != null ? context.getResources() : Resources.getSystem();
    }

    public static int dip2px(float dp) {
        return (int) (dp * resources().getDisplayMetrics().density + 0.5f);
    }

    public static int dip2px(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static int dp2px(int dp) {
        return dip2px((float) dp);
    }

    public static int px2dip(int px) {
        return (int) (px / resources().getDisplayMetrics().density + 0.5f);
    }

    public static int px2dip(Context context, int px) {
        return (int) (px / context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static int getStatusBarHeight() {
        return statusBarHeight(resources());
    }

    public static int getStatusBarHeight(Context context) {
        return statusBarHeight(context.getResources());
    }

    private static int statusBarHeight(Resources res) {
        int id = res.getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? res.getDimensionPixelSize(id) : (int) (24 * res.getDisplayMetrics().density + 0.5f);
    }

    public static int getScreenWidth() {
        return resources().getDisplayMetrics().widthPixels;
    }

    /**
     * The activity window's width; with realSize the full display including system bars. Without an
     * activity, the application's width.
     */
    public static int getScreenWidth(Activity activity, boolean realSize) {
        if (activity == null) {
            return getScreenWidth();
        }
        Point point = new Point();
        if (realSize) {
            activity.getWindowManager().getDefaultDisplay().getRealSize(point);
        } else {
            activity.getWindowManager().getDefaultDisplay().getSize(point);
        }
        return point.x;
    }

    public static int getScreenHeight() {
        return resources().getDisplayMetrics().heightPixels;
    }

    /** The full display height, including the status and navigation bars. */
    public static int getRealScreenHeight() {
        Context context = LibraryConfig.getContext();
        if (context == null) {
            return getScreenHeight();
        }
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics metrics = new DisplayMetrics();
        wm.getDefaultDisplay().getRealMetrics(metrics);
        return metrics.heightPixels;
    }

    /** Shows the image with the given saturation: 0 is grey, 1 the original colours. */
    public static void setGray(ImageView imageView, float saturation) {
        ColorMatrix matrix = new ColorMatrix();
        matrix.setSaturation(saturation);
        imageView.setColorFilter(new ColorMatrixColorFilter(matrix));
    }

    /** Clears the views that the input method manager still holds for a destroyed activity. */
    public static void fixInputMethodManagerLeak(Context context) {
        if (context == null) {
            return;
        }
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm == null) {
            return;
        }
        for (String name : new String[]{"mCurRootView", "mServedView", "mNextServedView"}) {
            try {
                Field field = InputMethodManager.class.getDeclaredField(name);
                field.setAccessible(true);
                Object view = field.get(imm);
                if (view instanceof View && ((View) view).getContext() == context) {
                    field.set(imm, null);
                }
            } catch (Throwable ignored) {
                // not present on this Android version
            }
        }
    }
}
