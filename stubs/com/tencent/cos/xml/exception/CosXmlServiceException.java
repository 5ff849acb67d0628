// Stand-in for the Tencent COS SDK (not served): an error status answered by the storage service.
package com.tencent.cos.xml.exception;

import com.tencent.qcloud.core.common.QCloudServiceException;

public class CosXmlServiceException extends QCloudServiceException {
    private final int statusCode;
    private final String errorCode;
    private final String requestId;

    public CosXmlServiceException(int statusCode, String errorCode, String requestId, String message) {
        super(message);
        this.statusCode = statusCode;
        this.errorCode = errorCode;
        this.requestId = requestId;
    }

    public int getStatusCode() {
        return statusCode;
    }

    public String getErrorCode() {
        return errorCode;
    }

    public String getRequestId() {
        return requestId;
    }
}
