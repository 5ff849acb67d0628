// Stand-in for the Tencent COS SDK (not served): an upload task. The result waits for the
// listener if it comes before the listener is set; cancel stops the upload.
package com.tencent.cos.xml.transfer;

import com.tencent.cos.xml.CosXmlService;
import com.tencent.cos.xml.exception.CosXmlClientException;
import com.tencent.cos.xml.exception.CosXmlServiceException;
import com.tencent.cos.xml.listener.CosXmlResultListener;
import com.tencent.cos.xml.model.CosXmlRequest;
import com.tencent.cos.xml.model.CosXmlResult;

import okhttp3.Call;

public class COSXMLUploadTask {
    private final CosXmlRequest request;
    private CosXmlResultListener listener;
    private Runnable pending;
    private Call call;
    private boolean cancelled;

    COSXMLUploadTask(CosXmlService service, CosXmlRequest request) {
        this.request = request;
        // The whole file is sent as one PUT whatever its size, and the upload starts as soon as
        // the task is built, while the real task switches to multipart upload for large files.
        Call c = service.putObjectAsync(request, new CosXmlResultListener() {
            @Override
            public void onSuccess(CosXmlRequest r, CosXmlResult result) {
                deliver(() -> listener().onSuccess(r, result));
            }

            @Override
            public void onFail(CosXmlRequest r, CosXmlClientException clientException, CosXmlServiceException serviceException) {
                deliver(() -> listener().onFail(r, clientException, serviceException));
            }
        });
        synchronized (this) {
            call = c;
            if (cancelled && c != null) c.cancel();
        }
    }

    private synchronized CosXmlResultListener listener() {
        return listener;
    }

    public void setCosXmlResultListener(CosXmlResultListener listener) {
        Runnable p;
        synchronized (this) {
            this.listener = listener;
            p = listener != null ? pending : null;
            pending = null;
        }
        if (p != null) p.run();
    }

    public synchronized void cancel() {
        cancelled = true;
        if (call != null) call.cancel();
    }

    private void deliver(Runnable result) {
        synchronized (this) {
            if (listener == null) {
                pending = result;
                return;
            }
        }
        result.run();
    }
}
