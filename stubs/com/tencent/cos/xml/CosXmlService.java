// Stand-in for the Tencent COS SDK (not served): a working replacement of the client. It uploads
// a file with one HTTP PUT (OkHttp) to the address its config gives (see CosXmlServiceConfig),
// sending the session token of the credentials in "x-cos-security-token" and the key id in
// "Authorization" (q-ak=...; no signature), and answers with the object's URL.
package com.tencent.cos.xml;

import android.content.Context;
import android.webkit.MimeTypeMap;

import com.tencent.cos.xml.exception.CosXmlClientException;
import com.tencent.cos.xml.exception.CosXmlServiceException;
import com.tencent.cos.xml.listener.CosXmlResultListener;
import com.tencent.cos.xml.model.CosXmlRequest;
import com.tencent.cos.xml.model.CosXmlResult;
import com.tencent.qcloud.core.auth.QCloudCredentialProvider;
import com.tencent.qcloud.core.auth.QCloudCredentials;
import com.tencent.qcloud.core.auth.SessionQCloudCredentials;

import java.io.File;
import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class CosXmlService {
    private static final OkHttpClient HTTP = new OkHttpClient();

    private final CosXmlServiceConfig config;
    private final QCloudCredentialProvider credentialProvider;

    public CosXmlService(Context context, CosXmlServiceConfig config, QCloudCredentialProvider credentialProvider) {
        this.config = config;
        this.credentialProvider = credentialProvider;
    }

    /** Starts the upload and returns its call (for cancelling), or null when it failed at once. */
    public Call putObjectAsync(final CosXmlRequest request, final CosXmlResultListener listener) {
        // Only a file that exists is uploaded, and it always goes up in one request; the real
        // client also accepts other sources and signs each request, while this stub adds no
        // signature.
        File file = new File(request.getSrcPath());
        if (!file.isFile()) {
            listener.onFail(request, new CosXmlClientException(10001, "file not found: " + file, null), null);
            return null;
        }
        final HttpUrl url = objectUrl(request.getBucket(), request.getCosPath());
        if (url == null) {
            listener.onFail(request, new CosXmlClientException(10000, "bad region/endpoint: " + config.getRegion(), null), null);
            return null;
        }
        Request.Builder http = new Request.Builder().url(url).put(RequestBody.create(file, mediaType(file.getName())));
        try {
            QCloudCredentials credentials = credentialProvider == null ? null : credentialProvider.getCredentials();
            if (credentials != null) {
                // Only the key id goes into Authorization. The real COS service expects a signed
                // header with q-sign-algorithm, q-sign-time and q-signature, so requests from this
                // stub carry no signature.
                if (credentials.getSecretId() != null) http.header("Authorization", "q-ak=" + credentials.getSecretId());
                if (credentials instanceof SessionQCloudCredentials && ((SessionQCloudCredentials) credentials).getToken() != null) {
                    http.header("x-cos-security-token", ((SessionQCloudCredentials) credentials).getToken());
                }
            }
        } catch (Exception e) {
            listener.onFail(request, new CosXmlClientException(10002, "no credentials: " + e.getMessage(), e), null);
            return null;
        }
        Call call = HTTP.newCall(http.build());
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                listener.onFail(request, new CosXmlClientException(call.isCanceled() ? 10004 : 10003, String.valueOf(e.getMessage()), e), null);
            }

            @Override
            public void onResponse(Call call, Response response) {
                try (Response r = response) {
                    if (r.isSuccessful()) {
                        CosXmlResult result = new CosXmlResult();
                        result.httpCode = r.code();
                        result.httpMessage = r.message();
                        result.accessUrl = url.toString();
                        listener.onSuccess(request, result);
                    } else {
                        String requestId = r.header("x-cos-request-id", "");
                        // The error code is just the status number as text, and the body is never
                        // read, while the real SDK takes the code and message from the service's
                        // XML error body.
                        listener.onFail(request, null, new CosXmlServiceException(r.code(), String.valueOf(r.code()), requestId, r.message()));
                    }
                }
            }
        });
        return call;
    }

    private HttpUrl objectUrl(String bucket, String key) {
        String region = config.getRegion();
        if (region == null || region.isEmpty()) return null;
        String path = key.startsWith("/") ? key.substring(1) : key;
        if (region.contains("://")) {
            HttpUrl base = HttpUrl.parse(region);
            if (base == null) return null;
            HttpUrl.Builder b = base.newBuilder();
            if (bucket != null && !bucket.isEmpty()) b.addPathSegment(bucket);
            return b.addPathSegments(path).build();
        }
        return new HttpUrl.Builder().scheme(config.isHttps() ? "https" : "http")
                .host(bucket + ".cos." + region + ".myqcloud.com").addPathSegments(path).build();
    }

    private static MediaType mediaType(String name) {
        int dot = name.lastIndexOf('.');
        String type = dot < 0 ? null : MimeTypeMap.getSingleton().getMimeTypeFromExtension(name.substring(dot + 1).toLowerCase());
        return MediaType.parse(type != null ? type : "application/octet-stream");
    }
}
