/*
 * Base RxJava observer for requests that drives a loading dialog and turns every failure into an
 * HttpErrorException. onSubscribe opens the dialog, and onComplete and onError close it. onNext
 * forwards to onSuccess. onError(Throwable) maps the error, can toast its message, and passes it
 * to the abstract onError overload. Options come from a Builder; the no-argument constructor
 * leaves the dialog and toasts off.
 */
package com.privador.library.util.http;

import com.privador.library.R;
import com.privador.library.ui.dialog.loading.LoadingDialogManager;
import com.privador.library.util.common.LngStringUtil;
import com.privador.library.util.common.LogUtil;
import com.privador.library.util.common.ToastUtil;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.concurrent.TimeoutException;

import org.json.JSONException;

public abstract class HttpObserver<T> implements Observer<T> {

    public boolean isShowDialog;
    public boolean isShowError;
    public boolean isCancelable;
    public String showTip;

    @Override
    public void onSubscribe(Disposable d) {
        if (isShowDialog) {
            // Cancelling the dialog disposes the subscription unless it is already disposed, so
            // closing the dialog abandons the request.
            LoadingDialogManager.getInstance().showLoadingDialog(showTip, isCancelable, dialog -> {
                if (d != null && !d.isDisposed()) {
                    d.dispose();
                }
            });
        }
    }

    public HttpObserver() {
    }

    public HttpObserver(Builder builder) {

        if (builder != null) {
            isShowDialog = builder.isShowDialog;
            showTip = builder.showTip;
            isShowError = builder.isShowError;
            isCancelable = builder.isCancelable;
        }

    }

    /**
     * The dialog stays open after onNext; it is closed in onComplete or onError.
     */
    @Override
    public void onNext(T t) {

        onSuccess(t);
    }

    @Override
    public void onError(Throwable e) {
        HttpErrorException httpErrorException;
        // Timeouts, refused connections and unresolved hosts all become code -111 with a localized
        // network message.
        if (e instanceof SocketTimeoutException
                || e instanceof TimeoutException
                || e instanceof ConnectException
                || e instanceof UnknownHostException) {  //连接错误(请求超时，连接有问题等)
            LogUtil.i("httpTag httpOtherThrowable", "InternetException：" + e);
            httpErrorException = new HttpErrorException(-111, LngStringUtil.INSTANCE.getLngStr(R.string.error1));
        } else if (e instanceof HttpErrorException) { //服务器返回的错误
            // Server errors are copied with their code, message and payload, and only this branch
            // sets the subcode, equal to the code.
            httpErrorException = new HttpErrorException(((HttpErrorException) e).getCode(), e.getMessage(), ((HttpErrorException) e).object);
            httpErrorException.setSubCode(httpErrorException.getCode());
        } else if (e instanceof JSONException) {
            LogUtil.i("httpTag httpOtherThrowable", "JSONException：" + e);
            // A JSONException becomes -113; anything else, including a null throwable, becomes
            // -112 with the same generic message.
            httpErrorException = new HttpErrorException(-113, LngStringUtil.INSTANCE.getLngStr(R.string.error2));
        } else {//未知错误
            if (e != null) {
                LogUtil.i("httpTag httpOtherThrowable", "OtherException：" + e);
            }
            httpErrorException = new HttpErrorException(-112, LngStringUtil.INSTANCE.getLngStr(R.string.error2));
        }

        if (isShowDialog) {
            LoadingDialogManager.getInstance().hideLoadingDialog();
        }
        // An error carrying STATE_DATA_EMPTY counts as success with no data, so onSuccess receives
        // null and neither the toast nor the error callback runs.
        if (httpErrorException.getCode() == HttpCode.State.STATE_DATA_EMPTY) {
            onSuccess(null);
        } else {
            if (isShowError) {
                String msg = httpErrorException.getMessage();
                // No toast for a null message or for the plain success text.
                if (!(msg == null || msg.equals("成功"))) {
                    ToastUtil.showMsg(msg);
                }
            }
            // The argument's static type is HttpErrorException, so this calls the abstract
            // overload, not this method again.
            onError(httpErrorException);
        }
    }

    @Override
    public void onComplete() {
        if (isShowDialog) {
            LoadingDialogManager.getInstance().hideLoadingDialog();
        }
    }

    public abstract void onSuccess(T t);

    public abstract void onError(HttpErrorException error);

    public static class Builder {
        public boolean isShowDialog;
        public String showTip;
        public boolean isShowError;
        /**
         * Cancelable defaults to true; both constructors also switch the dialog and error toast
         * on.
         */
        public boolean isCancelable = true;


        public Builder() {
            this.showTip = "";
            isShowDialog = true;
            isShowError = true;
        }

        public Builder(String showTip) {
            this.showTip = showTip;
            isShowDialog = true;
            isShowError = true;
        }

        public Builder setShowDialog(boolean showDialog) {
            isShowDialog = showDialog;
            return this;
        }

        public Builder setShowTip(String showTip) {
            this.showTip = showTip;
            return this;
        }

        public Builder setShowError(boolean showError) {
            isShowError = showError;
            return this;
        }

        public Builder setCancelable(boolean cancelable) {
            isCancelable = cancelable;
            return this;
        }
    }
}
