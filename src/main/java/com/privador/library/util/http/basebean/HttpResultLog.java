/*
 * Holds the same status fields as HttpResult but carries no payload.
 */
package com.privador.library.util.http.basebean;

import java.io.Serializable;

public class HttpResultLog implements Serializable {
    public String requestId;
    public int subCode;
    public int code;
    public String msg;
    public long ms;
}
