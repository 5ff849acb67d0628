// Stand-in for the zlw RecordManager audio recorder (not served): finished-recording callback.
package com.zlw.main.recorderlib.recorder.listener;

import java.io.File;

public interface RecordResultListener {
    void onResult(File result);
}
