// Stand-in for the Sophix hot-patch SDK: the patch-status callback the app registers.
package com.taobao.sophix.listener;

public interface PatchLoadStatusListener {
    void onLoad(int mode, int code, String info, int handlePatchVersion);
}
