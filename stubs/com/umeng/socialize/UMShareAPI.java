// Stand-in for the Umeng share SDK (not served): a plain stand-in. No share client (WeChat, QQ)
// is installed here, so isInstall answers false and a sign-in attempt answers cancelled.
package com.umeng.socialize;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.umeng.socialize.bean.SHARE_MEDIA;

public class UMShareAPI {
    // The served Umeng common library looks for this field to tell a share SDK of 7.1.0 or later; without it, it takes
    // the share SDK for an older one and toasts so (in Chinese) to the user once its log is on.
    private static boolean isZyb;
    private static final UMShareAPI INSTANCE = new UMShareAPI();
    private UMShareConfig config;

    public static UMShareAPI get(Context context) {
        return INSTANCE;
    }

    public boolean isInstall(Activity activity, SHARE_MEDIA platform) {
        return false;
    }

    public void setShareConfig(UMShareConfig config) {
        this.config = config;
    }

    public void getPlatformInfo(Activity activity, final SHARE_MEDIA platform, final UMAuthListener listener) {
        if (listener == null) return;
        new Handler(Looper.getMainLooper()).post(() -> listener.onCancel(platform, 2));
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
