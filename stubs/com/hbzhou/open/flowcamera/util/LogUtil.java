// Stand-in for the FlowCamera capture library (not served): its logger.
package com.hbzhou.open.flowcamera.util;

import android.util.Log;

public class LogUtil {
    public static void e(String msg) {
        Log.e("FlowCamera", msg);
    }
}
