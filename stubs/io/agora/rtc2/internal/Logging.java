// Stand-in for the Agora SDK's internal logger (not served): writes to android.util.Log.
package io.agora.rtc2.internal;

import android.util.Log;

public class Logging {
    public static void i(String tag, String msg) { Log.i(tag, msg); }
    public static void w(String tag, String msg) { Log.w(tag, msg); }
    public static void e(String tag, String msg) { Log.e(tag, msg); }
}
