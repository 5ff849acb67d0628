// Stand-in for the Tencent COS SDK (not served): credentials with a lifetime.
package com.tencent.qcloud.core.auth;

public interface QCloudLifecycleCredentials extends QCloudCredentials {
    String getSecretKey();

    boolean isValid();
}
