// Stand-in for the Tencent CLS log SDK (not served): the result callback of putLogs.
package com.tencentcloudapi.cls.android.producer;

public interface Callback {
    void onCompletion(Result result);
}
