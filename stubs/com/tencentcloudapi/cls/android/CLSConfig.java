// Stand-in for the Tencent CLS log SDK (not served): the log service settings.
package com.tencentcloudapi.cls.android;

import android.content.Context;

public class CLSConfig {
    public final Context context;
    public String endpoint;
    public String accessKeyId;
    public String accessKeySecret;
    public String topicId;
    public boolean debuggable;

    public CLSConfig(Context context) {
        this.context = context;
    }
}
