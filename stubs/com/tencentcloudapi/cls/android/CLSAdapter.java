// Stand-in for the Tencent CLS log SDK (not served): the SDK entry; keeps the settings it is given.
package com.tencentcloudapi.cls.android;

public class CLSAdapter {
    private static final CLSAdapter INSTANCE = new CLSAdapter();
    private CLSConfig config;

    public static CLSAdapter getInstance() {
        return INSTANCE;
    }

    public void init(CLSConfig config) {
        this.config = config;
    }
}
