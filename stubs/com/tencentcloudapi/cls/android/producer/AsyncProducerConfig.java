// Stand-in for the Tencent CLS log SDK (not served): the producer's endpoint, credentials and source address.
package com.tencentcloudapi.cls.android.producer;

import android.content.Context;

public class AsyncProducerConfig {
    final String endpoint;
    final String accessKeyId;
    final String accessKeySecret;
    final String securityToken;
    final String sourceIp;

    public AsyncProducerConfig(Context context, String endpoint, String accessKeyId, String accessKeySecret, String securityToken, String sourceIp) {
        this.endpoint = endpoint;
        this.accessKeyId = accessKeyId;
        this.accessKeySecret = accessKeySecret;
        this.securityToken = securityToken;
        this.sourceIp = sourceIp;
    }
}
