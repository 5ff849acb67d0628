// Stand-in for the Tencent CLS log SDK (not served): one log record (time in epoch seconds, key/value contents).
package com.tencentcloudapi.cls.android.producer.common;

import java.util.LinkedHashMap;
import java.util.Map;

public class LogItem {
    public final long time;
    public final Map<String, String> contents = new LinkedHashMap<>();

    public LogItem(long time) {
        this.time = time;
    }

    public void PushBack(String key, String value) {
        contents.put(key, value);
    }
}
