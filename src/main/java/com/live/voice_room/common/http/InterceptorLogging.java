/*
 * Logs each HTTP call twice through LogUtil.http. The first entry, before sending, has the URL,
 * request body and a few selected headers; the second has the status, response text and elapsed
 * milliseconds. A random id made per call links the two entries. The response body is buffered and
 * read from a copy, so the response returned to the caller still has its full body.
 */
package com.live.voice_room.common.http;

import com.alibaba.fastjson.JSON;
import com.privador.library.util.common.LogUtil;
import com.privador.library.util.http.basebean.HttpResultLog;

import java.io.IOException;
import java.nio.charset.Charset;
import java.util.UUID;

import okhttp3.Headers;
import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

import okio.Buffer;
import okio.BufferedSource;

public class InterceptorLogging implements Interceptor {
    /**
     * If a URL contains any of these substrings, its response is re-serialized through
     * HttpResultLog before logging rather than logged raw.
     */
    private static final String[] filterUrl = {"banner/type/list", "rank/home/list", "rank/list", "attention/my/live", "banner/type",
            "room/live/list", "recourse/file/download", "square/list", "user/getUserGiveGiftChampion", "decoration/medal/all",
            "room/person/list", "rank/hawker/list", "activity/prizerule/config", "gift/all", "room/call/anchorList"
    };
    private static final Charset UTF8 = Charset.forName("UTF-8");

    @Override
    public Response intercept(Chain chain) throws IOException {

        Request request = chain.request();

        RequestBody requestBody = request.body();
        String requestStr = null;
        String url = request.url().toString();
        if (requestBody != null) {
            // Upload requests log a fixed placeholder instead of their body. For other requests,
            // the body is written into a separate buffer to get its text.
            if (url.contains("recourse/upload?")) {
                requestStr = "文件上传，不记录请求参数";
            } else {
                Buffer ret = new Buffer();
                requestBody.writeTo(ret);
                Charset charset = Charset.forName("UTF-8");
                MediaType contentType = requestBody.contentType();
                if (contentType != null) {
                    charset = contentType.charset(UTF8);
                }
                requestStr = ret.readString(charset);
            }
        }
        String apId = UUID.randomUUID().toString();
        long reqTime = System.currentTimeMillis();
        StringBuffer sb = new StringBuffer();


        Headers heads = request.headers();
        for (String name : heads.names()) {
            // Only these four headers are logged, joined as space-separated name=value pairs.
            if (name.equals("rd") || name.equals("token") || name.equals("User-Agent") || name.equals("sign")) {
                // the token value is masked so it never ends up in the log
                sb.append(name + "=" + (name.equals("token") ? "***" : heads.get(name)) + " ");
            }
        }
        LogUtil.http(url, requestStr, apId, "", "", "",
                sb.toString().trim());

        Response response = chain.proceed(request);
        ResponseBody responseBody = response.body();
        BufferedSource source = responseBody.source();
        // An IOException while buffering is not caught here and propagates out of intercept.
        source.request(Long.MAX_VALUE); // Buffer the entire body.

        Buffer buffer = source.buffer();
        Charset charset = UTF8;
        MediaType contentType = responseBody.contentType();
        if (contentType != null) {
            charset = contentType.charset(UTF8);
        }
        // The first matching substring wins. The body text is parsed into HttpResultLog and turned
        // back into JSON, so the log holds what that class maps. If parsing throws, the raw text
        // is logged instead, since the log call sits in finally.
        for (String substring : filterUrl) {
            if (request.url().toString().contains(substring)) {
                String resultValue = buffer.clone().readString(charset);
                String str = resultValue;
                try {
                    HttpResultLog httpResultLog = JSON.parseObject(resultValue, HttpResultLog.class);
                    str = JSON.toJSONString(httpResultLog);
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    LogUtil.http(url, requestStr, apId, String.valueOf(response.code()), str,
                            String.valueOf(System.currentTimeMillis() - reqTime), "");
                }
                return response;
            }
        }
        // Elapsed time is measured from reqTime, taken before the request was logged and sent, so
        // it includes that logging.
        String resultValue = buffer.clone().readString(charset);
        LogUtil.http(request.url().toString(), requestStr, apId, String.valueOf(response.code()), resultValue,
                String.valueOf(System.currentTimeMillis() - reqTime), "");
        return response;
    }
}
