// Stand-in for the FlowCamera capture library (not served): screen size helper.
package com.hbzhou.open.flowcamera.util;

import android.content.Context;

public class ScreenUtils {
    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }
}
