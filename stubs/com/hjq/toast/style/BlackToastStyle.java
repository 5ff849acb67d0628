// Stand-in for the Toaster library (com.hjq.toast): a working replacement with only the members this app calls.
package com.hjq.toast.style;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.TextView;

/** White text on a rounded black background; subclasses change the colours. */
public class BlackToastStyle {
    public TextView createView(Context context) {
        TextView tv = new TextView(context);
        int h = dp(context, 24);
        int v = dp(context, 16);
        tv.setPadding(h, v, h, v);
        tv.setGravity(Gravity.CENTER);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        return tv;
    }

    public int getTextColor(Context context) {
        return 0xEEFFFFFF;
    }

    public Drawable getBackgroundDrawable(Context context) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(0xB3000000);
        drawable.setCornerRadius(dp(context, 10));
        return drawable;
    }

    private static int dp(Context context, float v) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, v, context.getResources().getDisplayMetrics());
    }
}
