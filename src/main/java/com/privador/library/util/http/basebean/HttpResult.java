/*
 * Envelope for a server reply holding a status code, a finer subCode, a message, a typed payload
 * and timing, with predicates that classify the reply against the HttpCode constants.
 */
package com.privador.library.util.http.basebean;

import com.privador.library.util.http.HttpCode;

import java.io.Serializable;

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
        return code == HttpCode.Code.CODE_SUCCESS && subCode == HttpCode.State.STATE_SUCCESS;
    }

    public boolean isGlobalSuccess() {
        return code == HttpCode.Code.CODE_SUCCESS;
    }

    /**
     * Despite its name, this returns true when code equals the token-error constant, that is, when
     * the token is not valid.
     */
    public boolean isTokenValid() {
        return code == HttpCode.Code.CODE_TOKEN_ERROR;
    }

    public boolean isBlackList() {
        return code == HttpCode.Code.CODE_BLACK_LIST;
    }

    public boolean isBanned() {
        return code == HttpCode.Code.CODE_PROHIBITED_IP || code == HttpCode.Code.CODE_PROHIBITED_DEVICE;
    }
}
