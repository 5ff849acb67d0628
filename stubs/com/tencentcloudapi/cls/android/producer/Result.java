// Stand-in for the Tencent CLS log SDK (not served): the outcome of one putLogs.
package com.tencentcloudapi.cls.android.producer;

public class Result {
    private final boolean successful;
    private final String errorCode;
    private final String errorMessage;

    public Result(boolean successful, String errorCode, String errorMessage) {
        this.successful = successful;
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
    }

    public boolean isSuccessful() {
        return successful;
    }

    public String getErrorCode() {
        return errorCode;
    }

    public String getErrorMessage() {
        return errorMessage;
    }
}
