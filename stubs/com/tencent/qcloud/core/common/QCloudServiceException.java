// Stand-in for the Tencent COS SDK (not served): a failure answered by the storage service.
package com.tencent.qcloud.core.common;

public class QCloudServiceException extends Exception {
    public QCloudServiceException(String message) {
        super(message);
    }
}
