// Stand-in for the zlw RecordManager audio recorder (not served): spectrum data callback.
package com.zlw.main.recorderlib.recorder.listener;

public interface RecordFftDataListener {
    void onFftData(byte[] data);
}
