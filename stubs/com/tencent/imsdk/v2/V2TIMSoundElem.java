// Stand-in for the Tencent IM SDK (V2TIM): a working replacement with only the members this app calls.
package com.tencent.imsdk.v2;

public class V2TIMSoundElem extends V2TIMElem {
    String path;
    String url;
    String uuid;
    int duration;
    long dataSize;

    public String getPath() {
        return path;
    }

    public String getUUID() {
        return uuid;
    }

    /** Seconds. */
    public int getDuration() {
        return duration;
    }

    public long getDataSize() {
        return dataSize;
    }

    /** Fetches the sound file from the server stand-in into path; callbacks arrive on the main thread. */
    public void downloadSound(String path, V2TIMDownloadCallback callback) {
        V2TIMManager.getInstance().download(url, this.path, path, dataSize, callback);
    }
}
