package com.privador.library.util.http;

/**
 * A failed request: code is the envelope code (or a local code such as -111 for a network error),
 * subCode the business result, the message the text to show, object the envelope's obj if kept.
 */
public class HttpErrorException extends RuntimeException {

    private final int code;
    private int subCode;
    public Object object;

    public HttpErrorException(int code, String message) {
        this(code, message, null);
    }

    public HttpErrorException(int code, String message, Object object) {
        super(message);
        this.code = code;
        this.object = object;
    }

    public int getCode() {
        return code;
    }

    public int getSubCode() {
        return subCode;
    }

    public void setSubCode(int subCode) {
        this.subCode = subCode;
    }

    public Object getObject() {
        return object;
    }

    public void setObject(Object object) {
        this.object = object;
    }
}
