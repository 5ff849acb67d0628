// Stand-in for the QQ open SDK: a plain stand-in; QQ is unavailable here, and the app only sets
// the permission flag.
package com.tencent.tauth;

public class Tencent {
    private static boolean permissionGranted;

    public static void setIsPermissionGranted(boolean granted) {
        permissionGranted = granted;
    }
}
