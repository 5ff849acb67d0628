// Stand-in for the ShanYan one-key login SDK (not served): a plain stand-in. No carrier is
// available here, so the operator is unknown, and init, prefetch, the auth page and number
// verification all answer "unavailable" through their listeners, on the main thread.
package com.chuanglan.shanyan_sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.CheckBox;

import com.chuanglan.shanyan_sdk.listener.ActionListener;
import com.chuanglan.shanyan_sdk.listener.AuthenticationExecuteListener;
import com.chuanglan.shanyan_sdk.listener.GetPhoneInfoListener;
import com.chuanglan.shanyan_sdk.listener.InitListener;
import com.chuanglan.shanyan_sdk.listener.OneKeyLoginListener;
import com.chuanglan.shanyan_sdk.listener.OpenLoginAuthListener;
import com.chuanglan.shanyan_sdk.tool.ShanYanUIConfig;

public class OneKeyLoginManager {
    private static final OneKeyLoginManager INSTANCE = new OneKeyLoginManager();
    private static final int CODE_UNAVAILABLE = 1023;
    private static final String UNAVAILABLE =
            "{\"innerCode\":-1,\"innerDesc\":\"One-key login is unavailable on this device\"}";
    private ShanYanUIConfig uiConfig;
    private ActionListener actionListener;
    private boolean debug;

    public static OneKeyLoginManager getInstance() {
        return INSTANCE;
    }

    public void setDebug(boolean debug) {
        this.debug = debug;
    }

    public void init(Context context, String appId, final InitListener listener) {
        if (listener != null) mainPost(() -> listener.getInitStatus(CODE_UNAVAILABLE, UNAVAILABLE));
    }

    public String getOperatorType(Context context) {
        return "Unknown_Operator";
    }

    public void getPhoneInfo(final GetPhoneInfoListener listener) {
        if (listener != null) mainPost(() -> listener.getPhoneInfoStatus(CODE_UNAVAILABLE, UNAVAILABLE));
    }

    public void setAuthThemeConfig(ShanYanUIConfig portrait, ShanYanUIConfig landscape) {
        uiConfig = portrait;
    }

    public void setActionListener(ActionListener listener) {
        actionListener = listener;
    }

    public CheckBox getPrivacyCheckBox() {
        return null;
    }

    /** The auth page can't open: only the open listener hears back; the login listener never does. */
    public void openLoginAuth(boolean autoFinish, final OpenLoginAuthListener openListener, OneKeyLoginListener loginListener) {
        if (openListener != null) mainPost(() -> openListener.getOpenLoginAuthStatus(CODE_UNAVAILABLE, UNAVAILABLE));
    }

    public void startAuthentication(final AuthenticationExecuteListener listener) {
        if (listener != null) mainPost(() -> listener.authenticationRespond(CODE_UNAVAILABLE, UNAVAILABLE));
    }

    private static void mainPost(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }
}
