/*
 * Callback contract for request results: success with data, coded error, generic failure, and
 * subscription.
 */
package com.privador.library.util.http;

import io.reactivex.disposables.Disposable;

public abstract class ReqListener<T> {
    public abstract void onSuccess(T t);

    public abstract void onError(int code, String msg);

    public abstract void onFail();

    public abstract void onSubscribe(Disposable d);
}
