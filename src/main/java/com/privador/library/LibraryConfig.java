package com.privador.library;

import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;

/**
 * Library-wide settings: the application context, debug flag, version header and base URL.
 * init also starts the activity stack tracking of ActivityManager.
 */
public class LibraryConfig {

    public static boolean isDebug;

    /** Sent as the "version" header of every request, e.g. "APP-A-M-V1.2.3". */
    public static String headerVersion = "";

    public static Context mContext;

    public static Builder mBuilder = new Builder();

    public static Context getContext() {
        return mContext;
    }

    public static void init(Context context, Builder builder) {
        mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        mBuilder = builder;
        isDebug = (mContext.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
        if (mContext instanceof Application) {
            ActivityManager.getInstance().register((Application) mContext);
        }
    }

    public static class Builder {
        public String BaseUrl = "";

        public Builder setBaseUrl(String baseUrl) {
            BaseUrl = baseUrl;
            return this;
        }
    }
}
