// Stand-in for the Sophix hot-patch SDK: a plain stand-in with no patch to load; the query
// finds nothing and reports nothing.
package com.taobao.sophix;

import com.taobao.sophix.listener.PatchLoadStatusListener;

public class SophixManager {
    private static final SophixManager INSTANCE = new SophixManager();
    private PatchLoadStatusListener listener;

    public static SophixManager getInstance() {
        return INSTANCE;
    }

    public SophixManager setPatchLoadStatusStub(PatchLoadStatusListener listener) {
        this.listener = listener;
        return this;
    }

    public void queryAndLoadNewPatch() {
        // no patch server: nothing found, nothing loaded
    }
}
