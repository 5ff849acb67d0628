// Stand-in for the Umeng share SDK (not served): platform keys; keeps the WeChat app id, which
// WXCallbackActivity hands to the WeChat open SDK.
package com.umeng.socialize;

public class PlatformConfig {
    private static String weixinAppId;

    public static void setWeixin(String appId, String appSecret) {
        weixinAppId = appId;
    }

    public static String getWeixinAppId() {
        return weixinAppId;
    }

    public static void setWXFileProvider(String authority) {
    }

    public static void setQQZone(String appId, String appKey) {
    }

    public static void setQQFileProvider(String authority) {
    }
}
