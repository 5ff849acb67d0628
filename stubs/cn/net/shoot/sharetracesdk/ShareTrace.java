// Stand-in for the ShareTrace attribution SDK: a plain stand-in that finds no install or wake-up
// trace; install queries answer with an error on the main thread, wake-ups report nothing.
package cn.net.shoot.sharetracesdk;

import android.app.Application;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

public class ShareTrace {
    public static void init(Application application) {
    }

    public static boolean getWakeUpTrace(Intent intent, ShareTraceWakeUpListener listener) {
        return false;
    }

    public static void getInstallTrace(final ShareTraceInstallListener listener) {
        if (listener == null) return;
        new Handler(Looper.getMainLooper()).post(() -> listener.onError(-1, "no install trace found"));
    }
}
