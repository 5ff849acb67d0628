package com.privador.library.util.http.basebean;

import java.io.Serializable;

/**
 * Response envelope. code is the global status and subCode the business result; both must match
 * for isSuccess.
 */
public class HttpResult<T> implements Serializable {
    public String requestId;
    public int subCode;
    public int code;
    public String msg;
    public T obj;
    public long ms;

    /*
     * code == 200 && subCode == 1 means the request response is success
     * */
    public boolean isSuccess() {
        return code == 200 && subCode == 1;
    }

    public boolean isGlobalSuccess() {
        return code == 200;
    }

    /**
     * True only for code 422, which both result functions turn into a need-login error.
     */
    public boolean isTokenValid() {
        return code == 422;
    }

    public boolean isBlackList() {
        return code == 530;
    }

    public boolean isBanned() {
        return code == 540 || code == 541;
    }
}
